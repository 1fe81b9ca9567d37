/*
 * Binds PagingHelpVideoFragment to its inflated view. It looks up the pager, indicator and next
 * button by id, and attaches debounced click listeners that call onNext and onDismissClicked.
 * unbind reverses this by clearing the fields and removing both listeners.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class PagingHelpVideoFragment_ViewBinding implements Unbinder {
  public PagingHelpVideoFragment target;

  /**
   * Kept so that unbind can remove the listener from the same view.
   */
  public View nextButtonView;

  /**
   * The dismiss button has no field on the fragment, so this reference is the only handle for
   * removing its listener.
   */
  public View dismissButtonView;

  public PagingHelpVideoFragment_ViewBinding(final PagingHelpVideoFragment target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.help_pager, "field 'pager'", ViewPager.class);
    target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'pagerIndicator'", CirclePageIndicator.class);
    View view;
    // Looked up as a plain View first, since it serves both as the nextButton field and as the
    // click target for onNext.
    view = Utils.findRequiredView(source, R.id.button_help_next, "field 'nextButton' and method 'onNext'");
    target.nextButton = Utils.castView(view, R.id.button_help_next, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // The debouncing listener ignores clicks that come in quick succession, so a double tap does
    // not move two pages.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dismiss, "method 'onDismissClicked'");
    dismissButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PagingHelpVideoFragment target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.pagerIndicator = null;
    target.nextButton = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    dismissButtonView.setOnClickListener(null);
    dismissButtonView = null;
  }
}
