package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of the main menu. A touch in the selector's band that no child takes, for example beside a
 * selector narrower than the screen, is passed on to the selector pager, so it can be tapped or
 * swiped there too.
 */
public class PagerLayout extends FrameLayout {

    public SelectorViewPager mPager;
    public final Rect mPagerRect = new Rect();
    public boolean mForwarding;

    public PagerLayout(Context context) {
        super(context);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPager(SelectorViewPager pager) {
        mPager = pager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPager == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The gesture is passed on only if it starts level with the pager.
            mPager.getDrawingRect(mPagerRect);
            offsetDescendantRectToMyCoords(mPager, mPagerRect);
            mForwarding = ev.getY() >= mPagerRect.top && ev.getY() < mPagerRect.bottom;
        }
        if (!mForwarding) {
            return super.onTouchEvent(ev);
        }
        // Into the pager's coordinates: a touch left of the pager has a negative x.
        ev.offsetLocation(-mPagerRect.left, -mPagerRect.top);
        return mPager.dispatchTouchEvent(ev);
    }
}
