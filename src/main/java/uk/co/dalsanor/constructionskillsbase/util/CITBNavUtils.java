/*
 * Sends an activity up to the main screen by building an explicit intent for MainActivity and
 * handing it to NavUtils.navigateUpTo.
 */
package uk.co.dalsanor.constructionskillsbase.util;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NavUtils;

import uk.co.dalsanor.constructionskillsbase.MainActivity;

public class CITBNavUtils {
	public static void navigateToHome(Activity thisActivity) {
		Intent upIntent = new Intent(thisActivity, MainActivity.class);
		NavUtils.navigateUpTo(thisActivity, upIntent);
	}
}
