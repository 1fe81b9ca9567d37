/*
 * Shows a hot spot question in exam mode: it keeps the exam behaviour of
 * ExamNormalQuestionFragment and hands layout, marking, saved state, stopping and the can-mark
 * check to a HotSpotQuestionHelper built around this fragment. Where super is also called it runs
 * first, so the helper works on top of the parent's saved Bundle and restored state. The answer is
 * where the marker is dropped, so the answer list is ignored.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ExamHotSpotQuestionFragment extends ExamNormalQuestionFragment {

    public final HotSpotQuestionHelper hotSpotQuestionHelper = new HotSpotQuestionHelper(this);

    public static ExamHotSpotQuestionFragment newInstance(Bundle args) {
        ExamHotSpotQuestionFragment fragment = new ExamHotSpotQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper inflates the layout, replacing the parent's exam layout.
        return hotSpotQuestionHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onReferenceViews(View rootView) {
        super.onReferenceViews(rootView);
        hotSpotQuestionHelper.onReferenceViews(rootView);
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
        hotSpotQuestionHelper.onUpdateView();
    }

    @Override
    public void markQuestion() {
        hotSpotQuestionHelper.markQuestion();
    }

    @Override
    public void processAllAnswers(ArrayList<Integer> randomAnswerOrder) {
        // Hot spot questions don't have answers since the answers are based on where the marker is
        // dropped.
    }

    @Override
    public Bundle onSaveViewState() {
        Bundle outState = super.onSaveViewState();
        return hotSpotQuestionHelper.onSaveViewState(outState);
    }

    @Override
    public void onRestoreViewState(Bundle savedState) {
        super.onRestoreViewState(savedState);
        hotSpotQuestionHelper.onRestoreViewState(savedState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The helper is told to stop only after the parent has finished its own onStop.
        hotSpotQuestionHelper.onStop();
    }

    @Override
    public void onMark(boolean markedResult) {
        super.onMark(markedResult);
        hotSpotQuestionHelper.onMark(markedResult);
    }

    @Override
    public void notifyCanMark() {
        // Only the helper is consulted here; the parent's version is not run.
        hotSpotQuestionHelper.notifyCanMark();
    }

    @Override
    public boolean isEnoughAnswersSelected() {
        return hotSpotQuestionHelper.isEnoughAnswersSelected();
    }
}
