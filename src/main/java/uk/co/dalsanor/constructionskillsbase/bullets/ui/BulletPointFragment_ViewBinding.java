/*
 * Binds the fragment's bullets_container GridLayout into its bulletsContainer field, failing when
 * that view is missing, and clears the field again on unbind.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.ui;

import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class BulletPointFragment_ViewBinding implements Unbinder {
  public BulletPointFragment target;

  public BulletPointFragment_ViewBinding(BulletPointFragment target, View source) {
    this.target = target;

    target.bulletsContainer = Utils.findRequiredViewAsType(source, R.id.bullets_container, "field 'bulletsContainer'", GridLayout.class);
  }

  @Override
  public void unbind() {
    BulletPointFragment target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bulletsContainer = null;
  }
}
