package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/**
 * Practice version of a normal question, and the base of the other practice question fragments:
 * the user marks it themselves, and may swipe on to another page only once it is marked.
 */
public class PracticeNormalQuestionFragment extends NormalQuestionFragment {

    /**
     * Returns a new instance of {@link PracticeNormalQuestionFragment}.
     *
     * @param args Arguments for it to take.
     */
    public static Fragment newInstance(Bundle args) {

        Fragment fragment = new PracticeNormalQuestionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_normal_question, container, false);
    }

    @Override
    public boolean isUserMarkable() {
        // In practice the user marks each question with a swipe or the mark button.
        return true;
    }

    @Override
    public void disableSwiping() {
        mCanSwipeLeft = false;
        mCanSwipeRight = false;
    }

    @Override
    public void enableSwiping() {
        mCanSwipeLeft = true;
        mCanSwipeRight = true;
    }
}
