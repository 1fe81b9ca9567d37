/*
 * Practice fragment for drag-and-drop image questions. It hands view creation, marking, saved
 * state and the enough-answers check to a DragAndDropImageQuestionUiHelper bound to this fragment.
 * Where a parent step still runs, it runs before the helper's step. The exception is onUpdateView,
 * which runs the parent's update between the helper's pre-update and post-update hooks.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PracticeDragAndDropImageQuestionFragment extends PracticeNormalQuestionFragment
{
	/**
	 * The helper is created when the field is initialised, so it exists before any lifecycle
	 * callback forwards to it.
	 */
	public final DragAndDropImageQuestionUiHelper dragAndDropImageQuestionUiHelper = new DragAndDropImageQuestionUiHelper(this);

	public static PracticeDragAndDropImageQuestionFragment newInstance(final Bundle args)
	{
		PracticeDragAndDropImageQuestionFragment fragment = new PracticeDragAndDropImageQuestionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The whole view hierarchy comes from the helper, and the parent's onCreateView is not
		// called.
		final View rootView = dragAndDropImageQuestionUiHelper.onCreateView(inflater, container);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The helper's onStart runs here, after the parent's activity-created setup, and not in
		// the fragment's own onStart.
		dragAndDropImageQuestionUiHelper.onStart();
	}

	@Override
	public void onReferenceViews(View rootView) {
		super.onReferenceViews(rootView);
		dragAndDropImageQuestionUiHelper.onReferenceViews(rootView);
	}

	@Override
	public void onUpdateView()
	{
		dragAndDropImageQuestionUiHelper.onPreUpdateView();
		super.onUpdateView();
		dragAndDropImageQuestionUiHelper.onUpdateView();
	}

	@Override
	public void markQuestion()
	{
		// The parent's markQuestion is replaced entirely, so marking follows only the helper's
		// rules.
		dragAndDropImageQuestionUiHelper.markQuestion();
	}
	@Override
	public void onMark(final boolean canProcessAnswers)
	{
		super.onMark(canProcessAnswers);
		dragAndDropImageQuestionUiHelper.onMark(canProcessAnswers);
	}

	@Override
	public Bundle onSaveViewState()
	{
		Bundle bundle = super.onSaveViewState();
		// The helper receives the bundle filled by the parent and returns the bundle that is
		// actually saved.
		return dragAndDropImageQuestionUiHelper.onSaveViewState(bundle);
	}

	@Override
	public void onRestoreViewState(final Bundle savedInstanceState)
	{
		super.onRestoreViewState(savedInstanceState);
		dragAndDropImageQuestionUiHelper.onRestoreViewState(savedInstanceState);
	}

	@Override
	public boolean isEnoughAnswersSelected()
	{
		// Whether the mark action is allowed depends only on the helper's count of dropped
		// answers.
		return dragAndDropImageQuestionUiHelper.isEnoughAnswersSelected();
	}
}
