package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import timber.log.Timber;

import uk.co.dalsanor.imagitechlibrary.SimpleOnSwipeTouchListener;

/**
 * List-aware swipe listener. On each touch-down it finds which visible row is under the finger and
 * reports it before the swipe detector in the superclass sees the event.
 */
public abstract class SimpleListOnSwipeTouchListener extends SimpleOnSwipeTouchListener {
    public boolean mDownChecked ;

    public int mDownPosition = 0;
    public ListView swipeListView = null;
    public Rect tempRect = new Rect();

    /**
     * Constructor to create a new OnSwipeTouchListener for a {@link ListView} item
     * @param context The application {@code Context}
     * @param view The {@link View} that the listener is registering with
     */
    public SimpleListOnSwipeTouchListener(Context context, ListView view) {
        super(view);
        swipeListView = view;

        setRestrictY(true);
        TypedArray a = context.obtainStyledAttributes(new int[]{
                android.R.attr.listPreferredItemHeight
        });
        // Uses the theme's list row height as the minimum vertical distance, or 40 px if the
        // attribute is missing.
        float minYFromStyle = a.getDimensionPixelSize(0, 40);
        a.recycle();
        Timber.d("minY from listPrefferedItemHeight style: " + minYFromStyle);
        setMinY(minYFromStyle);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event){
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownChecked = false;
            int childCount = swipeListView.getChildCount();
            int [] listViewCoords = new int[2];
            swipeListView.getLocationOnScreen(listViewCoords);
            // Raw coordinates are screen-based but getHitRect returns the child's bounds relative
            // to the list. Subtracting the list's on-screen origin puts both in the same space:
            // raw y 500 with the list at 200 gives y 300.
            int x = (int) event.getRawX() - listViewCoords[0];
            int y = (int) event.getRawY() - listViewCoords[1];

            for (int i = 0; i < childCount; i++) {
                View child = swipeListView.getChildAt(i);

                child.getHitRect(tempRect);
                // Child index counts only visible rows. Adding the first visible position gives
                // the adapter position: first visible 10, i 2 gives 12.
                int position = swipeListView.getFirstVisiblePosition() + i;

                if (tempRect.contains(x, y)) {
                    onItemTouchDown(swipeListView, child, position);
                }
            }
        }

        // Every event, including the down, still reaches the swipe detector.
        return super.onTouch(view, event);
    }


    /**
     * Called when an item has been touched. Placeholder for override
     * @param listView The {@link ListView} which has had the item touched
     * @param itemView The view on which the touch was received
     * @param position The position of the item within the listview
     */
    public abstract void onItemTouchDown(ListView listView, View itemView, int position);


}
