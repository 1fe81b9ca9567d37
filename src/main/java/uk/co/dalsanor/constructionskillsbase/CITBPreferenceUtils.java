/*
 * Stores and reads the app's per-user settings as typed key-value pairs in the preferences
 * returned by the inherited getSharedPreference helper. Each setting is a setter and getter pair
 * bound to one string key: every setter writes through an editor with apply(), and every getter
 * supplies its own default for when the key was never written. Most values are single strings,
 * ints or booleans, but the two list settings are stored differently: categories as a string set
 * and styles as one comma-joined string. The key strings in each pair must match exactly, because
 * a mismatched key just returns the getter's default.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.dalsanor.imagitechlibrary.GeneralUtils;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;

public class CITBPreferenceUtils extends PreferenceUtils
{
    /**
     * EMAIL_DEF and STYLES_SELECTED_DEF are null, so their getters return null rather than an
     * empty value when nothing was stored, unlike forename and surname, which fall back to "".
     */
    public static final String EMAIL_DEF = null;
    /**
     * The voice-over default is the name() of LanguageTypeImpl.DEFAULT, so it has the same form as
     * a value saved from that enum's constant name.
     */
    public static final String VOICE_OVER_LANGUAGE_DEF = LanguageTypeImpl.DEFAULT.name();
    public static final String CATEGORIES_SELECTED_DEF = null;
    public static final String STYLES_SELECTED_DEF = null;

    public static void setForename(Context context, String forename)
    {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after sees the new value.
        getSharedPreference(context).edit().putString("forename", forename).apply();
    }

    public static String getForename(Context context)
    {
        // Returns "" rather than null when no forename was saved, so callers can concatenate it
        // without a null check.
        return getSharedPreference(context).getString("forename", "");
    }

    public static void setSurname(Context context, String surname)
    {
        getSharedPreference(context).edit().putString("surname", surname).apply();
    }

    public static String getSurname(Context context)
    {
        return getSharedPreference(context).getString("surname", "");
    }

    public static void setEmail(Context context, String email)
    {
        getSharedPreference(context).edit().putString("email", email).apply();
    }

    public static String getEmail(Context context)
    {
        // Because EMAIL_DEF is null, an unset email comes back as null, and callers must check for
        // it.
        return getSharedPreference(context).getString("email", EMAIL_DEF);
    }

    public static void setVoiceOverLanguage(Context context, String language)
    {
        getSharedPreference(context).edit().putString("voice_over_language", language).apply();
    }

    public static String getVoiceOverLanguage(Context context)
    {
        return getSharedPreference(context).getString("voice_over_language", VOICE_OVER_LANGUAGE_DEF);
    }

    /**
     * Day, month and year are stored as three separate ints and read back independently; each
     * getter returns 0 when its own key was never written.
     */
    public static void setTestDay(Context context, int day)
    {
        getSharedPreference(context).edit().putInt("test_day", day).apply();
    }

    public static int getTestDay(Context context)
    {
        return getSharedPreference(context).getInt("test_day", 0);
    }

    public static void setTestMonth(Context context, int month)
    {
        getSharedPreference(context).edit().putInt("test_month", month).apply();
    }

    public static int getTestMonth(Context context)
    {
        return getSharedPreference(context).getInt("test_month", 0);
    }

    public static void setTestYear(Context context, int year)
    {
        getSharedPreference(context).edit().putInt("test_year", year).apply();
    }

    public static int getTestYear(Context context)
    {
        return getSharedPreference(context).getInt("test_year", 0);
    }

    public static void setRegisteredOnline(Context context, boolean registeredOnline)
    {
        getSharedPreference(context).edit().putBoolean("registered_online", registeredOnline).apply();
    }

    public static boolean isRegisteredOnline(Context context)
    {
        // Online and offline registration are separate booleans, so both can be true or both false
        // at the same time; each defaults to false.
        return getSharedPreference(context).getBoolean("registered_online", false);
    }

    public static void setRegisteredOffline(Context context, boolean registeredOffline)
    {
        getSharedPreference(context).edit().putBoolean("registered_offline", registeredOffline).apply();
    }

    public static boolean isRegisteredOffline(Context context)
    {
        return getSharedPreference(context).getBoolean("registered_offline", false);
    }

    public static boolean getPracticeKnowledgeTestFirstRun(Context context)
    {
        // First-run flags default to true, so an install that never wrote the key counts as a
        // first run until the setter stores false.
        return getSharedPreference(context).getBoolean("practice_test_first_run", true);
    }

    public static void setPracticeKnowledgeTestFirstRun(Context context, boolean firstRunDone)
    {
        // Writes the same key the getter reads, so passing false is what makes
        // getPracticeKnowledgeTestFirstRun report the first run as over.
        getSharedPreference(context).edit().putBoolean("practice_test_first_run", firstRunDone).apply();
    }

    public static boolean getNeverShowRating(Context context)
    {
        return getSharedPreference(context).getBoolean("never_show_rating", false);
    }

    public static int getLastSessionShownRating(Context context)
    {
        // Holds a session count; it is 0 when no session has been recorded here.
        return getSharedPreference(context).getInt("last_session_shown_rating", 0);
    }

    public static void setLastSessionShownRating(Context context, int totalSessions)
    {
        getSharedPreference(context).edit().putInt("last_session_shown_rating", totalSessions).apply();

    }

    public static void setNeverShowRating(Context context, boolean showRating)
    {
        getSharedPreference(context).edit().putBoolean("never_show_rating", showRating).apply();
    }

    public static boolean getDragAndDropTextFirstRun(Context context)
    {
        return getSharedPreference(context).getBoolean("drag_and_drop_first_run", true);
    }

    public static void setDragAndDropTextFirstRun(Context context, boolean dragAndDropFirstRun)
    {
        getSharedPreference(context).edit().putBoolean("drag_and_drop_first_run", dragAndDropFirstRun).apply();
    }

    public static boolean getDragAndDropImageFirstRun(Context context)
    {
        return getSharedPreference(context).getBoolean("drag_and_drop_image_first_run", true);
    }

    public static void setDragAndDropImageFirstRun(Context context, boolean firstRunDone)
    {
        getSharedPreference(context).edit().putBoolean("drag_and_drop_image_first_run", firstRunDone).apply();
    }

    public static boolean getHotAreaFirstRun(Context context)
    {
        return getSharedPreference(context).getBoolean("hot_area_first_run", true);
    }

    public static void setHotAreaFirstRun(Context context, boolean firstRunDone)
    {
        getSharedPreference(context).edit().putBoolean("hot_area_first_run", firstRunDone).apply();
    }

    public static boolean getHotSpotFirstRun(Context context)
    {
        return getSharedPreference(context).getBoolean("hot_spot_first_run", true);
    }

    public static void setHotSpotFirstRun(Context context, boolean firstRunDone)
    {
        getSharedPreference(context).edit().putBoolean("hot_spot_first_run", firstRunDone).apply();
    }

    public static void setCategoriesSelected(Context context, List<String> categories)
    {
        // Saved as a string set, so order is lost and duplicates collapse: ["B","A","B"] comes
        // back from the getter as two entries, A and B, in whatever order the set yields. A null
        // list throws from the HashSet constructor.
        getSharedPreference(context).edit().putStringSet("categories_selected", new HashSet<>(categories)).apply();
    }

    public static List<String> getCategoriesSelected(Context context)
    {
        SharedPreferences pref = getSharedPreference(context);
        try
        {
            // The null default separates "never saved" from an empty selection, which comes back
            // as an empty list.
            Set<String> categories = pref.getStringSet("categories_selected", null);
            // Copying into a new ArrayList gives the caller a modifiable list that is separate
            // from the set the preferences returned.
            return categories != null ? new ArrayList<>(categories) : null;
        } catch (ClassCastException cce)
        {
            // The stored value is not a string set
            return null;
        }
    }

    public static void setStylesSelected(Context context, List<String> categories)
    {
        SharedPreferences pref = getSharedPreference(context);
        // Joins the entries into one string with a comma between each pair, so ["x","y","z"]
        // becomes "x,y,z".
        StringBuilder sb = new StringBuilder();

        int i = 0;
        for (String category : categories)
        {
            sb.append(category);
            // The counter i tracks the position so that no comma follows the last entry; an empty
            // list produces "", and a one-item list produces just that item.
            if (i < categories.size() - 1)
            {
                sb.append(',');
            }
            i++;
        }
        // Unlike categories, styles keep their order because they are saved as a single string.
        pref.edit().putString("styles_selected", sb.toString()).apply();
    }

    public static List<String> getStylesSelected(Context context)
    {
        String value = getSharedPreference(context).getString("styles_selected", STYLES_SELECTED_DEF);
        // This is null only when nothing was ever saved; an empty selection was stored as "" and
        // is still passed to convertStringToList.
        if (value != null)
        {
            return GeneralUtils.convertStringToList(value);
        } else
        {
            return null;
        }
    }

    public static void setLastCategoryQuestionCountSelected(Context context, int questionContSelected)
    {
        // Categories and styles keep separate question counts under two keys; this key is the one
        // getQuestionCountSelected reads.
        getSharedPreference(context).edit().putInt("categories_question_count_selected", questionContSelected).apply();
    }

    public static void setLastStylesQuestionCountSelected(Context context, int questionContSelected)
    {
        getSharedPreference(context).edit().putInt("types_question_count_selected", questionContSelected).apply();
    }

    public static int getQuestionCountSelected(Context context)
    {
        // Defaults to 20 when no count was saved; getLastStylesQuestionCountSelected uses the same
        // default for its own key.
        return getSharedPreference(context).getInt("categories_question_count_selected", 20);
    }

    public static int getLastStylesQuestionCountSelected(Context context)
    {
        return getSharedPreference(context).getInt("types_question_count_selected", 20);
    }

    public static boolean getAutoAudio(Context context)
    {
        return getSharedPreference(context).getBoolean("auto_audio", false);
    }

    public static void setAutoAudio(Context context, boolean autoAudioEnabled)
    {
        getSharedPreference(context).edit().putBoolean("auto_audio", autoAudioEnabled).apply();
    }

    public static boolean getGestureFirstAudio(Context context)
    {
        return getSharedPreference(context).getBoolean("gesture_first_audio", false);
    }

    public static void setGestureFirstAudio(Context context, boolean gestureFirstAudio)
    {
        getSharedPreference(context).edit().putBoolean("gesture_first_audio", gestureFirstAudio).apply();
    }

    public static boolean getShouldShowOnboardingVideos(Context context)
    {
        return getSharedPreference(context).getBoolean("should_show_onboarding_videos", true);
    }

    public static void setShouldShowOnboardingVideos(Context context, boolean shouldShowOnboardingVideos)
    {
        getSharedPreference(context).edit().putBoolean("should_show_onboarding_videos", shouldShowOnboardingVideos).apply();
    }

    public static boolean getGestureFirstFlag(Context context)
    {
        return getSharedPreference(context).getBoolean("gesture_first_flag", false);
    }

    public static void setGestureFirstFlag(Context context, boolean gestureFirstFlag)
    {
        getSharedPreference(context).edit().putBoolean("gesture_first_flag", gestureFirstFlag).apply();
    }

    public static void setAlwaysAllowExternalLink(Context context, boolean alwaysAllowExternalLink)
    {
        getSharedPreference(context).edit().putBoolean("always_allow_external_link", alwaysAllowExternalLink).apply();
    }

    public static boolean getAlwaysAllowExternalLink(Context context)
    {
        // Read by the web activity's link handler: when true, every non-mailto link loads in the
        // web view without the external-link dialog.
        return getSharedPreference(context).getBoolean("always_allow_external_link", false);
    }

    /**
     * The soft out-of-date flag and the hard do-not-show flag are independent booleans, and both
     * default to false.
     */
    public static void setSeenOutOfDateSoft(Context context, boolean seenOutOfDateSoft)
    {
        getSharedPreference(context).edit().putBoolean("seen_out_of_date_soft", seenOutOfDateSoft).apply();
    }

    public static boolean getSeenOutOfDateSoft(Context context)
    {
        return getSharedPreference(context).getBoolean("seen_out_of_date_soft", false);
    }

    public static void setDoNoShowOutOfDateHard(Context context, boolean doNotShowOutOfDateHard)
    {
        getSharedPreference(context).edit().putBoolean("do_not_show_out_of_date_hard", doNotShowOutOfDateHard).apply();
    }

    public static boolean getDoNoShowOutOfDateHard(Context context)
    {
        return getSharedPreference(context).getBoolean("do_not_show_out_of_date_hard", false);
    }

    public static boolean getSaveBookPage(Context context)
    {
        // Defaults to true, so saving the book page stays on until it is turned off.
        return getSharedPreference(context).getBoolean("save_book_page", true);
    }

    public static void setSaveBookPage(Context context, boolean enabled)
    {
        getSharedPreference(context).edit().putBoolean("save_book_page", enabled).apply();
    }
}
