/*
 * Binds and unbinds the three view fields of HelpVideoFragment. The constructor looks each view up
 * by id in the inflated view and fails if a view is missing or has the wrong type, and unbind
 * clears all three.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class HelpVideoFragment_ViewBinding implements Unbinder {
  public HelpVideoFragment target;

  public HelpVideoFragment_ViewBinding(HelpVideoFragment target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.help_video, "field 'videoView'", VideoView.class);
    target.helpTitle = Utils.findRequiredViewAsType(source, R.id.help_title, "field 'helpTitle'", TextView.class);
    target.helpText = Utils.findRequiredViewAsType(source, R.id.help_content, "field 'helpText'", TextView.class);
  }

  @Override
  public void unbind() {
    HelpVideoFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.helpTitle = null;
    target.helpText = null;
  }
}
