/*
 * Marks a one-to-one drag-and-drop answer, where the selection maps each answer's position in the
 * question's answer ordering to a target index. A first pass checks each target's placed answer
 * against the target's group and records the positions used. A second pass picks, for every target
 * that is not correct, the first unused answer position of the matching group as the expected one.
 * The question counts as correct only when the selection has one entry per answer and every target
 * is correct.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropimage;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.questions.Answer;
import uk.co.dalsanor.constructionskillsbase.questions.Target;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;

public class OneToOneSelectionMarker {

    /**
     * Mark the question
     */
    public OneToOneSelectionResult mark(TheoryQuestion question, SparseIntArray selection){

        int numberOfSelectedItems = selection.size();

        int answerCount = question.getAnswerCount();
        int targetCount = question.getTargetCount();

        boolean allImagesAnswered = (numberOfSelectedItems == answerCount);

        // Get the ordering of answers
        ArrayList<Integer> correctOrderings = question.getAnswerOrdering();

        List<Answer> answers = Arrays.<Answer>asList(question.getAnswer1(),
                question.getAnswer2(),
                question.getAnswer3(),
                question.getAnswer4(),
                question.getAnswer5(),
                question.getAnswer6());

        List<Target> targets = Arrays.<Target>asList(question.getTarget1(),
                question.getTarget2(),
                question.getTarget3(),
                question.getTarget4(),
                question.getTarget5(),
                question.getTarget6());


        // -1 means no answer is expected; it stays the value for correct targets and for targets
        // no free answer could be found for.
        int[] expectedAnswersInTargetsIndices = new int[targetCount];

        for (int i=0; i<targetCount; i++) {
            expectedAnswersInTargetsIndices[i] = -1;
        }

        boolean[] answersResult = new boolean[targetCount];

        ArrayList<Integer> usedIndices = new ArrayList<>();

        boolean allCorrect = true;

        for (int i=0; i<targetCount; i++) {

            Target target = targets.get(i);
            int correctGroup = target.getGroupIndex();

            boolean thisCorrect = false;
            // Find each target and check to which group their answer belongs

            int answerIndex = selection.indexOfValue(i);
            if(answerIndex > -1) { // Find if this target has an answer attached to it
                // indexOfValue returns the first entry placed on this target, so if several
                // answers share a target only that one is checked.
                int nodeIndex = selection.keyAt(answerIndex);

                if (nodeIndex > -1) {
                    // The key is a position in the ordering, so the ordering first maps it to the
                    // actual answer number before that answer's group is read.
                    Answer answer = answers.get(correctOrderings.get(nodeIndex));
                    int choiceGroup = answer.getCorrectGroup();
                    if (choiceGroup == correctGroup) {
                        usedIndices.add(nodeIndex);
                        thisCorrect = true;
                    }
                }
            }

            answersResult[i] = thisCorrect;
            // Stays true only if every target is correct, and also stays true when there are no
            // targets.
            allCorrect &= thisCorrect;
        }

        Timber.d("Used indices: "+usedIndices);

        // See which target has no answer yet
        for (int i=0; i<targetCount; i++) {
            if(answersResult[i]) {
                expectedAnswersInTargetsIndices[i] = -1;
            }else{
                // Need to find which answer should be in here
                // Find group of this target
                int targetGroup = targets.get(i).getGroupIndex();
                Timber.d("Finding answer for target "+i);
                // Scan through the groups of answers looking for a match


                for(int j=0; j<answerCount; j++){
                    int groupIndex = answers.get(j).correctGroup;

                    if(targetGroup == groupIndex){
                        // Take the first answer of this group that is not used yet
                        int index = correctOrderings.indexOf(j);
                        if(!usedIndices.contains(index)){
                            Timber.d("answer "+j+" not used so adding "+usedIndices);
                            usedIndices.add(index);
                            expectedAnswersInTargetsIndices[i] = index;
                            break;
                        } else {
                            Timber.d("answer "+j+" already in "+usedIndices);
                        }
                    }


                }

                if(expectedAnswersInTargetsIndices[i] == -1){
                    Timber.d("Couldn't find answer for "+i+" used "+usedIndices);
                }
            }
        }

        OneToOneSelectionResult result;
        // Example: target groups 0,1, answer groups 0,1 and ordering 1,0, with position 0 placed
        // on target 0. Target 0 fails and target 1 is empty. The second pass then expects position
        // 1 in target 0 and position 0 in target 1, giving wrong([1, 0]).
        if(allImagesAnswered && allCorrect){
            result =  OneToOneSelectionResult.allCorrect();
        }else{
            result = OneToOneSelectionResult.wrong(expectedAnswersInTargetsIndices);
        }

        return result;
    }


}
