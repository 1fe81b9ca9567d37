package uk.co.dalsanor.constructionskillsbase.questions;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import uk.co.dalsanor.imagitechlibrary.XMLRoot;

/**
 * Root of the packaged question file (assets/dataset/questions.xml): the TheoryQuestion elements directly
 * under TheoryQuestionSet, in document order. Case studies are TheoryQuestion elements with a
 * CaseStudyText.
 */
@Root(name = "TheoryQuestionSet")
public class TheoryQuestionSet implements XMLRoot {

    @ElementList(entry = "TheoryQuestion", inline = true)
    public List<TheoryQuestion> questions;

    public List<TheoryQuestion> getQuestionsList() {
        return questions;
    }
}
