/*
 * Binds MenuVideoFragment's three view fields by id from a root view and clears them to null again
 * on unbind. The Utils lookups require each view and pass the field name for the error when a view
 * is missing or has the wrong type.
 */
package uk.co.dalsanor.constructionskillsbase.menu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.imagitechlibrary.widget.ToggleImageButton;

public class MenuVideoFragment_ViewBinding implements Unbinder {
  public MenuVideoFragment target;

  @UiThread
  public MenuVideoFragment_ViewBinding(MenuVideoFragment target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", VideoView.class);
    target.btn_fullscreen = Utils.findRequiredViewAsType(source, R.id.button_fullscreen, "field 'btn_fullscreen'", ToggleImageButton.class);
    target.tv_warningMobileBar = Utils.findRequiredView(source, R.id.warning_mobile, "field 'tv_warningMobileBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuVideoFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.btn_fullscreen = null;
    target.tv_warningMobileBar = null;
  }
}
