/*
 * Works out which target each answer belongs in for a drag-and-drop question, as a map keyed by
 * answer and valued by target index. Correct placements the user already made are kept first, with
 * OneToOneSelectionMarker judging them. Each remaining answer is then given the first free target
 * of its group. getCorrectSelectionArray turns that map into a list indexed by target.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropimage;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.dalsanor.constructionskillsbase.questions.Answer;
import uk.co.dalsanor.constructionskillsbase.questions.Target;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;

public class OneToOneSelectionHelper {

    /**
     * Get a map of what answers should be in what targets
     */
    public static SparseIntArray getCorrectSelection(TheoryQuestion question){
        return getCorrectSelection(question, null);
    }

    public static SparseIntArray getCorrectSelection(TheoryQuestion question, SparseIntArray selection) {
        List<Target> targets = Arrays.<Target>asList(new Target[] {question.getTarget1(),
                question.getTarget2(),
                question.getTarget3(),
                question.getTarget4(),
                question.getTarget5(),
                question.getTarget6()});
        List<Answer> answers = Arrays.<Answer>asList(question.getAnswer1(),
                question.getAnswer2(),
                question.getAnswer3(),
                question.getAnswer4(),
                question.getAnswer5(),
                question.getAnswer6());

        SparseIntArray goodTargetIndices = new SparseIntArray(6); // key = answer index, value = target index

        // Find out what a user selection matches
        if (selection != null && selection.size() > 0) {

            OneToOneSelectionResult result = new OneToOneSelectionMarker().mark(question, selection);

            int selectionSize = selection.size();

            boolean[] answersResult = result.answersResult;

            for (int i = 0; i < selectionSize; i++) {
                int answerIndex = selection.valueAt(i);
                // The entry's value is a target index, which is what answersResult is indexed by.
                // It is true for targets placed correctly and also for targets the marker found no
                // expected answer for.
                if (answersResult[answerIndex]) {
                    goodTargetIndices.put(selection.keyAt(i), answerIndex);
                }
            }

        }

        // Populate with true answers
        for (int i = 0; i < answers.size(); i++) {

            int goodTargetIndex = -1;     // no match

            if(goodTargetIndices.indexOfKey(i) > -1){
                // already got a match so skip
                continue;
            }

            Answer answer = answers.get(i);

            int correctGroup = answer.getCorrectGroup();
            for (int j = 0; j < targets.size(); j++) {
                Target target = targets.get(j);
                // A target is taken only if its group matches and no answer already points at it.
                // For example, answer groups 0,1,0 and target groups 0,0,1 give answer 0 to target
                // 0, answer 1 to target 2 and answer 2 to target 1.
                if (target.getGroupIndex() == correctGroup && goodTargetIndices.indexOfValue(j) <= -1) {
                    goodTargetIndex = j;
                    break;
                }
            }

            // An answer with no free target of its group is left out of the map.
            if (goodTargetIndex > -1) {
                goodTargetIndices.put(i, goodTargetIndex);
            }

        }

        return goodTargetIndices;
    }

    public static ArrayList<Integer> getCorrectSelectionArray(TheoryQuestion question){
        ArrayList<Integer> selectionArray = new ArrayList<>();
        SparseIntArray sparseIntArray = getCorrectSelection(question);

        for (int i=0; i<question.getAnswerCount(); i++) {
            selectionArray.add(null);
        }

        for (int i=0; i<question.getAnswerCount(); i++) {
            // Looks up the entry whose value is target i and stores that entry's key in slot i.
            // Slot i therefore holds the answer for target i, or stays null when no answer is
            // mapped to it.
            int targetIndex = sparseIntArray.indexOfValue(i);
            if (targetIndex < 0) {
                continue;
            }
            int answerIndex = sparseIntArray.keyAt(targetIndex);
            selectionArray.set(i, answerIndex);
        }


        return selectionArray;
    }
}
