/*
 * Fragment pager adapter that also listens for page changes. It keeps a weak reference to each
 * help video fragment it instantiates, so selecting a page calls startVideo on that page's
 * fragment. PagingVideoHelper registers it as both the adapter and a listener.
 */
package uk.co.dalsanor.onboardingvideos.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * PagerAdapter to use with a set of Video help fragments
 */

public abstract class AHelpVideoVideoPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public ArrayList<WeakReference<IHelpVideoFragment>> frags;


    /**
     * getCount is called here during construction, so a subclass's count must not depend on fields
     * set in its own constructor. The null slots mark pages not yet instantiated.
     */
    public AHelpVideoVideoPagerAdapter(FragmentManager fm) {
        super(fm);

        final int count = getCount();
        frags = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            frags.add(null);
        }
    }


    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Object fragment = super.instantiateItem(container, position);

        // Keep a weak reference to help video fragments so they can be started on selection
        if (fragment instanceof IHelpVideoFragment) {
            // Grows the list when a page lies beyond the size set at construction.
            if (position >= frags.size()) {
                frags.add(position, new WeakReference<>((IHelpVideoFragment) fragment));
            } else {
                frags.set(position, new WeakReference<>((IHelpVideoFragment) fragment));
            }
        }

        return fragment;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* Unused listener */ }


    @Override
    public void onPageSelected(int position) {
        // Does nothing if the page has not been instantiated yet or its fragment has been
        // collected.
        final WeakReference<IHelpVideoFragment> currentFragRef = frags.get(position);
        if (currentFragRef != null) {
            final IHelpVideoFragment currentFrag = currentFragRef.get();
            if (currentFrag == null) return;
            currentFrag.startVideo();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) { /* Unused listener */ }
}
