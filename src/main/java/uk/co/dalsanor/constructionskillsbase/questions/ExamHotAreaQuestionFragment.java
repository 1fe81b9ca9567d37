/*
 * Shows a hot area question in exam mode: exam behaviour comes from ExamNormalQuestionFragment,
 * while layout, marking, saved state and the can-mark check are handed to a HotAreaQuestionHelper
 * that holds this fragment. Overrides that also call super do so first, so the helper adds its
 * keys to the Bundle the parent built and restores after the parent has restored. The answer is
 * the area under the dropped marker, so no answer list is processed.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ExamHotAreaQuestionFragment extends ExamNormalQuestionFragment {

    public final HotAreaQuestionHelper hotAreaQuestionHelper = new HotAreaQuestionHelper(this);

    public static ExamHotAreaQuestionFragment newInstance(Bundle args) {
        ExamHotAreaQuestionFragment fragment = new ExamHotAreaQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the parent's exam layout with the helper's hot area layout.
        return hotAreaQuestionHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onReferenceViews(View rootView) {
        super.onReferenceViews(rootView);
        hotAreaQuestionHelper.onReferenceViews(rootView);
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
        hotAreaQuestionHelper.onUpdateView();
    }

    @Override
    public void markQuestion() {
        // No super call: the helper works out the result itself and then calls onMark on this
        // fragment.
        hotAreaQuestionHelper.markQuestion();
    }

    @Override
    public void processAllAnswers(ArrayList<Integer> randomAnswerOrder) {
        // Hot area questions don't have answers since the answers are based on where the marker is
        // dropped.
    }

    @Override
    public Bundle onSaveViewState() {
        Bundle outState = super.onSaveViewState();
        return hotAreaQuestionHelper.onSaveViewState(outState);
    }

    @Override
    public void onRestoreViewState(Bundle savedState) {
        super.onRestoreViewState(savedState);
        hotAreaQuestionHelper.onRestoreViewState(savedState);
    }

    @Override
    public void onMark(boolean markedResult) {
        super.onMark(markedResult);
        hotAreaQuestionHelper.onMark(markedResult);
    }

    @Override
    public void notifyCanMark() {
        hotAreaQuestionHelper.notifyCanMark();
    }

    @Override
    public boolean isEnoughAnswersSelected() {
        return hotAreaQuestionHelper.isEnoughAnswersSelected();
    }
}
