/*
 * Decides whether one answered question is correct from the question and the saved state Bundle of
 * its view. Hot spot and hot area questions use a result already stored in the Bundle. The two
 * drag-and-drop types build an index map and pass it to OneToOneSelectionMarker. Every other type
 * compares the user's selected-answer flags with the correct flags put into display order.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.util.Pair;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionMarker;

public class SingleQuestionMarker {

    public OneToOneSelectionMarker oneToOneSelectionMarker = new OneToOneSelectionMarker();

    /**
     * Returns false for the drag-and-drop image type when no selection was saved.
     */
    public Boolean mark(Pair<Bundle, TheoryQuestion> idAndQuestion){
        boolean correct = false;
        Bundle qViewState = idAndQuestion.first;
        TheoryQuestion question = idAndQuestion.second;
        String questionType = question.getQuestionType();
        if (CitbQuestionType.HOT_SPOT.code.equals(questionType) || CitbQuestionType.HOT_AREA.code.equals(questionType)) {
            Timber.d("Hot spot question detected");
            // A missing key counts as incorrect.
            correct = qViewState.getBoolean("markedResult", false);
            Timber.d("Has marked result stored: " + qViewState.containsKey("markedResult") + ", correct: " + correct);
        } else if (CitbQuestionType.DRAG_AND_DROP_IMAGE.code.equals(questionType)) {
            // Convert list of answers layout indexes to dnd layout indexes
            final SparseIntArray missingParts = new SparseIntArray();

            int[] answerSelectionInOrder = qViewState.getIntArray("multiple_answer_selection");

            if (answerSelectionInOrder != null) {
                int totalOrderingAnswers = answerSelectionInOrder.length;
                for (int i = 0; i < totalOrderingAnswers; i++) {
                    // Maps each slot position to the answer index placed there, for example
                    // [2,0,1] gives 0→2, 1→0, 2→1.
                    missingParts.put(i, answerSelectionInOrder[i]);
                }

                correct = oneToOneSelectionMarker.mark(question, missingParts).overallResult;
            }
        } else if (CitbQuestionType.DRAG_AND_DROP_REORDERING.code.equals(questionType)) {
            // Convert list of answers layout indexes to dnd layout indexes
            ArrayList<Integer> answerSelectionInOrder = qViewState.getIntegerArrayList("multiple_answer_selection");

            OneToOneSelectionMarker oneToOneSelectionMarker = new OneToOneSelectionMarker();
            final SparseIntArray realAnswerIndexToDisplayIndex = new SparseIntArray(question.getAnswerCount());

            // An empty or absent selection leaves the map empty, and the empty map is still
            // marked.
            if (answerSelectionInOrder != null && !answerSelectionInOrder.isEmpty()) {
                for (int i = 0; i < answerSelectionInOrder.size(); i++) {
                    int realIndex = answerSelectionInOrder.get(i);
                    // Reverse of the image case, mapping answer index to display position, so
                    // [2,0,1] gives 2→0, 0→1, 1→2.
                    realAnswerIndexToDisplayIndex.put(realIndex, i);
                }
            }

            Timber.d("selected: %s", answerSelectionInOrder);
            correct = oneToOneSelectionMarker.mark(question, realAnswerIndexToDisplayIndex).overallResult;
        } else {
            boolean[] questionSelectedAnswersInSetOrder = getRealAnswersInSetOrder(question);
            boolean[] userSelectedAnswersInSetOrder = getUserAnswersInSetOrder(qViewState);

            // The correct array is never null, so a missing user array, or one of a different
            // length, gives false.
            correct = Arrays.equals(questionSelectedAnswersInSetOrder, userSelectedAnswersInSetOrder);
        }
        return correct;
    }

    public boolean[] getUserAnswersInSetOrder(Bundle qViewState) {
        boolean[] selected = qViewState.getBooleanArray("selected_answers");
        return selected;
    }

    /**
     * Get an array of the correct answers in set order.
     */
    public boolean[] getRealAnswersInSetOrder(TheoryQuestion question) {
        List<Integer> answerOrdering = question.getAnswerOrdering();
        boolean[] correctAnswerBoolArray = question.getCorrectAnswerArray();
        // Sized from the correct array, but only the first getAnswerCount entries are filled;
        // ordering [2,0,1] with correct [F,F,T] gives [T,F,F], so display position 0 is the right
        // answer.
        boolean[] answersInSetOrder = new boolean[correctAnswerBoolArray.length];
        int answerCount = question.getAnswerCount();
        for (int i = 0; i < answerCount; i++) {
            answersInSetOrder[i] = correctAnswerBoolArray[answerOrdering.get(i)];
        }
        return answersInSetOrder;
    }

}
