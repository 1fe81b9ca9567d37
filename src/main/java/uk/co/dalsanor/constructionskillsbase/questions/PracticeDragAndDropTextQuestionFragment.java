/*
 * Practice fragment for drag-and-drop text questions. It passes creation, item clicks, answer
 * processing, deselection, updates, saving and marking to a DragAndDropTextQuestionUiHelper. Any
 * adapter assigned to the list is given to the helper, and the list shows the helper's wrapping
 * adapter instead. This fragment registers itself as the list's click and long-click listener, and
 * each event is forwarded to the helper.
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

public class PracticeDragAndDropTextQuestionFragment extends PracticeNormalQuestionFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
{
	public final DragAndDropTextQuestionUiHelper dragAndDropTextQuestionUiHelper = new DragAndDropTextQuestionUiHelper(this);

	public static PracticeDragAndDropTextQuestionFragment newInstance(final Bundle args)
	{
		PracticeDragAndDropTextQuestionFragment fragment = new PracticeDragAndDropTextQuestionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setListAdapter(final ListAdapter adapter) {
		// Every call, including those from parent classes, goes through this override. The helper
		// keeps the inner adapter, and the ListView only ever receives the wrapper.
		dragAndDropTextQuestionUiHelper.setListAdapter(adapter);
		super.setListAdapter(dragAndDropTextQuestionUiHelper.getWrappingAdapter());
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The helper's onCreate runs after the parent so it can use state the parent restored.
		dragAndDropTextQuestionUiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The helper builds the whole root view, and the parent's onCreateView is not called.
		return dragAndDropTextQuestionUiHelper.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The helper sets up after the parent has referenced the views, so mListView is available.
		// The listeners are set afterwards and replace any click listeners registered earlier.
		dragAndDropTextQuestionUiHelper.onViewCreated(view, savedInstanceState);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		dragAndDropTextQuestionUiHelper.onActivityCreated();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The long-click result comes from the helper, and true consumes the event so no normal
		// click follows.
		return dragAndDropTextQuestionUiHelper.onItemLongClick(parent, view, position, id);
	}

	@Override
	public void processAllAnswers(final ArrayList<Integer> randomAnswerOrder)
	{
		super.processAllAnswers(randomAnswerOrder);
		// The parent processes the answers in randomAnswerOrder first, then the helper updates its
		// own state from them.
		dragAndDropTextQuestionUiHelper.processAllAnswers();
	}

	@Override
	public void performUiItemDeselect(final int newLastUnfilteredSelectedIndex)
	{
		// Deselection is handled only by the helper, and the parent's version is not called.
		dragAndDropTextQuestionUiHelper.performUiItemDeselect(newLastUnfilteredSelectedIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The cast assumes the list view is a ListView.
		dragAndDropTextQuestionUiHelper.onListItemClick((ListView) l, v, position, id);
	}

	@Override
	public boolean onItemTouchClick(AdapterView<?> parent, View v, int position)
	{
		// Touch clicks are forwarded to the helper, and its return value decides whether the event
		// is consumed.
		return dragAndDropTextQuestionUiHelper.onItemTouchClick(parent, v, position);
	}

	@Override
	public void onUpdateView()
	{
		super.onUpdateView();
		// The helper refreshes after the parent, so its changes are not overwritten by the
		// parent's update.
		dragAndDropTextQuestionUiHelper.onUpdateView();
	}

	@Override
	public Bundle onSaveViewState()
	{
		Bundle bundle = super.onSaveViewState();
		// The helper adds its own entries to the parent's bundle before it is saved.
		return dragAndDropTextQuestionUiHelper.onSaveViewState(bundle);
	}

	@Override
	public void onQuestionImageClick(String questionImageUri)
	{
		// Taps on the question image go only to the helper.
		dragAndDropTextQuestionUiHelper.onQuestionImageClick(questionImageUri);
	}

	@Override
	public void onMark(boolean canProcessAnswers) {
		super.onMark(canProcessAnswers);
		// The parent's marking runs first, then the helper applies its marking to the dropped
		// items.
		dragAndDropTextQuestionUiHelper.onMark(canProcessAnswers);
	}
}
