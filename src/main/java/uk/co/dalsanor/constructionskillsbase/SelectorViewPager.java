/*
 * Pager that records the page objects its adapter creates, keyed by position, and uses them during
 * scrolling to fade and scale the pages in view. An internal listener is installed as the pager's
 * own page-change listener. A caller's listener is stored inside it and gets each event after the
 * internal handling. Touch handling catches any exception from the base pager and reports the
 * event as not handled. The adapter's instantiateItem and destroyItem fill and empty the position
 * map, and findViewFromObject turns a position back into a child view.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/**
 * Custom {@link ViewPager} subclass
 */
public class SelectorViewPager extends ViewPager
{
    /**
     * Maps a position to the page object the adapter gave for it; while it is empty the scroll
     * effects are skipped.
     */
    public HashMap<Integer, Object> mObjs;
    public SelectorOnPageChangedListener mInternalPageChangeListener;

    /**
     * Both constructors create the map and install the internal listener, so each instance starts
     * in the same state.
     */
    public SelectorViewPager(Context context)
    {
        super(context);

        mObjs = new LinkedHashMap<Integer, Object>();

        init();
    }

    public SelectorViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mObjs = new LinkedHashMap<Integer, Object>();

        init();
    }

    public final void init()
    {
        mInternalPageChangeListener = new SelectorOnPageChangedListener();
        // This goes to the base class directly because this class's setOnPageChangeListener only
        // stores an external listener; calling it here would make the internal listener forward to
        // itself.
        super.setOnPageChangeListener(mInternalPageChangeListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Any exception from the base handler is caught, and the event is treated as not
        // intercepted.
        try
        {
            return(super.onInterceptTouchEvent(event));
        }
        catch (Exception e)
        {
        }

        return(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // As above, a failure in the base handler counts as an unhandled touch.
        try
        {
            return(super.onTouchEvent(event));
        }
        catch (Exception e)
        {
        }

        return(false);
    }

    public void setObjectForPosition(Object obj, int position)
    {
        mObjs.put(Integer.valueOf(position), obj);
    }

    public void removeObjectForPosition(int position)
    {
        mObjs.remove(Integer.valueOf(position));
    }

    /**
     * Returns null when no object is registered for the position, when the adapter is not a
     * FragmentStatePagerAdapter, or when no current child matches; each child is checked in turn
     * with the adapter's isViewFromObject.
     */
    public final View findViewFromObject(int position)
    {
        Object o = mObjs.get(Integer.valueOf(position));
        if (o == null)
        {
            return (null);
        }

        FragmentStatePagerAdapter mPagerAdapter;

        try
        {
            mPagerAdapter = (FragmentStatePagerAdapter) getAdapter();
        }
        catch (Exception e)
        {
            return (null);
        }

        View v;
        for (int i = 0; i < getChildCount(); ++i)
        {
            v = getChildAt(i);
            if (mPagerAdapter.isViewFromObject(v, o))
            {
                return (v);
            }
        }

        return (null);
    }

    /**
     * A caller cannot replace the internal listener; the caller's listener is stored as the
     * external one and called after the internal work.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        mInternalPageChangeListener.setExternalOnPageChangeListener(listener);
    }

    /**
     * Returns the internal listener, not the one a caller set.
     */
    public OnPageChangeListener getOnPageChangeListener()
    {
        return (mInternalPageChangeListener);
    }

    /**
     * Does its own work for each event, then forwards the event to the external listener if one is
     * set.
     */
    public final class SelectorOnPageChangedListener extends SimpleOnPageChangeListener {
        public OnPageChangeListener mExternalOnPageChangeListener;

        public int mCurrentItem = 0;

        @Override
        public void onPageScrollStateChanged(int state)
        {
            super.onPageScrollStateChanged(state);

            if (mExternalOnPageChangeListener != null)
            {
                mExternalOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels)
        {
            super.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);

            // With pages a third of the width, positions position to position + 3 cover the three
            // pages in view plus the one sliding in from the right.
            if(mObjs != null && !mObjs.isEmpty())
            {
                // Scale and fade the visible items according to the scroll offset
                View v, v1, v2, v3;
                // Find the four visible objects
                v = findViewFromObject(position);

                v1 = findViewFromObject(position + 1);

                v2 = findViewFromObject(position + 2);

                v3 = findViewFromObject(position + 3);

                if (v != null)
                {
                    View imageView = v.findViewById(R.id.selector_image);

                    // Leftmost position: 0.5 opacity, 0.75 scale
                    v.setAlpha(0.5f);
                    imageView.setScaleX(0.75f);
                    imageView.setScaleY(0.75f);
                }

                if (v1 != null)
                {
                    View imageView = v1.findViewById(R.id.selector_image);

                    // 0.95 scale at rest, shrinking to 0.75 as it scrolls away
                    float scale =
                            (1 - positionOffset) * 0.2f + 0.75f;

                    // Full opacity at rest, fading to 0.5 as it scrolls away
                    float alpha =
                            (1 - positionOffset) * 0.5f + 0.5f;

                    // Alpha applies to the whole page and scale only to its image; e.g. at offset
                    // 0.5 this gives scale 0.85 and alpha 0.75, the same as v2 at that moment.
                    v1.setAlpha(alpha);
                    imageView.setScaleX(scale);
                    imageView.setScaleY(scale);
                }

                if (v2 != null)
                {
                    View imageView = v2.findViewById(R.id.selector_image);

                    // 0.75 scale at rest, growing to 0.95 as it scrolls in
                    float scale =
                            positionOffset * 0.2f + 0.75f;

                    // 0.5 opacity at rest, reaching full opacity as it scrolls in
                    float alpha =
                            positionOffset * 0.5f + 0.5f;

                    // Mirrors v1: at offset 0 this page is at 0.75 scale and 0.5 alpha, and at
                    // offset 1 it reaches 0.95 and full opacity, taking v1's place.
                    v2.setAlpha(alpha);
                    imageView.setScaleX(scale);
                    imageView.setScaleY(scale);
                }

                if (v3 != null)
                {
                    View imageView = v3.findViewById(R.id.selector_image);

                    // Rightmost position: 0.5 opacity, 0.75 scale
                    v3.setAlpha(0.5f);
                    imageView.setScaleX(0.75f);
                    imageView.setScaleY(0.75f);
                }
            }

            // The external listener is called after the effects, with the arguments unchanged.
            if(mExternalOnPageChangeListener != null)
            {
                mExternalOnPageChangeListener.onPageScrolled(position,
                        positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            super.onPageSelected(position);

            // Kept as the last selected position and logged.
            mCurrentItem = position;

            Timber.d("current item: " + mCurrentItem);

            if(mExternalOnPageChangeListener != null)
            {
                mExternalOnPageChangeListener.onPageSelected(position);
            }
        }

        /**
         * This will be used by the SelectorViewPager to notify users of changes
         * - hence the {@link OnPageChangeListener} type.
         */
        public void setExternalOnPageChangeListener(OnPageChangeListener listener)
        {
            mExternalOnPageChangeListener = listener;
        }
    }
}
