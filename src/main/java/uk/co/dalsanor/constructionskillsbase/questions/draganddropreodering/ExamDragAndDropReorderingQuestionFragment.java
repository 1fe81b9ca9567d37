/*
 * Exam version of the drag-to-reorder question, handing its lifecycle hooks to a
 * DragAndDropReorderingUiHelper with swipe-to-mark turned off. The fragment is also the helper's
 * drag listener. Marking computes the result from the arranged order and passes it to onMark,
 * which updates the base fragment first and then the list's verdicts.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.dalsanor.constructionskillsbase.questions.ExamNormalQuestionFragment;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper.OnStartDragListener;

public class ExamDragAndDropReorderingQuestionFragment extends ExamNormalQuestionFragment implements OnStartDragListener {

    /**
     * Passes itself as both host and drag listener; drags come back through onStartDrag to the
     * helper's ItemTouchHelper.
     */
    public final DragAndDropReorderingUiHelper uiHelper = new DragAndDropReorderingUiHelper(this, this, false);

    public static ExamDragAndDropReorderingQuestionFragment newInstance(Bundle questionBundle) {
        ExamDragAndDropReorderingQuestionFragment fragment = new ExamDragAndDropReorderingQuestionFragment();
        fragment.setArguments(questionBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return uiHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onReferenceViews(View view) {
        super.onReferenceViews(view);
        uiHelper.onReferenceViews(view);
    }

    @Override
    public void onUpdateView() {
        // set up the adapter before the base view update
        uiHelper.onPreUpdateView();
        super.onUpdateView();
        // now work on the UI
        uiHelper.onUpdateView();
    }

    @Override
    public boolean isEnoughAnswersSelected() {
        return uiHelper.isEnoughAnswersSelected();
    }

    @Override
    public Bundle onSaveViewState() {
        // Base state is saved first, and the helper adds the arranged order to the same bundle.
        Bundle bundle = super.onSaveViewState();
        return uiHelper.onSaveViewState(bundle);
    }

    @Override
    public void onRestoreViewState(Bundle savedState) {
        super.onRestoreViewState(savedState);
        // The restored order takes effect on the next onUpdateView.
        uiHelper.onRestoreViewState(savedState);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        uiHelper.onStartDrag(viewHolder);
    }

    @Override
    public void markQuestion() {
        // Marking this  sequencing question
        onMark(uiHelper.markQuestion());
    }

    @Override
    public void onMark(boolean correct) {
        super.onMark(correct);
        uiHelper.onMark(correct);
    }
}
