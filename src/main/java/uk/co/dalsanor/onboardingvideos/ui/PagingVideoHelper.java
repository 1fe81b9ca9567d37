/*
 * Wires a ViewPager to its help video adapter and its page indicator.
 */
package uk.co.dalsanor.onboardingvideos.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Helper for preparing and configuring the adapter and indicator for the paging
 */

public class PagingVideoHelper {

    /**
     * The adapter is also added as a listener so it can start each selected page's video;
     * APagingHelpVideoFragment removes both listeners in onDestroyView.
     */
    public void prepareAdapter(ViewPager pager, AHelpVideoVideoPagerAdapter adapter, ViewPager.OnPageChangeListener listener) {
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);
        pager.addOnPageChangeListener(listener);
    }


    /**
     * With one page or none, the indicator is hidden with GONE.
     */
    public void prepareIndicator(CirclePageIndicator indicator, AHelpVideoVideoPagerAdapter adapter, ViewPager pager) {
        if (adapter.getCount() > 1) {
            indicator.setViewPager(pager);
        } else indicator.setVisibility(View.GONE);
    }
}
