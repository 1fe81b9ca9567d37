/*
 * Turns horizontal swipes on a view into onSwipeLeft and onSwipeRight calls, which are empty here
 * so subclasses can override them. onTouch passes each event to a gesture detector whose listener
 * checks both scrolls and flings against the distance and velocity thresholds. With restrictY on,
 * a scroll counts only if its vertical travel stays below a limit. A recognised scroll sends a
 * cancel event to the view. A recognised fling asks the parent not to intercept the gesture.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.GestureDetectorCompat;

import timber.log.Timber;

public class SimpleOnSwipeTouchListener implements View.OnTouchListener, OnSwipeTouchListener {
    public final GestureDetectorCompat gestureDetector;
    public float mSwipeMinDistanceX;
    public int mSwipeMinVelocity;
    public float mSwipeMinDistanceY = 0.0F;
    /**
     * When true, swipes must stay nearly horizontal; vertical travel is limited by
     * mSwipeMinDistanceY.
     */
    public boolean mRestrictY = false;
    public View mView;

    public SimpleOnSwipeTouchListener(View view) {
        // Restricting vertical travel is on by default.
        this(view, true);
    }

    public SimpleOnSwipeTouchListener(View view, boolean restrictY) {
        Context ctx = view.getContext();
        mView = view;
        mRestrictY = restrictY;
        final ViewConfiguration vc = ViewConfiguration.get(ctx);
        // Both distance limits start at the system paging touch slop in pixels; the setters below
        // can change them later.
        mSwipeMinDistanceX = vc.getScaledPagingTouchSlop();
        mSwipeMinDistanceY = vc.getScaledPagingTouchSlop();
        mSwipeMinVelocity = vc.getScaledMinimumFlingVelocity();
        gestureDetector = new GestureDetectorCompat(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whether the detector's listener consumed the event.
        return gestureDetector.onTouchEvent(event);
    }

    public void setMinSwipeX(float minSwipeX) {
        this.mSwipeMinDistanceX = minSwipeX;
    }

    public void setRestrictY(boolean restrictY) {
        this.mRestrictY = restrictY;
    }

    public void setMinY(float minY) {
        this.mSwipeMinDistanceY = minY;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Private, so only the enclosing listener creates it.
         */
        private GestureListener() {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first event can be null when the detector never saw the down event, so the check
            // is left to the default handling.
            if (e1 == null || e2 == null) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                // onScroll runs for every move while the finger drags, so the swipe callback can
                // fire several times in one gesture once the threshold is passed. Example: with
                // both limits at 30 px, diffX -40 and diffY 10 calls onSwipeLeft.
                if (Math.abs(diffX) > mSwipeMinDistanceX
                        && (!mRestrictY || Math.abs(diffY) < mSwipeMinDistanceY)) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    // Cancel the view's own handling of the gesture
                    MotionEvent newEvent = MotionEvent.obtain(e2);
                    // The pointer index goes in bits 8 and up and the action in the low byte,
                    // matching MotionEvent's action encoding.
                    newEvent.setAction((e2.getActionIndex() << 8) | MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(newEvent);
                    // The copy came from obtain, so it is given back to the pool once the view has
                    // handled it.
                    newEvent.recycle();
                    return true;
                }
            } catch (Exception e) {
                Timber.w(e, "Problem detecting swipe");
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > mSwipeMinDistanceX
                        && Math.abs(velocityX) > mSwipeMinVelocity) {
                    // A fling is rejected only when both the vertical distance and the vertical
                    // velocity reach their limits. Either one small enough lets it through.
                    if (mRestrictY
                            && !(Math.abs(diffY) < mSwipeMinDistanceY)
                            && !(Math.abs(velocityY) < mSwipeMinVelocity)) {
                        return false;
                    }
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }

                    // Stops an enclosing scrolling parent from taking over the rest of this
                    // gesture.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            } catch (Exception e) {
                Timber.e(e, "Problem detecting scroll");
            }
            // Reached only after an exception; the fling is reported as not handled.
            return false;
        }
    }

}
