/*
 * Practice fragment for hot-spot questions, where answers are given on an image instead of a list.
 * A HotSpotQuestionHelper bound to this fragment builds the view and handles marking, saved state,
 * stopping, the can-mark notice and the enough-answers check. The parent still references views,
 * updates the view, saves and restores state, stops and marks, with the helper's step following
 * each.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PracticeHotSpotQuestionFragment extends PracticeNormalQuestionFragment
{
	/**
	 * The helper is created when the field is initialised, so it exists before any callback
	 * forwards to it.
	 */
	public final HotSpotQuestionHelper hotSpotQuestionHelper = new HotSpotQuestionHelper(this);

	public static PracticeHotSpotQuestionFragment newInstance(final Bundle args)
	{
		PracticeHotSpotQuestionFragment fragment = new PracticeHotSpotQuestionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The helper builds the whole root view, and the parent's onCreateView is not called.
		return hotSpotQuestionHelper.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onReferenceViews(View rootView) {
		super.onReferenceViews(rootView);
		// The helper finds its views after the parent has referenced its own.
		hotSpotQuestionHelper.onReferenceViews(rootView);
	}

	// Answers are handled by the hot spot helper instead.
	@Override
	public void processAllAnswers(final ArrayList<Integer> randomAnswerOrder)
	{
	}

	@Override
	public void onUpdateView()
	{
		super.onUpdateView();
		hotSpotQuestionHelper.onUpdateView();
	}

	@Override
	public void markQuestion()
	{
		// The parent's markQuestion is bypassed, so marking follows only the helper's rules.
		hotSpotQuestionHelper.markQuestion();
	}

	@Override
	public Bundle onSaveViewState()
	{
		Bundle bundle = super.onSaveViewState();
		// The helper adds its own entries to the parent's bundle before it is saved.
		return hotSpotQuestionHelper.onSaveViewState(bundle);
	}

	@Override public void onRestoreViewState(final Bundle savedInstanceState)
	{
		super.onRestoreViewState(savedInstanceState);
		hotSpotQuestionHelper.onRestoreViewState(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The helper is told to stop after the parent's onStop, each time the fragment stops.
		hotSpotQuestionHelper.onStop();
	}

	@Override
	public void onMark(boolean canProcessAnswers)
	{
		super.onMark(canProcessAnswers);
		hotSpotQuestionHelper.onMark(canProcessAnswers);
	}

	@Override
	public void notifyCanMark()
	{
		// The can-mark notice is routed only through the helper.
		hotSpotQuestionHelper.notifyCanMark();
	}

	@Override
	public boolean isEnoughAnswersSelected()
	{
		// Whether marking is allowed depends only on the helper's hot-spot selection.
		return hotSpotQuestionHelper.isEnoughAnswersSelected();
	}
}
