/*
 * Supplies the exam layout and the swiping responses for an ExamNormalQuestionFragment. It calls
 * back into that fragment and writes directly to its swipe flags.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class ExamFragmentHelper {
    public final ExamNormalQuestionFragment examNormalQuestionFragment;

    public ExamFragmentHelper(ExamNormalQuestionFragment examNormalQuestionFragment) {
        this.examNormalQuestionFragment = examNormalQuestionFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the normal question layout without attaching it, leaving that to the caller.
        View view = inflater.inflate(R.layout.fragment_normal_question, container, false);
        return view;
    }


    public void onEnoughAnswersSelected(boolean correctAnswerSelected, boolean autoDisplayRightAndWrongBeforeSwipe) {
        // Only the second flag is used: it is forwarded to requestEnableSwiping whether or not the
        // selection was correct.
        examNormalQuestionFragment.requestEnableSwiping(autoDisplayRightAndWrongBeforeSwipe);
    }

    public void onNotEnoughQuestionsSelected() {
        // With too few answers chosen, the fragment's markQuestion is called.
        examNormalQuestionFragment.markQuestion();
    }

    public void disableSwiping() {
        examNormalQuestionFragment.mCanSwipeLeft = true;
        examNormalQuestionFragment.mCanSwipeRight = true;
    }

    public void enableSwiping() {
        examNormalQuestionFragment.mCanSwipeLeft = true;
        examNormalQuestionFragment.mCanSwipeRight = true;
    }
}
