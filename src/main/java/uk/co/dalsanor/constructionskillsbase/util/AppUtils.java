/*
 * Reports device and app identity strings: the Android release and model come from Build, while
 * the OS name and the app version name are fixed literals.
 */
package uk.co.dalsanor.constructionskillsbase.util;

import android.os.Build;

public class AppUtils {
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getOsName() {
		return "Android";
	}


	public static String getVersionName() {
		return "6.5.6";
	}
}
