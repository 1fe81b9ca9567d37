/*
 * Exam fragment for drag and drop text questions. It keeps the ExamNormalQuestionFragment flow and
 * forwards lifecycle, list and marking calls to a DragAndDropTextQuestionUiHelper. The helper
 * wraps whatever adapter is set, and the fragment installs that wrapper, so the list shows the
 * wrapped adapter. Once the view exists, the fragment also registers itself as the list's click
 * and long-click listener.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ExamDragAndDropTextQuestionFragment extends ExamNormalQuestionFragment
implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    public final DragAndDropTextQuestionUiHelper dragAndDropTextQuestionUiHelper = new DragAndDropTextQuestionUiHelper(this);

    public static ExamDragAndDropTextQuestionFragment newInstance(Bundle args) {
        ExamDragAndDropTextQuestionFragment fragment = new ExamDragAndDropTextQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setListAdapter(ListAdapter listAdapter) {
        // The helper must see the adapter first, so the wrapper exists by the time it is passed on
        // to the list.
        dragAndDropTextQuestionUiHelper.setListAdapter(listAdapter);
        super.setListAdapter(dragAndDropTextQuestionUiHelper.getWrappingAdapter());
    }

    public ExamDragAndDropTextQuestionFragment() {
        super();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper reads its colours here, from the activity the fragment is attached to.
        dragAndDropTextQuestionUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper's layout replaces the parent's; super is not called.
        return dragAndDropTextQuestionUiHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper's drag listeners are attached after super has run. This fragment then takes
        // over item clicks and long clicks on mListView.
        dragAndDropTextQuestionUiHelper.onViewCreated(view, savedInstanceState);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After super, the helper turns off touch handling in the fragment's adapter and redraws
        // the list.
        dragAndDropTextQuestionUiHelper.onActivityCreated();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return dragAndDropTextQuestionUiHelper.onItemLongClick(parent, v, position, id);
    }

    @Override
    public void processAllAnswers(ArrayList<Integer> randomAnswerIndices) {
        // super runs first, so the helper builds its answer texts from the answers as super left
        // them.
        super.processAllAnswers(randomAnswerIndices);
        dragAndDropTextQuestionUiHelper.processAllAnswers();
    }

    @Override
    public void performUiItemDeselect(int position) {
        dragAndDropTextQuestionUiHelper.performUiItemDeselect(position);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The AdapterView is cast to ListView, so only a ListView may deliver this click.
        dragAndDropTextQuestionUiHelper.onListItemClick((ListView) l, v, position, id);
    }

    @Override
    public boolean onItemTouchClick(AdapterView<?> adapterView, View v, int position) {
        return dragAndDropTextQuestionUiHelper.onItemTouchClick(adapterView, v, position);
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
        // After the parent's update, the helper restores the drop order and the drag setting.
        dragAndDropTextQuestionUiHelper.onUpdateView();
    }

    @Override
    public Bundle onSaveViewState() {
        Bundle viewState = super.onSaveViewState();
        // The helper adds the selected answer order to the parent's view state.
        return dragAndDropTextQuestionUiHelper.onSaveViewState(viewState);
    }

    @Override
    public void onQuestionImageClick(String media) {
        dragAndDropTextQuestionUiHelper.onQuestionImageClick(media);
    }

    @Override
    public void onMark(boolean correct) {
        super.onMark(correct);
        // After the parent marks the question, the helper turns dragging off.
        dragAndDropTextQuestionUiHelper.onMark(correct);
    }
}
