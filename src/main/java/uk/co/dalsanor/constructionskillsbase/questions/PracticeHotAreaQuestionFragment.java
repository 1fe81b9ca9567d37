/*
 * Practice fragment for hot-area questions, where answers are given on an image instead of a list.
 * A HotAreaQuestionHelper bound to this fragment builds the view and handles marking, saved state,
 * the can-mark notice and the enough-answers check. The parent still references views, updates the
 * view, saves and restores state, and marks, with the helper's step following each.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PracticeHotAreaQuestionFragment extends PracticeNormalQuestionFragment
{
	/**
	 * The helper is created when the field is initialised, so it exists before any callback
	 * forwards to it.
	 */
	public final HotAreaQuestionHelper hotAreaQuestionHelper = new HotAreaQuestionHelper(this);

	public static PracticeHotAreaQuestionFragment newInstance(final Bundle args)
	{
		PracticeHotAreaQuestionFragment fragment = new PracticeHotAreaQuestionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The helper builds the whole root view, and the parent's onCreateView is not called.
		return hotAreaQuestionHelper.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onReferenceViews(View rootView)
	{
		super.onReferenceViews(rootView);
		// The helper finds its views after the parent has referenced its own.
		hotAreaQuestionHelper.onReferenceViews(rootView);
	}

	// Answers are handled by the hot area helper instead.
	@Override
	public void processAllAnswers(final ArrayList<Integer> randomAnswerOrder)
	{
	}

	@Override
	public void onUpdateView()
	{
		super.onUpdateView();
		hotAreaQuestionHelper.onUpdateView();
	}

	@Override
	public void markQuestion()
	{
		// The parent's markQuestion is bypassed, so marking follows only the helper's rules.
		hotAreaQuestionHelper.markQuestion();
	}

	@Override
	public Bundle onSaveViewState()
	{
		Bundle bundle = super.onSaveViewState();
		// The helper adds its own entries to the parent's bundle before it is saved.
		return hotAreaQuestionHelper.onSaveViewState(bundle);
	}

	@Override
	public void onRestoreViewState(final Bundle savedInstanceState)
	{
		super.onRestoreViewState(savedInstanceState);
		hotAreaQuestionHelper.onRestoreViewState(savedInstanceState);
	}

	@Override
	public void onMark(boolean canProcessAnswers) {
		super.onMark(canProcessAnswers);
		hotAreaQuestionHelper.onMark(canProcessAnswers);
	}

	@Override
	public void notifyCanMark() {
		// The can-mark notice is routed only through the helper.
		hotAreaQuestionHelper.notifyCanMark();
	}

	@Override
	public boolean isEnoughAnswersSelected() {
		// Whether marking is allowed depends only on the helper's selection state.
		return hotAreaQuestionHelper.isEnoughAnswersSelected();
	}
}
