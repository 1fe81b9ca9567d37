/*
 * Shows a drag-and-drop reordering question in practice mode, handing view creation, saved state,
 * dragging and marking to a DragAndDropReorderingUiHelper. Most lifecycle hooks run the superclass
 * step first and then the helper's, so the helper builds on what the base fragment has already
 * done. onUpdateView is the exception: it wraps the superclass update between the helper's
 * pre-update and update steps. Marking flows from the helper's verdict back through onMark to both
 * the superclass and the helper.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.dalsanor.constructionskillsbase.questions.PracticeNormalQuestionFragment;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper.OnStartDragListener;

public class PracticeDragAndDropReorderingQuestionFragment extends PracticeNormalQuestionFragment implements OnStartDragListener {

    public final DragAndDropReorderingUiHelper uiHelper;
    {
        // Built in an instance initializer, so the helper exists before the constructor body and
        // every lifecycle callback; this fragment is passed as both of the first two arguments.
        uiHelper = new DragAndDropReorderingUiHelper(this, this, true);
    }

    public PracticeDragAndDropReorderingQuestionFragment() {
        super();
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param questionBundle The bundle containing the data needed for this instance to be created
     * @return A new instance of {@link PracticeDragAndDropReorderingQuestionFragment}.
     */
    public static PracticeDragAndDropReorderingQuestionFragment newInstance(Bundle questionBundle) {
        PracticeDragAndDropReorderingQuestionFragment fragment = new PracticeDragAndDropReorderingQuestionFragment();
        fragment.setArguments(questionBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass does not inflate anything here; the helper builds and returns the whole
        // view.
        return uiHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onReferenceViews(View view) {
        super.onReferenceViews(view);
        uiHelper.onReferenceViews(view);
    }

    @Override
    public void onUpdateView() {
        uiHelper.onPreUpdateView();
        super.onUpdateView();
        uiHelper.onUpdateView();
    }

    @Override
    public Bundle onSaveViewState() {
        Bundle bundle = super.onSaveViewState();
        // The helper adds its own entries to the bundle the superclass filled and returns that
        // bundle.
        return uiHelper.onSaveViewState(bundle);
    }

    @Override
    public void onRestoreViewState(Bundle bundle) {
        super.onRestoreViewState(bundle);
        uiHelper.onRestoreViewState(bundle);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        uiHelper.onStartDrag(holder);
    }


    @Override
    public void markQuestion() {
        boolean isCorrect = uiHelper.markQuestion();
        // Sending the helper's verdict through onMark lets the superclass and then the helper
        // react to it, in that order.
        onMark(isCorrect);
    }

    @Override
    public void onMark(boolean isCorrect) {
        super.onMark(isCorrect);
        uiHelper.onMark(isCorrect);
    }

    @Override
    public boolean isEnoughAnswersSelected() {
        return uiHelper.isEnoughAnswersSelected();
    }

}
