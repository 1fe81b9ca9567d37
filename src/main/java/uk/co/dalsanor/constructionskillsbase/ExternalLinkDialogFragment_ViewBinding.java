/*
 * Connects the dialog's checkbox, OK and Cancel views to ExternalLinkDialogFragment's handler
 * methods and later disconnects them. The constructor finds each view in the inflated layout,
 * keeps it in a field and attaches a listener that forwards to the target. unbind clears the
 * target and every listener and view reference, and throws if called a second time.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class ExternalLinkDialogFragment_ViewBinding implements Unbinder {
    public ExternalLinkDialogFragment target;

    public View view7f0900d4;
    public View view7f0900a9;
    public View view7f090093;

    public ExternalLinkDialogFragment_ViewBinding(final ExternalLinkDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from the layout; the string names the
        // handler for its error message.
        view = Utils.findRequiredView(source, R.id.cbx_external_link_always_allow, "method 'onAllowAlways'");
        view7f0900d4 = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onAllowAlways(p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onOK'");
        view7f0900a9 = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs onOK
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOK(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancel'");
        view7f090093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancel(p0);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        ((CompoundButton) view7f0900d4).setOnCheckedChangeListener(null);
        view7f0900d4 = null;
        view7f0900a9.setOnClickListener(null);
        view7f0900a9 = null;
        view7f090093.setOnClickListener(null);
        view7f090093 = null;
    }
}
