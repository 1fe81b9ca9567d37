/*
 * Checks the launch path through SplashActivity. Unlicensed, it shows the "no license" dialog and
 * starts nothing, yet the question database gets filled. With onLicenced and gotoNext it goes to
 * registration, or to the main menu once a candidate is registered. The test-date badge counts
 * days from today. Another test swaps App's telemetry manager for one with a recording API beside
 * FirebaseApi, to check that events pass only while in-app tracking is enabled.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.citb.map.base.MapRegistrationActivity;
import uk.co.dalsanor.constructionskillsbase.telemetry.CitbSettingsSetter;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;
import uk.co.dalsanor.telemetry.api.firebase.FirebaseApi;
import uk.co.dalsanor.telemetry.core.TelemetryApi;
import uk.co.dalsanor.telemetry.core.TelemetryManager;

/** The start from the launcher, behind the licence check, and what the app sets up there. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void dropDatabaseHelper() {
        // Each test starts from a reset database instance, so the table check below sees this
        // run's fill.
        CITBDatasetDatabaseFromPackage.resetInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherShowsSplashThenTheUnlicensedDialog() {
        SplashActivity splash = startSplashAndWaitForTheLicenceAnswer();
        // Ten seconds of posted work runs, so any delayed navigation would have started; none
        // must.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        // The questions table has rows even though the app is unlicensed.
        assertTrue(DatabaseUtils.queryNumEntries(
                CITBDatasetDatabaseFromPackage.getInstance(splash).getReadableDatabase(), "questions") > 0);
    }

    @Test
    public void licencedSplashGoesToRegistrationUntilTheCandidateIsRegistered() {
        SplashActivity splash = startSplashAndWaitForTheLicenceAnswer();
        // A granted licence is simulated by calling onLicenced and gotoNext by hand.
        splash.onLicenced();
        splash.gotoNext();
        assertEquals(MapRegistrationActivity.class.getName(),
                Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Once a candidate is registered, a fresh splash must go to the main menu instead.
        TestSupport.registerCandidate(splash);
        splash = startSplashAndWaitForTheLicenceAnswer();
        splash.onLicenced();
        splash.gotoNext();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testDateBadgeCountsDaysAheadTodayAndPast() {
        SplashActivity splash = startSplashAndWaitForTheLicenceAnswer();
        // Uses the real current date, which the badge is expected to count against too.
        LocalDate today = LocalDate.now();
        assertEquals("3 days until your test", badgeAfterLicence(splash, today.plusDays(3)));
        assertEquals("Your test is today", badgeAfterLicence(splash, today));
        assertEquals("3 days since your test", badgeAfterLicence(splash, today.minusDays(3)));
        // The month is stored 0-based, as the date picker gives it: January is 0.
        LocalDate january = LocalDate.of(today.getYear() + 1, 1, 20);
        // A January 20 in next year checks the 0-based month across a year boundary. The expected
        // count is computed from today with ChronoUnit.
        assertEquals(ChronoUnit.DAYS.between(today, january) + " days until your test",
                badgeAfterLicence(splash, january));
    }

    @Test
    public void eventsReachFirebaseApiOnlyWithTrackingConsent() {
        App app = (App) RuntimeEnvironment.getApplication();
        List<String> recorded = new ArrayList<>();
        // The manager App builds, with a recorder beside FirebaseApi that sees what FirebaseApi is given.
        app.telemetryManager = new TelemetryManager(app, new CitbSettingsSetter(app),
                Arrays.asList(new FirebaseApi(), new TelemetryApi() {
                    @Override
                    public void onEnable(Application application) {
                        recorded.add("on");
                    }

                    @Override
                    public void onDisable(Application application) {
                        recorded.add("off");
                    }

                    @Override
                    public void logEvent(Application application, String name, Bundle data) {
                        recorded.add(name);
                    }
                }));
        // Logged before consent is given: it must reach neither API.
        TelemetryHelperKt.logRegistrationEvent(app, "email");
        app.telemetryManager.setInAppTrackingEnabled(true);
        TelemetryHelperKt.logRegistrationEvent(app, "email");
        app.telemetryManager.setInAppTrackingEnabled(false);
        TelemetryHelperKt.logRegistrationEvent(app, "email");
        // "off" is recorded before consent is first given. Enabling adds "on", only the middle
        // event arrives as registration_email, and disabling adds the last "off".
        assertEquals(Arrays.asList("off", "on", "registration_email", "off"), recorded);
        // A new settings setter reads the stored choice, so the disabled state was persisted.
        assertFalse(new CitbSettingsSetter(app).isInAppTrackingEnabled());
    }

    private static SplashActivity startSplashAndWaitForTheLicenceAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertTrue(TestSupport.idleUntil(() -> splash.getSupportFragmentManager().findFragmentByTag("no license") != null));
        return splash;
    }

    private static String badgeAfterLicence(SplashActivity splash, LocalDate testDate) {
        PreferenceUtils.getSharedPreference(splash).edit()
                .putInt("test_year", testDate.getYear())
                .putInt("test_month", testDate.getMonthValue() - 1)
                .putInt("test_day", testDate.getDayOfMonth())
                .commit();
        // onLicenced refreshes the badge from the stored date. The helper returns null when the
        // badge is hidden.
        splash.onLicenced();
        TextView badge = splash.findViewById(R.id.test_date_indicator);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }
}
