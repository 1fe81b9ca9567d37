/*
 * Checks the setting-out page of the main menu. Its buttons add a MenuVideoFragment tagged "video"
 * that streams the Welsh or the English-subtitled file from VIDEOS, and back removes it and hides
 * the overlay. The script button opens CITBWebActivity on a bundled HTML asset, and offline the
 * video button shows a toast instead. Full screen locks landscape until the orientation listener
 * reports the device turned. The video helper idles the main looper before looking up the
 * fragment, since fragment transactions commit there.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.menu.MenuVideoFragment;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;

/** The setting-out video in the candidate's language or English subtitled, and its script. */
@RunWith(RobolectricTestRunner.class)
public class SettingOutVideoTest {

    /**
     * Folder every expected video URL starts with; the file name adds the language in brackets.
     */
    private static final String VIDEOS = "http://videos.example/media/Videos/OPERATIVES/SettingOut/";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        TestSupport.registerCandidate(app);
        PreferenceUtils.getSharedPreference(app).edit().putString("voice_over_language", "Welsh").commit();
        // Onboarding videos are turned off so none is shown over the page under test.
        CITBPreferenceUtils.setShouldShowOnboardingVideos(app, false);
    }

    @Test
    public void videoPlaysInMyLanguageOrEnglishSubtitledBackClosesItAndTheScriptOpens() {
        MainActivity activity = openSettingOutPage().get();

        activity.findViewById(R.id.setting_out_button).performClick();
        // With Welsh stored, the file is "SettingOut(Welsh).mp4" under VIDEOS.
        assertEquals(VIDEOS + "SettingOut(Welsh).mp4", video(activity).uriString);
        // Beyond the URL, the player must actually request the file.
        assertTrue(TestSupport.idleUntil(() -> !StandInServer.requests("SettingOut(Welsh).mp4").isEmpty()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_video_overlay).getVisibility());

        activity.onBackPressed();
        // Idles so the fragment's removal commits before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("video"));
        assertEquals(View.GONE, activity.findViewById(R.id.menu_video_overlay).getVisibility());

        activity.findViewById(R.id.setting_out_subtitled_button).performClick();
        assertEquals(VIDEOS + "SettingOut(English-Subtitled).mp4", video(activity).uriString);
        activity.onBackPressed();

        activity.findViewById(R.id.setting_out_script_button).performClick();
        Intent script = shadowOf(activity).getNextStartedActivity();
        assertEquals(CITBWebActivity.class.getName(), script.getComponent().getClassName());
        assertEquals("file:///android_asset/docs/setting_out_script.html", script.getStringExtra("url"));
    }

    @Test
    public void offlineTheVideoButtonShowsTheMessageInstead() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device is made offline before the page opens, with a null active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = openSettingOutPage().get();

        activity.findViewById(R.id.setting_out_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The video needs an internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("video"));
    }

    @Test
    public void fullScreenLocksLandscapeUntilTheDeviceIsTurnedThenFollowsTheUser() {
        ActivityController<MainActivity> controller = openSettingOutPage();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.setting_out_button).performClick();
        MenuVideoFragment video = video(activity);

        video.btn_fullscreen.performClick();
        // Full screen requests sensor landscape, so either landscape side is allowed but not
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // The forced rotation pauses and resumes the screen; then the device reports landscape.
        controller.pause().resume();
        // A 90-degree reading is landscape. Once it arrives, the lock is expected to give way to
        // the user's rotation setting.
        video.orientationListener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    /** The main menu on its fourth content page, "Setting out". */
    private ActivityController<MainActivity> openSettingOutPage() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("starting_position", 2502);
        // The starting-position extra picks the page. Idling lets the menu's pages attach before
        // their buttons are looked up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static MenuVideoFragment video(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MenuVideoFragment) activity.getSupportFragmentManager().findFragmentByTag("video");
    }
}
