/*
 * Binds the accept and decline buttons of TelemetricConsentDialogFragment's view to its onResult
 * method, and undoes the binding on unbind. Both buttons route to the same handler, which receives
 * the clicked view to tell them apart. unbind may run only once; a second call throws.
 */
package uk.co.dalsanor.constructionskillsbase.telemetry;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class TelemetricConsentDialogFragment_ViewBinding implements Unbinder {
	public TelemetricConsentDialogFragment target;

	public View buttonAcceptView;
	public View buttonDeclineView;

	public TelemetricConsentDialogFragment_ViewBinding(final TelemetricConsentDialogFragment target, View source) {
		this.target = target;


		View view;
		// findRequiredView throws if the id is missing from source; the description string names
		// the binding in that error.
		view = Utils.findRequiredView(source, R.id.button_accept, "method 'onResult'");
		buttonAcceptView = view;
		// The debouncing listener ignores rapid repeat clicks, so onResult is not run twice for
		// one quick double tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onResult(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_decline, "method 'onResult'");
		buttonDeclineView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onResult(p0);
			}
		});
	}

	@Override
	public void unbind() {
		if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clearing the listeners drops the references they hold to target, along with the stored
		// views.
		buttonAcceptView.setOnClickListener(null);
		this.buttonAcceptView = null;
		buttonDeclineView.setOnClickListener(null);
		this.buttonDeclineView = null;
	}
}
