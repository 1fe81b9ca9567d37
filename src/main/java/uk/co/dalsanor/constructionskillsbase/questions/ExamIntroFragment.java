/*
 * Opening screen of an exam: it shows a logo and two buttons, one opening help and one starting
 * the exam at the first question. Both actions go through the host activity, which onAttach
 * requires to implement GoToQuestionCallbacks and ShowHelpCallbacks, and onDetach drops those
 * references again. Swipe permissions are only stored here, through the Swipable methods, for
 * whatever pages the exam to read.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.ShowHelpCallbacks;

public class ExamIntroFragment extends Fragment implements View.OnClickListener, Swipable {

    public ShowHelpCallbacks mShowHelpCallback;
    public GoToQuestionCallbacks mGotoQuestionCallback;

    /**
     * Both directions start allowed until a caller changes them with the setters.
     */
    public boolean mCanSwipeLeft = true;
    public boolean mCanSwipeRight = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam_intro, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.exam_intro_logo);
        // Picasso loads the bundled logo into the image view asynchronously.
        Picasso.with(getContext()).load(R.drawable.citb_logo_large).into(imageView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time means both callbacks are set for as long as the fragment stays
        // attached, which onClick relies on.
        if ((activity instanceof GoToQuestionCallbacks)) {
            mGotoQuestionCallback = (GoToQuestionCallbacks) activity;
        } else {
            throw new ClassCastException("Activity " + activity + " must implement " + GoToQuestionCallbacks.class.getSimpleName());
        }

        if ((activity instanceof ShowHelpCallbacks)) {
            mShowHelpCallback = (ShowHelpCallbacks) activity;
        } else {
            throw new ClassCastException("Activity " + activity + " must implement " + ShowHelpCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once detached.
        mGotoQuestionCallback = null;
        mShowHelpCallback = null;
    }

    @Override
    public void setCanSwipeLeft(boolean mCanSwipeLeft) {
        this.mCanSwipeLeft = mCanSwipeLeft;
    }

    @Override
    public void setCanSwipeRight(boolean mCanSwipeRight) {
        this.mCanSwipeRight = mCanSwipeRight;
    }

    @Override
    public boolean canSwipeLeft() {
        return mCanSwipeLeft;
    }

    @Override
    public boolean canSwipeRight() {
        return mCanSwipeRight;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are set once the view exists; onClick tells the two buttons apart by id.
        view.<Button>findViewById(R.id.button_tutorial).setOnClickListener(this);
        view.<Button>findViewById(R.id.button_start_exam).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_tutorial) {
            mShowHelpCallback.onShowHelp();
        } else if (v.getId() == R.id.button_start_exam) {
            // Go to question 1 (0)
            mGotoQuestionCallback.onGoToQuestion(0);
        }
    }
}
