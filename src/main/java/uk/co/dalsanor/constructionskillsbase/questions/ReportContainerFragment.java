/*
 * Hosts a results screen that shows a score summary and lets the user switch, inside one child
 * container, between an overview fragment and a question review list. Arguments supply the score,
 * the review data and whether to show a pass/fail verdict. setData can later replace them and
 * pushes the new values into whichever child fragments exist. Subclasses build and refresh the
 * overview, while this class handles the toggle, the back stack, and keeping the review list's
 * state across toggles and configuration changes. onViewCreated must have run before onUpdateView
 * does anything.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.ReviewQuestionListData;
import uk.co.dalsanor.constructionskillsbase.ReviewQuestionListFragment;

/**
 * ScoreData is the Parcelable score type read from the "session_score" argument; swiping is
 * reported as allowed to the left only.
 */
abstract public class ReportContainerFragment<ScoreData extends Parcelable> extends Fragment implements Swipable {

    private static final String KEY_REVIEW_STATE = "review_state";
    private static final String KEY_SHOWING_REPORT_LIST = "is_showing_report_list";

    public TextView verdictView;
    public TextView scoreView;
    public View resultsContainer;

    public int totalQuestions;
    public int correctQuestions;


    /**
     * The report and question review lists are put within the child fragment manager.
     */
    public FragmentManager mChildFragmentManager;
    /**
     * Set by initiateOrUpdateOverview from the child fragment tagged "overview", or created there
     * when none exists.
     */
    public Fragment mOverviewFragment;

    /**
     * True while the overview, not the review list, is shown; starts true and is restored from
     * saved state.
     */
    public boolean mIsShowingReport = true;
    public boolean passed = false;
    public boolean mViewsInitialised;
    public ScoreData mSessionScore;
    /**
     * Saved instance state of the review list, captured when leaving it and applied to the next
     * new list so it reopens where it was; also kept in onSaveInstanceState.
     */
    public SavedState mReviewState;
    public ArrayList<ReviewQuestionListData> mReviewDataList;

    /**
     * Initialised from the argument data.
     */
    public boolean showVerdict;

