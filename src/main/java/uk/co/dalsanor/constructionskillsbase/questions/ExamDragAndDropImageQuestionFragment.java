/*
 * Exam fragment for drag and drop image questions. It keeps the ExamNormalQuestionFragment flow
 * but hands view creation, answer counting, marking and view state to a
 * DragAndDropImageQuestionUiHelper bound to this fragment. Most overrides call super first and
 * then the helper. onUpdateView places helper calls before and after super, while onCreateView and
 * markQuestion replace the parent's behaviour entirely.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ExamDragAndDropImageQuestionFragment extends ExamNormalQuestionFragment {
    /**
     * Created along with the fragment, so it exists before any lifecycle call is forwarded to it.
     */
    public final DragAndDropImageQuestionUiHelper dragAndDropImageQuestionUiHelper = new DragAndDropImageQuestionUiHelper(this);

    /**
     * The arguments go through setArguments so they stay available when the fragment is recreated.
     */
    public static ExamDragAndDropImageQuestionFragment newInstance(Bundle args) {
        ExamDragAndDropImageQuestionFragment fragment = new ExamDragAndDropImageQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ExamDragAndDropImageQuestionFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper's view replaces the parent's layout; super is not called.
        return dragAndDropImageQuestionUiHelper.onCreateView(inflater, container);
    }

    @Override
    public void onReferenceViews(View view) {
        super.onReferenceViews(view);
        dragAndDropImageQuestionUiHelper.onReferenceViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper starts only after the parent has finished its activity setup.
        dragAndDropImageQuestionUiHelper.onStart();
    }

    @Override
    public boolean isEnoughAnswersSelected() {
        return dragAndDropImageQuestionUiHelper.isEnoughAnswersSelected();
    }

    @Override
    public void onUpdateView() {
        // The helper's work is split around the parent's update: onPreUpdateView runs first, then
        // super, then onUpdateView.
        dragAndDropImageQuestionUiHelper.onPreUpdateView();
        super.onUpdateView();
        dragAndDropImageQuestionUiHelper.onUpdateView();
    }

    @Override
    public void markQuestion() {
        // Marking is done wholly by the helper; the parent's markQuestion is not called.
        dragAndDropImageQuestionUiHelper.markQuestion();
    }

    @Override
    public void onMark(boolean correct) {
        super.onMark(correct);
        dragAndDropImageQuestionUiHelper.onMark(correct);
    }

    @Override
    public Bundle onSaveViewState() {
        Bundle viewState = super.onSaveViewState();
        // The helper adds its own entries to the bundle the parent produced and returns it.
        return dragAndDropImageQuestionUiHelper.onSaveViewState(viewState);
    }

    @Override
    public void onRestoreViewState(Bundle savedViewState) {
        super.onRestoreViewState(savedViewState);
        dragAndDropImageQuestionUiHelper.onRestoreViewState(savedViewState);
    }
}
