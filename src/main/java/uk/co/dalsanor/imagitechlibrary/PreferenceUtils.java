/*
 * Reads and writes boolean flags in the app's default shared preferences. FLAG_PARSED_FILES is a
 * combined flag. Reading it ANDs its two component flags, and writing it also writes both
 * components.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * The value stored under this key itself is never read by getFlag, which reads the components
     * instead.
     */
    private static final String FLAG_PARSED_FILES = "THEORYQUESTIONSET_XML_PARSED";

    public static boolean getFlag_ParsedXML(Context context) {
        return PreferenceUtils.getFlag(FLAG_PARSED_FILES, context);
    }

    /**
     * Stores the combined key and both component flags, as setFlag with this name does.
     * getFlag_ParsedXML reads the two component flags.
     */
    public static void setFlag_ParsedXML(Context context, boolean val) {
        final SharedPreferences.Editor edit = PreferenceUtils.getSharedPreference(context).edit();
        edit.putBoolean(FLAG_PARSED_FILES, val);
        edit.putBoolean("QUESTIONS_XML_PARSED", val);
        edit.putBoolean("CASESTUDY_XML_PARSED", val);
        edit.commit();
    }

    public static boolean getFlag(String prefName, Context context) {
        // Example: QUESTIONS true and CASESTUDY false gives false, whatever the combined key
        // holds.
        if (prefName.equals(FLAG_PARSED_FILES)) {
            return getFlag("QUESTIONS_XML_PARSED", context)
                    && getFlag("CASESTUDY_XML_PARSED", context);
        }
        // A key that has never been written reads as false.
        return getSharedPreference(context).getBoolean(prefName, false);

    }

    public static void setFlag(String prefName, Context context, boolean val) {
        // The combined flag also sets each of its component flags
        if (prefName.equals(FLAG_PARSED_FILES)) {
            setFlag("QUESTIONS_XML_PARSED", context, val);
            setFlag("CASESTUDY_XML_PARSED", context, val);
        }
        final SharedPreferences.Editor edit = getSharedPreference(context).edit();
        edit.putBoolean(prefName, val);
        // commit writes synchronously, so the value is saved before the method returns.
        edit.commit();
    }

    public static SharedPreferences getSharedPreference(Context context) {
        // Uses the application context, so any Context from this app reaches the same preferences
        // file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
