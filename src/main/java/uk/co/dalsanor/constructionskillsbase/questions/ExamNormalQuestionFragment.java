/*
 * Multiple-choice question in exam mode: it keeps NormalQuestionFragment's question logic and
 * routes layout, the not-enough-answers case, answer readiness and swiping to an
 * ExamFragmentHelper that holds this fragment. It also reports itself as not markable by the user.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ExamNormalQuestionFragment extends NormalQuestionFragment {

    public ExamFragmentHelper examFragmentHelper = new ExamFragmentHelper(this);

    /**
     * Returns a new instance of {@link ExamNormalQuestionFragment}.
     *
     * @param args Arguments for it to take.
     */
    public static Fragment newInstance(Bundle args) {

        Fragment fragment = new ExamNormalQuestionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        return examFragmentHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onNotEnoughQuestionsSelected() {
        examFragmentHelper.onNotEnoughQuestionsSelected();
    }

    @Override
    public boolean isUserMarkable() {
        // Reports false for exam questions, including the hot area and hot spot subclasses, which
        // do not override it.
        return false;
    }

    @Override
    public void onEnoughAnswersSelected(boolean canMark, boolean mustVibrate) {
        // The parent handles the readiness change first, then the helper applies its exam-specific
        // response.
        super.onEnoughAnswersSelected(canMark, mustVibrate);
        examFragmentHelper.onEnoughAnswersSelected(canMark, mustVibrate);
    }

    @Override
    public void disableSwiping() {
        examFragmentHelper.disableSwiping();
    }

    @Override
    public void enableSwiping() {
        examFragmentHelper.enableSwiping();
    }
}
