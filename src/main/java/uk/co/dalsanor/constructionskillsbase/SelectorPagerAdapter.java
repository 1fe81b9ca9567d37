/*
 * Supplies a ViewPager with a long run of selector pages that repeat the same five image-and-label
 * slots, so the user can page a long way in either direction. Each page is a new
 * SelectorItemFragment whose arguments come from its position modulo the slot count. Each page
 * that is created or destroyed is reported to the attached SelectorViewPager, which uses those
 * objects to fade and scale pages while scrolling. For this reason setViewPager must be called
 * before the pager builds any page.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/**
 * Simple {@link FragmentStatePagerAdapter} subclass that semi-infinite adapts
 * {@link SelectorItemFragment}s to display images
 */
public class SelectorPagerAdapter extends FragmentStatePagerAdapter
{
    public enum SelectorType
    {
        /**
         * Listed in the same order as the drawables in IMAGES.
         */
        USEFUL_INFO, KNOWLEDGE_QUESTION, PROGRESS_REPORTS, SETTING_OUT, USER_DETAILS;
    }

    /**
     * Labels come from a string array indexed by the same slot, so that array needs at least as
     * many entries as this one.
     */
    public static final int[] IMAGES = new int[]
    { R.drawable.nav_info, R.drawable.knowledge,
            R.drawable.progress, R.drawable.setting_out,
            R.drawable.user
    };

    // The maximum number of pages we can page through
    public static final int FULL_SIZE = IMAGES.length * 1000;

    // The starting page of the ViewPager
    public static final int FULL_MIDDLE = FULL_SIZE / 2;

    // The position of the initial Selectable
    public static final int SELECTOR_START_KNOWLEDGE_QU = FULL_MIDDLE;
    /**
     * With five images, FULL_SIZE is 5000 and FULL_MIDDLE is 2500, so this is 2499; 2499 % 5 gives
     * slot 4, and the next two pages give slots 0 and 1.
     */
    public static final int SELECTOR_START_USEFUL_INFO = SELECTOR_START_KNOWLEDGE_QU - 1;

    public FragmentManager mFragMgr;
    public Context mContext;

    public String[] selectorTexts;
    public OnPageClickedListener mOnPageClickListener;
    public SelectorViewPager mViewPager;

    /*
     * Each page takes a third of the pager width
     */
    @Override
    public float getPageWidth(int position)
    {
        // Three pages fit across the pager at once.
        return(0.333333333f);
    }

    public int getStart(){
        return SELECTOR_START_USEFUL_INFO;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The object is registered under its position so SelectorViewPager can find its view while
        // scrolling; destroyItem removes it again.
        Object obj = super.instantiateItem(container, position);

        mViewPager.setObjectForPosition(obj, position);

        return (obj);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);

        mViewPager.removeObjectForPosition(position);
    }

    public SelectorPagerAdapter(Context cont, FragmentManager fragMgr)
    {
        super(fragMgr);
        mFragMgr = fragMgr;
        mContext = cont;

        selectorTexts = cont.getResources().getStringArray(R.array.selectors_text);
    }

    @Override
    public int getCount()
    {
        return (FULL_SIZE);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = new SelectorItemFragment();

        Bundle arguments = new Bundle();

        int[] images = IMAGES;
        String[] selectorTexts = this.selectorTexts;

        // Wraps the position onto a slot, e.g. 2502 % 5 = 2, while the "index" argument keeps the
        // unwrapped position.
        int curMappedPos = (position + 0) % images.length;

        arguments.putInt("image_resource_id", images[curMappedPos]);
        arguments.putString("text", selectorTexts[curMappedPos]);
        arguments.putInt("index", position);

        fragment.setArguments(arguments);
        return fragment;
    }

    public void setOnPageClickListener(OnPageClickedListener listener)
    {
        mOnPageClickListener = listener;
    }

    public void setViewPager(SelectorViewPager viewPager)
    {
        mViewPager = viewPager;
    }
}
