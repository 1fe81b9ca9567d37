/*
 * Decides which screen orientation an activity requests. Phones follow the user's rotation only
 * when the helper was built with respondToUserChanges set, and are locked to portrait otherwise;
 * other devices follow the user. forceOrientationLock instead pins landscape or portrait, letting
 * the sensor flip only within that orientation.
 */
package uk.co.dalsanor.constructionskillsbase.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationHelper {
	/**
	 * When false, {@link #isRespondingToUserChanges()} reports false and phones are locked to portrait.
	 */
	public final boolean respondToUserChanges;

	public OrientationHelper(boolean respondToUserChanges) {
		this.respondToUserChanges = respondToUserChanges;
	}

	public void resetOrientationLock(Activity activity, boolean isPhone) {
		if (activity == null) {
			return;
		}
		final int maybeLockedOrientation = isPhone ? getDefaultOrientation(ActivityInfo.SCREEN_ORIENTATION_USER) : ActivityInfo.SCREEN_ORIENTATION_USER;
		activity.setRequestedOrientation(maybeLockedOrientation);
	}

	/**
	 * Example: with respondToUserChanges false, any argument yields SCREEN_ORIENTATION_PORTRAIT.
	 */
	public final int getDefaultOrientation(int orientationIfFollowingUser) {
		return isRespondingToUserChanges() ? orientationIfFollowingUser : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public boolean isRespondingToUserChanges() {
		return respondToUserChanges;
	}

	public void forceOrientationLock(Activity activity, boolean isLandscape) {
		activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
}