    public ReportContainerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSessionScore = arguments.getParcelable("session_score");
            mReviewDataList = arguments.getParcelableArrayList("review_data_list");
            showVerdict = arguments.getBoolean("show_verdict");
        }

        if (savedInstanceState != null) {
            // Defaults to the overview when no flag was saved.
            mIsShowingReport = savedInstanceState.getBoolean(KEY_SHOWING_REPORT_LIST, true);
            mReviewState = savedInstanceState.getParcelable(KEY_REVIEW_STATE);

        }

        // updatePages checks this for null because it can be called before onCreate has set it.
        mChildFragmentManager = getChildFragmentManager();
    }


    /**
     * Toggle between the overview and the {@link ReviewQuestionListFragment}.
     */
    public void toggleReportOrReviewList() {
        if (mIsShowingReport) {
            // Currently viewing report but switching to (question) review list.
            Fragment testReviewFragment = mChildFragmentManager.findFragmentByTag("question_list");

            // If a list already exists under the "question_list" tag, no transaction is added, but
            // the flag below still flips.
            if (testReviewFragment == null) {

                Fragment questionListFragment = createQuestionListFragment(mReviewDataList);
                if (mReviewState != null) {
                    // Must be set before the fragment is added, because setInitialSavedState is
                    // only accepted on a fragment that is not yet attached.
                    questionListFragment.setInitialSavedState(mReviewState);
                }
                // Replacing and adding to the back stack lets popBackStack in the other branch
                // bring the overview back; the four animations are enter, exit, pop enter and pop
                // exit.
                mChildFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                                R.anim.slide_out_right)
                        .replace(R.id.report_inner_fragment, questionListFragment, "question_list")
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            // Currently viewing review list but switching back to report.
            Fragment questionListFragment = mChildFragmentManager.findFragmentByTag("question_list");
            if (questionListFragment != null) {
                // Saved before popping, because the pop removes the list fragment and its state
                // would otherwise be lost.
                mReviewState = mChildFragmentManager.saveFragmentInstanceState(questionListFragment);
            }
            mChildFragmentManager.popBackStack();
        }
        // Flipped in both branches, so each call swaps between overview and list.
        mIsShowingReport = !mIsShowingReport;
        updateReportReviewButton();
    }

    public final void updateReportReviewButton() {
        // Runs queued child transactions now, so later findFragmentByTag calls see the fragments
        // just added or removed.
        mChildFragmentManager.executePendingTransactions();
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWING_REPORT_LIST, mIsShowingReport);
        // Stores null when the list was never left; onCreate then reads back null and no state is
        // applied.
        outState.putParcelable(KEY_REVIEW_STATE , mReviewState);
    }

    /**
     * Subclasses may override this to supply a different review list fragment.
     */
    public Fragment createQuestionListFragment(ArrayList<ReviewQuestionListData> mReviewDataList) {
        return ReviewQuestionListFragment.newInstance(mReviewDataList);
    }

    public abstract Fragment createOverviewFragment(ScoreData mSessionScore);

    public abstract void updateOverview(Fragment mOverviewFragment, ScoreData mSessionScore);


    /**
     * review data is not required by Overview Fragment
     */
    public void initiateOrUpdateOverview() {
        // A null score is only logged; createOverviewFragment and updateOverview are still called
        // with null.
        if (mSessionScore == null) {
            Timber.w("initiateOrUpdateOverview: sessionScore is null!");
        }
        Timber.d("creating report list fragment");
        mOverviewFragment = mChildFragmentManager.findFragmentByTag("overview");

        // Looking up by tag first avoids adding a second overview when child fragments were
        // restored from saved state.
        if (mOverviewFragment == null) {
            // create overview fragment since it does not already exist
            mOverviewFragment = createOverviewFragment(mSessionScore);
            FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
            transaction.add(R.id.report_inner_fragment, mOverviewFragment, "overview");
            transaction.commit();
        }

        // update the created overview
        updateOverview(mOverviewFragment, mSessionScore);

        updateReportReviewButton();
    }

    public void onUpdateView() {
        // The three result views are only assigned in onViewCreated, so nothing can be updated
        // before then or once detached.
        if (!mViewsInitialised || !isAdded()) {
            return;
        }
        // totalQuestions is set elsewhere; zero or below means there is no report to show yet.
        if (totalQuestions <= 0) {
            // report not initialised yet, can't update the views
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        int colorId;
        // With a verdict the background is green when passed and red otherwise; without one it is
        // light grey and the verdict text is hidden.
        if (showVerdict) {
            String text;
            if (passed) {
                colorId = ContextCompat.getColor(context, R.color.citb_green);
                text = "Test passed";
            } else {
                colorId = ContextCompat.getColor(context, R.color.citb_red);
                text = "Test failed";
            }

            verdictView.setText(text);
        }
        else {
            colorId = ContextCompat.getColor(context, R.color.citb_light_grey);
            verdictView.setVisibility(View.GONE);
        }
        resultsContainer.setBackgroundColor(colorId);
        // Fills the x_slash_y format string with correct and total counts, for example 23 and 25.
        scoreView.setText(getString(R.string.x_slash_y, correctQuestions, totalQuestions));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultsContainer = view.findViewById(R.id.results_container);
        verdictView = view.findViewById(R.id.results_verdict);
        scoreView = view.findViewById(R.id.results_score);
        // Enables onUpdateView, which relies on the three views found above.
        mViewsInitialised = true;
    }


    public void setData(ScoreData sessionScore, ArrayList<ReviewQuestionListData> reviewDataList) {
        mSessionScore = sessionScore;
        // A null list keeps the earlier review data, while updatePages below still receives the
        // argument exactly as passed.
        if (reviewDataList != null) {
            mReviewDataList = reviewDataList;
        }
        // The views are only refreshed when a score is present.
        if (hasSessionScore()) {
            onUpdateView();
        }
        updatePages(reviewDataList);
    }

    /**
     * Call this whenever SessionData is updated or initialised.
     */
    public final void updatePages(ArrayList<ReviewQuestionListData> reviewDataList) {
        if (mChildFragmentManager != null) {
            Fragment existingOverview = mChildFragmentManager.findFragmentByTag("overview");
            if (existingOverview != null) {
                updateOverview(existingOverview, mSessionScore);
            }

            // The review list is updated only if it currently exists; otherwise mReviewDataList is
            // used when it is next created.
            Fragment existingReviewList = mChildFragmentManager.findFragmentByTag("question_list");
            if (existingReviewList != null) {
                ((ReviewQuestionListFragment) existingReviewList).setData(reviewDataList);
            }
        }
    }

    public boolean hasSessionScore() {
        return mSessionScore != null;
    }


    public boolean isShowingOverview() {
        return mIsShowingReport;
    }


    /**
     * Left swipes are always allowed and right swipes never are; both setters ignore their
     * argument.
     */
    @Override
    public boolean canSwipeLeft() {
        return true;
    }

    @Override
    public void setCanSwipeLeft(boolean canSwipeLeft) {
    }

    @Override
    public boolean canSwipeRight() {
        return false;
    }

    @Override
    public void setCanSwipeRight(boolean canSwipeRight) {
    }
}
