/*
 * Report screen for a finished practice session. newInstance packs the session-score bundle, the
 * review list and the verdict flag into the arguments. setData reads a SessionScore out of the
 * score bundle, copies its correct count, total count and pass flag into the inherited fields, and
 * then hands the data to the parent. The overview child is created and refreshed as a
 * PracticeReportOverviewFragment.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.ReviewQuestionListData;

public class PracticeReportContainerFragment extends ReportContainerFragment<Bundle> implements BackToQuestionsScreen
{
	/**
	 * This field is null until setData finds a SessionScore, and hasSessionScore reports exactly
	 * that.
	 */
	public SessionScore mScore;

	public static PracticeReportContainerFragment newInstance(
			final Bundle sessionScore,
			final ArrayList<ReviewQuestionListData> reviewDataList,
    		final boolean showVerdict
	) {
		Timber.d("newInstance called");
		PracticeReportContainerFragment fragment = new PracticeReportContainerFragment();
		
		// Add arguments.
        final Bundle args = new Bundle();

		// A null score or review list is only logged; the null is still stored, so the fragment is
		// created anyway.
		if(sessionScore == null) {
			Timber.w("sessionScore is null!");
        }
        // The incoming bundle is stored under "session_score", and setData later looks for a
        // SessionScore under the same key inside that bundle.
        args.putParcelable("session_score", sessionScore);

		if(reviewDataList == null) {
			Timber.w("reviewDataList is null!");
		}
		args.putParcelableArrayList("review_data_list", reviewDataList);

		args.putBoolean("show_verdict", showVerdict);

		// Set args.
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
		return layoutInflater.inflate(R.layout.fragment_practice_report_container, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Base.
		super.onActivityCreated(savedInstanceState);

		// setData runs only when both the score and the review list are present. The overview is
		// initiated or updated either way.
		if(mSessionScore != null && mReviewDataList != null)
			setData((Bundle) mSessionScore, mReviewDataList);

		initiateOrUpdateOverview();
	}

    public void setData(final Bundle sessionScore, final ArrayList<ReviewQuestionListData> reviewDataList)
	{
		// If the bundle has no SessionScore under this key, mScore stays null and the counts and
		// pass flag keep their current values.
		mScore = (SessionScore) sessionScore.getParcelable("session_score");
		if(mScore != null) {
			correctQuestions = mScore.getCorrectQuestions();
			totalQuestions = mScore.getTotalQuestions();
			passed = mScore.isPassed();
		}

		// The parent is called after the score fields are set, so its work sees the updated
		// counts.
		super.setData(sessionScore, reviewDataList);
	}

	@Override
	public boolean hasSessionScore() {
		return (mScore != null);
	}

	@Override
	public Fragment createOverviewFragment(final Bundle sessionScore) {
		// The overview child is built from the same score bundle passed into this container.
		return PracticeReportOverviewFragment.newInstance(sessionScore);
	}

	@Override
	public void updateOverview(Fragment overviewFragment, Bundle sessionScore)
	{
		// Any other fragment type is left unchanged.
		if(overviewFragment instanceof PracticeReportOverviewFragment)
			((PracticeReportOverviewFragment) overviewFragment).setData(sessionScore);
	}

	@Override
	public boolean canSwipeLeft() {
		return super.canSwipeLeft();
	}
	@Override
	public boolean canSwipeRight() {
		return super.canSwipeRight();
	}
}
