package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class CategoriesListOnSwipeTouchListener extends SimpleListOnSwipeTouchListener
{

    public final ListView mListView;
    public final CategoriesAdapter mAdapter;

    public CategoriesListOnSwipeTouchListener(Context context, ListView listView, CategoriesAdapter adapter)
    {
        super(context, listView);
        mListView = listView;
        mAdapter = adapter;
    }

    /**
     * Called when user touches down over an item in the list.
     */
    @Override
    public void onItemTouchDown(ListView swipeListView, View view, int position)
    {
        // Touches on disabled rows leave mDownPosition at its previous value.
        boolean isDisabled = !swipeListView.getAdapter().isEnabled(position);
        if(!isDisabled)
        {
            // The row at touch-down is what a later swipe acts on.
            mDownPosition = swipeListView.getPositionForView(view);
            mDownChecked = mListView.isItemChecked(mDownPosition);
        }
    }

    /**
     * Called when user performs a right swipe gesture.
     */
    @Override
    public void onSwipeRight()
    {
        // A right swipe shows the info for the row touched down on, and a left swipe hides it.
        // mDownPosition is used as given, with no header offset.
        mAdapter.setShowInfoAtPosition(mDownPosition, true);
    }

    /**
     * Called when user performs a left swipe gesture.
     */
    @Override
    public void onSwipeLeft()
    {
        mAdapter.setShowInfoAtPosition(mDownPosition, false);
    }
}
