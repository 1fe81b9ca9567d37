package uk.co.dalsanor.constructionskillsbase.questions;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import timber.log.Timber;

/**
 * Keeps track of where a touch started on the screen to allow detection of swipes while still allowing click events
 * to pass through if no swipe is detected.
 */
public abstract class QuestionSwipeOnGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final float mSwipeMinDistanceX;
    public final float mSwipeMinDistanceY;
    public final int mSwipeMinVelocity;
    public boolean swipeToMarkEnabled = false;
    private boolean mSwipeHandled = false;

    public QuestionSwipeOnGestureListener(boolean swipeToMarkEnabled, View answerContainer) {
        super();
        this.swipeToMarkEnabled = swipeToMarkEnabled;
        // Threshold is a quarter of the container's measured width, e.g. 800 px gives 200 px.
        // Before the container is measured this is 0, so any horizontal movement passes.
        mSwipeMinDistanceX = answerContainer.getMeasuredWidth() / 4.0F;
        ViewConfiguration vc = ViewConfiguration.get(answerContainer.getContext());
        mSwipeMinDistanceY = vc.getScaledPagingTouchSlop();
        mSwipeMinVelocity = vc.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mSwipeHandled = false;
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // With swipe-to-mark off, scrolling falls back to the default handling.
        if(!swipeToMarkEnabled){
            return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
        }
        if (downEvent == null || moveEvent == null) {
            // GestureDetector isn't always accurately detecting events. We deal with this gracefully.
            return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
        }

        try {
            float diffAbsX = moveEvent.getX() - downEvent.getX();
            float diffAbsY = moveEvent.getY() - downEvent.getY();
            // A swipe needs horizontal travel beyond a quarter width while vertical travel stays
            // within the paging touch slop.
            if (Math.abs(diffAbsX) > mSwipeMinDistanceX && Math.abs(diffAbsY) < mSwipeMinDistanceY) {
                // Only swiping left is supported.
                boolean diffWasNegative = diffAbsX <= 0;
                if (diffWasNegative && !mSwipeHandled) {
                    mSwipeHandled = true;
                    onSwipeLeft();
                }
                return diffWasNegative;
            }
        } catch (Exception exception) {
            Timber.w(exception, "Problem detecting swipe");
        }
        return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
    }

    /**
     * Callback for a valid, left swipe.
     */
    public abstract void onSwipeLeft();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (e1 == null || e2 == null) {
            // GestureDetector isn't always accurately detecting events. We deal with this gracefully.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        try {
            float diffAbsX = e2.getX() - e1.getX();
            float diffAbsY = e2.getY() - e1.getY();
            if (Math.abs(diffAbsX) > mSwipeMinDistanceX && Math.abs(velocityX) > mSwipeMinVelocity) {

                // Either a short vertical travel or a slow vertical velocity is enough to treat
                // the fling as horizontal.
                if (Math.abs(diffAbsY) < mSwipeMinDistanceY || Math.abs(velocityY) < mSwipeMinVelocity) {

                    if (diffAbsX > 0) {
                        // Do nothing when someone tries to swipe back (right).
                    } else if (!mSwipeHandled) {
                        mSwipeHandled = true;
                        onSwipeLeft();
                    }
                    // Right flings are consumed here too, though they trigger no callback.
                    result = true;
                } else {
                    // Motion was too vertical.
                }
            } else {
                // Motion was too short or too slow.
                result = super.onFling(e1, e2, velocityX, velocityY);
            }
        } catch (Exception exception) {
            // Any failure is logged and the fling is reported as not handled.
            Timber.e(exception, "Problem detecting scroll");
        }

        return result;
    }
}
