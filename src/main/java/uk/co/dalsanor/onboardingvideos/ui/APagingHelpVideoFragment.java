/*
 * Full-screen dialog hosting a ViewPager of help pages, with a Next button that is hidden on the
 * last page. Subclasses call registerFullscreenDialogDelegate before onCreate, and registerPager
 * and registerNextButton before onActivityCreated. The adapter starts videos on page selection,
 * while this class's own onPageSelected only updates the button.
 */
package uk.co.dalsanor.onboardingvideos.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Abstract implementation of an ExoMedia video viewing fragment
 * with paging support to scroll through many pages of indicated
 * content (images or video)
 */

@SuppressWarnings("DefaultFileTemplate")
public abstract class APagingHelpVideoFragment extends AppCompatDialogFragment implements ViewPager.OnPageChangeListener {

    public AHelpVideoVideoPagerAdapter adapter;
    public ViewPager pager;
    public View btn_next;
    public FullscreenDialogDelegate fullscreenDialogDelegate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fails early because both onCreate and onCreateDialog use the delegate.
        if (fullscreenDialogDelegate == null) {
            throw new IllegalStateException("Register the fullscreen dialog delegate first using registerFullscreenDialogDelegate() before super.onCreate()!");
        }
        super.onCreate(savedInstanceState);
        fullscreenDialogDelegate.applyFullscreenStyle(this);
    }


    public void registerFullscreenDialogDelegate(FullscreenDialogDelegate delegate) {
        fullscreenDialogDelegate = delegate;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the two listeners that PagingVideoHelper.prepareAdapter added, so page changes
        // no longer reach this fragment or the adapter after the view is gone.
        pager.removeOnPageChangeListener(adapter);
        pager.removeOnPageChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh pager fires no page change for page 0, so the adapter is told directly; this
        // step is skipped when restoring saved state.
        if (savedInstanceState == null) {
            // Kick off the initial video manually, as the page doesn't
            // change. The pager MUST have been already created
            pager.post(new Runnable() {
                @Override
                public void run() {
                    adapter.onPageSelected(0);
                }
            });
        }

        // Match the Next button to the starting page, whether fresh or restored.
        pager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(pager.getCurrentItem());
            }
        });
    }


    public void registerPager(ViewPager pager) {
        this.pager = pager;
    }


    public void registerNextButton(Button btnNext) {
        btn_next = btnNext;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        fullscreenDialogDelegate.setupFullscreenDialog(this, dialog);
        return dialog;
    }


    @Override
    public void onPageSelected(int position) {
        // Hides Next on the last page or any later index, e.g. with 3 pages position 2 makes it
        // INVISIBLE, which keeps its layout space.
        if (position >= adapter.getCount() - 1) {
            btn_next.setVisibility(View.INVISIBLE);
        } else btn_next.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // Currently does nothing
    }
}
