/*
 * Wraps another ListAdapter so that a draggable list can show three kinds of rows: answer rows
 * whose views come from the wrapped adapter, spacing rows, and numbered drop-target rows. An
 * observer registered on the wrapped adapter forwards its changes to this adapter's own observers.
 * notifyDataSetChanged works the other way, also refreshing the wrapped adapter when it is a
 * BaseAdapter. fullItemsList, an inherited list that starts empty, maps an answer string back to
 * its position in the wrapped adapter.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddroptext;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.dragawarelistview.SimpleDraggableAdapter;

public class DragAndDropTextAnswersAdapter extends SimpleDraggableAdapter<String> implements WrapperListAdapter {

    public ListAdapter adapter;

    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // This calls the superclass method rather than this class's override, so a change
            // coming from the wrapped adapter is not sent back to it and the two cannot notify
            // each other in a loop.
            DragAndDropTextAnswersAdapter.super.notifyDataSetChanged();
        }
    };


    public DragAndDropTextAnswersAdapter(int answerCount, ListAdapter adapter) {
        super(answerCount);
        this.adapter = adapter;
        // The wrapped adapter must not be null, because the observer is registered on it straight
        // away.
        adapter.registerDataSetObserver(dataSetObserver);
        this.fullItemsList = new ArrayList<>();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        // 1 is an answer, 2 is spacing, anything else is a drop target
        if (viewType == 1) {
            String answer = getItem(position);
            // The wrapped position is found by value, so two equal answer strings both resolve to
            // the first one's position.
            int index = fullItemsList.indexOf(answer);

            Timber.v("getView: wrappedAnswerPos: %d", index);

            // Get the real view from the wrapped adapter
            convertView = adapter.getView(index, convertView, parent);

            // Disable touches to the wrapped view
            convertView.setOnTouchListener(null);

            // Set the tag so we can find this position again later
            convertView.setTag(R.id.list_item_position, position);
        } else if (viewType == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_and_drop_spacing, parent, false);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_and_drop_target, parent, false);
                // Only a newly inflated target view is flagged with transient state; a recycled
                // one keeps the flag it already had.
                convertView.setHasTransientState(true);
            }

            // Calculate the answer number to show in the TextView
            int currentDropAreaStart = getCurrentDropAreaStart();
            // With all required drop areas shown, each target is numbered by its offset from the
            // start, e.g. start 3 at position 5 gives 2, shown as 3rd; otherwise the single target
            // shows the start value itself.
            int answerNumber = isShowingAllRequiredDropAreas() ? (position - currentDropAreaStart) : currentDropAreaStart;

            // Decide how to say the answer number
            String answerNumberString;
            if (answerNumber == 0) {
                answerNumberString = "1st";
            } else if (answerNumber == 1) {
                answerNumberString = "2nd";
            } else if (answerNumber == 2) {
                answerNumberString = "3rd";
            } else {
                // Numbers from 3 up add one and a "th" suffix, e.g. 3 becomes "4th".
                answerNumberString = String.format(Locale.US, "%sth", answerNumber + 1);
            }

            // Show the answer number
            TextView text = convertView.findViewById(android.R.id.text1);
            text.setText("Drag your " + answerNumberString + " answer here");
        }

        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void setWrappedAdapter(ListAdapter adapter) {
        ListAdapter oldAdapter = this.adapter;

        // Observers move only when the adapter actually changes, since registering the same
        // observer twice on one adapter makes its observable throw; the old adapter must not be
        // null.
        if (oldAdapter != adapter) {
            oldAdapter.unregisterDataSetObserver(dataSetObserver);
            adapter.registerDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
