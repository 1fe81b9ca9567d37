/*
 * Builds the registration request URL from the device identifier, product strings from resources,
 * the candidate details stored by RegistrationActivity, OS details and screen size. The candidate
 * details are read back from preferences, so they must be saved before this is called. Only the
 * free-text values (names, email, learner type, language) are percent-encoded. The date parts,
 * product strings, OS values and screen size are added as they are.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.util.AppUtils;
import uk.co.dalsanor.imagitechlibrary.Utils;

/**
 * Abstract with only a static method, so it is used as a holder and never instantiated.
 */
public abstract class RegistrationUtils {
    ////////////////////////// REGISTRATION ////////////////////////////////

    public static String getRegistrationUrl(final Activity activity, final String leanerType) {
        // Settings.Secure.ANDROID_ID is sent as the user identifier, so no account is needed to
        // tie a registration to a device.
        final String userID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final Resources resources = activity.getResources();
        final String productName = resources.getString(R.string.reg_product_name);
        final String productVersionName = resources.getString(R.string.reg_product_version_name);
        final String productCode = resources.getString(R.string.reg_product_code);
        final String productVersion = AppUtils.getVersionName();

        final String firstName = CITBPreferenceUtils.getForename(activity);
        final String surName = CITBPreferenceUtils.getSurname(activity);
        final String email = CITBPreferenceUtils.getEmail(activity);
        final String language = CITBPreferenceUtils.getVoiceOverLanguage(activity);
        // Test date parts are the stored ints, sent in the same form the date picker listener
        // saved them, month included.
        final int testDay = CITBPreferenceUtils.getTestDay(activity);
        final int testMonth = CITBPreferenceUtils.getTestMonth(activity);
        final int testYear = CITBPreferenceUtils.getTestYear(activity);
        final String testDate = Integer.toString(testDay);
        final String testMonthStr = Integer.toString(testMonth);
        final String testYearStr = Integer.toString(testYear);

        // Title is always sent as an empty parameter.
        final String title = "";

        final String OS = AppUtils.getOsName();
        final String OSVersion = AppUtils.getOsVersion();

        final WindowManager wm = activity.getWindowManager();
        // Screen size in pixels for the current display, sent as two separate parameters.
        final Point size = Utils.getScreenSize(wm.getDefaultDisplay(), new Point());
        final int screenSizeX = size.x;
        final int screenSizeY = size.y;

        final String x_str = Integer.toString(screenSizeX);
        final String y_str = Integer.toString(screenSizeY);

        // user-entered values are encoded so they cannot break or add query parameters
        return "https://www.registration.example/app/Registration/register.aspx?"
                + "UserGUID=" + userID
                + "&ProductName=" + productName
                + "&ProductVersionName=" + productVersionName
                + "&ProductCode=" + productCode
                + "&ProductVersion=" + productVersion
                + "&Title=" + title
                + "&FirstName=" + Uri.encode(firstName)
                + "&Surname=" + Uri.encode(surName)
                + "&Email=" + Uri.encode(email)
                + "&LearnerType=" + Uri.encode(leanerType)
                + "&TestDateDay=" + testDate
                + "&TestDateMonth=" + testMonthStr
                + "&TestDateYear=" + testYearStr
                + "&Language=" + Uri.encode(language)
                + "&OS=" + OS
                + "&OSVersion=" + OSVersion
                + "&ScreenSizeX=" + x_str
                + "&ScreenSizeY=" + y_str;
    }
}
