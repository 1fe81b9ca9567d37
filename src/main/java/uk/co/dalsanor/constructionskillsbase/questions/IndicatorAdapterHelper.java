/*
 * Gives each list row an indicator animator, then animates the indicator in on the selected row
 * and out on the rest. An adapter calls prepareView while binding each row, which attaches a
 * ViewHolder once per row view under one tag and records the row's position under another. animate
 * later walks the visible rows of the list and uses both tags.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.animation.Animator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class IndicatorAdapterHelper {

    public BaseAdapter adapter;
    public int indicatorId;

    public IndicatorAdapterHelper(BaseAdapter adapter, int indicatorId) {
        this.adapter = adapter;
        this.indicatorId = indicatorId;
    }

    /**
     * The holder, and with it the listener, is created only the first time a row view is seen, and
     * recycled views keep it. The position tag is rewritten on every call, since a recycled view
     * can show a different position.
     */
    public void prepareView(View view, int position, Animator.AnimatorListener listener) {
        if (getViewHolder(view) == null) {
            View indicatorView = view.findViewById(indicatorId);
            view.setTag(R.id.indicator_adapter_helper, new ViewHolder(indicatorView, view, listener));
        }

        view.setTag(R.id.viewed_answer_position, position);
    }

    public static class ViewHolder {

        public final SingleIndicatorAnimatorHelper singleIndicatorAnimatorHelper;
        public View view;

        public ViewHolder(View indicatorView, View parentView, Animator.AnimatorListener listener) {
            singleIndicatorAnimatorHelper = new SingleIndicatorAnimatorHelper(indicatorView, parentView, listener);
            this.view = indicatorView;
        }

        public void animateIn() {
            singleIndicatorAnimatorHelper.animateIn();
        }

        public void animateOut() {
            singleIndicatorAnimatorHelper.animateOut();
        }
    }

    /**
     * Null for views that prepareView has not handled.
     */
    public ViewHolder getViewHolder(View view) {
        Object holder = view.getTag(R.id.indicator_adapter_helper);
        return holder instanceof ViewHolder ? (ViewHolder) holder : null;
    }

    /**
     * Visible rows run from the first visible position across childCount children: first visible 5
     * with 4 children covers positions 5 to 8. Each animation is posted to its row, and the row's
     * position is read from the tag when the post runs. Only the selected row of a focused list
     * animates in; a selectedPosition of -1 animates all rows out.
     */
    public void animate(final int selectedPosition, AbsListView answerList, boolean focused) {
        // Check you can get the views.
        final int firstPosition = answerList.getFirstVisiblePosition();
        int lastPosition = firstPosition + answerList.getChildCount() - 1;

        for (int position = firstPosition; position <= lastPosition; position++) {
            View view = getVisibleViewByPosition(position, answerList);
            if (view == null) {
                break;
            }

            final ViewHolder holder = getViewHolder(view);
            if (holder == null) {
                continue;
            }

            final View itemView = view;
            itemView.post(() -> {
                int itemViewPos = (Integer) itemView.getTag(R.id.viewed_answer_position);
                Timber.v("animate: itemViewPos: %d", itemViewPos);
                if (selectedPosition != -1 && itemViewPos == selectedPosition && focused) {
                    holder.animateIn();
                } else {
                    holder.animateOut();
                }
            });
        }
    }

    /**
     * Maps an adapter position to a child index by subtracting the first visible position:
     * position 7 with first visible 5 gives child 2. Positions off screen give null.
     */
    public View getVisibleViewByPosition(int position, AbsListView listView) {
        final int firstPosition = listView.getFirstVisiblePosition();
        final int lastPosition = firstPosition + listView.getChildCount() - 1;

        return (position < firstPosition || position > lastPosition ) ? null : listView.getChildAt(position - firstPosition);
    }
}
