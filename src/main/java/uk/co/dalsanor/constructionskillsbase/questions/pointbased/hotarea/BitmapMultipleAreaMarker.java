/*
 * Marks a hot-area question by comparing the mask index the user hit with one derived from the
 * question's data. The correct index comes from the first of six answer slots flagged correct. Its
 * group is then matched against the question's targets.
 */
package uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea;

import java.util.Arrays;
import java.util.List;

import uk.co.dalsanor.constructionskillsbase.SQLiteDatabaseUtils;
import uk.co.dalsanor.constructionskillsbase.questions.Answer;
import uk.co.dalsanor.constructionskillsbase.questions.Target;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;

public class BitmapMultipleAreaMarker {

    public boolean isCorrect(TheoryQuestion question, int maskIndex) {
        // -1 is what the area finder returns for no area or out of bounds, so it is always wrong.
        if (maskIndex == -1) {
            return false;
        }

        // Find out which mask was correct
        int correctMaskIndex = getCorrectMaskIndex(question);

        // See if the mask the user selected is the correct mask for the question
        return (correctMaskIndex == maskIndex);
    }


    public int getCorrectMaskIndex(TheoryQuestion question) {
        // Answers are read in slot order until one is flagged correct, so every slot up to that
        // one must be non-null.
        List<Answer> answers = Arrays.asList(new Answer[]{
                question.getAnswer1(),
                question.getAnswer2(),
                question.getAnswer3(),
                question.getAnswer4(),
                question.getAnswer5(),
                question.getAnswer6()});

        List<Target> targets = Arrays.asList(new Target[]{
                question.getTarget1(),
                question.getTarget2(),
                question.getTarget3(),
                question.getTarget4(),
                question.getTarget5(),
                question.getTarget6()});

        // Get the correct group
        int correctGroupIndex = -1;
        for (int i = 0, size = answers.size(); i < size; i++) {
            Answer answer = answers.get(i);
            if (SQLiteDatabaseUtils.getBoolean(answer.getCorrectAnswer())) {
                correctGroupIndex = answer.getCorrectGroup();
                break;
            }
        }

        // Get the matching mask number
        int correctMaskIndex = -1;
        // Only the first getTargetCount targets are read, so that count must not exceed six; there
        // is no break, so the last match wins, e.g. targets 1 and 3 both in the group give index
        // 2.
        for (int i = 0, size = question.getTargetCount(); i < size; i++) {
            Target target = targets.get(i);
            if (correctGroupIndex == target.getGroupIndex()) {
                correctMaskIndex = i;
            }
        }

        // Stays -1 when no target matches, and isCorrect then returns false because a -1 selection
        // was already rejected.
        return correctMaskIndex;
    }

}
