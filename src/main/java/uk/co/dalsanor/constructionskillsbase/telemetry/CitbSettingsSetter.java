/*
 * Stores the in-app tracking consent for the telemetry library as one boolean under
 * "in_app_tracking" in the app's shared preferences. Consent counts as set once the key exists,
 * whether its value is true or false. Before that, isInAppTrackingEnabled reports false.
 */
package uk.co.dalsanor.constructionskillsbase.telemetry;

import android.content.Context;

import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;
import uk.co.dalsanor.telemetry.core.SettingsSetter;

public class CitbSettingsSetter extends SettingsSetter {
	public Context context;

	public CitbSettingsSetter(Context context) {
		this.context = context;
	}

	@Override
	public void setInAppTrackingEnabled(boolean inAppTrackingEnabled) {
		// apply updates the in-memory value at once and writes to disk in the background, so an
		// immediate read already returns the new value.
		PreferenceUtils.getSharedPreference(context)
				.edit()
				.putBoolean("in_app_tracking", inAppTrackingEnabled)
				.apply();
	}

	@Override
	public boolean isInAppTrackingEnabled() {
		return PreferenceUtils.getSharedPreference(context)
				.getBoolean("in_app_tracking", false);
	}

	@Override
	public boolean hasSetInAppTrackingConsent() {
		// This checks whether the key exists, not its value, so a stored decline still counts as
		// consent having been set.
		return PreferenceUtils.getSharedPreference(context)
				.contains("in_app_tracking");
	}
}
