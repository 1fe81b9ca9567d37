/*
 * Reports whether an activity is finishing or, on API 17 and later, already destroyed.
 */
package uk.co.dalsanor.imagitechlibrary.util;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {

    private ActivityUtils() {}

    public static boolean isNotActive(Activity activity) {
        // isDestroyed exists only from JELLY_BEAN_MR1, so the version check short-circuits before
        // it is called on older devices.
        return activity.isFinishing() ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && activity.isDestroyed();
    }
}
