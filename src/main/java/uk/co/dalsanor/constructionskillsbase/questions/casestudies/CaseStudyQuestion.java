/*
 * Marks a theory question as a case study; it adds no fields or behaviour of its own.
 */
package uk.co.dalsanor.constructionskillsbase.questions.casestudies;

import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;

public class CaseStudyQuestion extends TheoryQuestion {

    public CaseStudyQuestion(){
        super();
    }
}
