/*
 * Drives the registration screen, splash screen and main menu under Robolectric, then checks what
 * ends up in the shared preferences, in the app's TelemetryManager and in the register.aspx
 * requests StandInServer records. The helpers fill fields and click buttons, idling the main
 * looper after each step so posted work and dialogs exist before they are looked up. Online sends
 * happen later, so tests wait on them with TestSupport.idleUntil; a condition that never holds
 * lets pending work run before a test asserts that nothing was sent.
 */
package uk.co.citb.map.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import standin.StandInServer;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.App;
import uk.co.dalsanor.constructionskillsbase.MainActivity;
import uk.co.dalsanor.constructionskillsbase.RegistrationActivity;
import uk.co.dalsanor.constructionskillsbase.SplashActivity;
import uk.co.dalsanor.constructionskillsbase.TestSupport;
import uk.co.dalsanor.constructionskillsbase.VariantConfig;
import uk.co.dalsanor.imagitechlibrary.DatePickerFragment;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;

/** Register a candidate (with the online registration and its retry) and edit my details. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Next year, so 15 January of it always lies after today, whatever day the tests run.
     */
    private static final int TEST_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Drops requests recorded by earlier tests, so the counts and emptiness checks see only
        // this test's sends.
        StandInServer.clear();
        prefs = PreferenceUtils.getSharedPreference(context);
    }

    /** The registration screen as SplashActivity.gotoNext opens it, with the form filled in. */
    private RegistrationActivity fillForm(String forename, String email, int candidatePosition) {
        // Built through VariantConfig so the test opens whichever registration activity class the
        // build is set to use.
        RegistrationActivity activity = Robolectric.buildActivity(VariantConfig.getRegistrationActivityClass(),
                new Intent().setClass(context, VariantConfig.getRegistrationActivityClass())).setup().get();
        ((EditText) activity.findViewById(R.id.forename_input)).setText(forename);
        ((EditText) activity.findViewById(R.id.surname_input)).setText("O'Neil-Smith");
        ((EditText) activity.findViewById(R.id.email_input)).setText(email);
        ((Spinner) activity.findViewById(R.id.test_type_spinner)).setSelection(candidatePosition);
        ((Spinner) activity.findViewById(R.id.language_spinner)).setSelection(2);
        activity.findViewById(R.id.button_date_test).performClick();
        // The date button shows a DatePickerFragment tagged date_test; it exists only once the
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        pickTestDate(activity);
        // Start validates the form: a valid one leads to the telemetric consent dialog, an invalid
        // one to an alert listing the errors, as the tests below check.
        activity.findViewById(R.id.button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks 15 January of next year in the open test-date dialog. */
    private static void pickTestDate(RegistrationActivity activity) {
        // Reaches into the fragment's datePickerDialog field, so the picker must already be shown.
        DatePickerDialog picker = ((DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("date_test")).datePickerDialog;
        // Month 0 is January, since the platform counts months from zero.
        picker.updateDate(TEST_YEAR, 0, 15);
        // Pressing the positive button hands the date to the activity the way a user's choice
        // would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerConsent(RegistrationActivity activity, int buttonId) {
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("telemetric_consent");
        assertNotNull("the consent dialog follows a valid form", consent);
        // requireView throws if the dialog has no view yet, which the idle at the end of fillForm
        // prevents.
        consent.requireView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validFormWithConsentStoresDetailsSendsTheRegistrationAndOpensTheMenu() {
        // Position 1 of the test type spinner is the category sent below as Managerial and
        // professional, and the address is valid, so the consent dialog appears.
        RegistrationActivity activity = fillForm("Zoë", "zoe@example.com", 1);
        answerConsent(activity, R.id.button_accept);

        assertTrue(prefs.getBoolean("registered_offline", false));
        // The refused-consent test expects the same mask for the same position, so the mask does
        // not depend on consent.
        assertEquals(15, prefs.getInt("subset_mask", -1));
        assertEquals("Welsh", prefs.getString("voice_over_language", null));
        assertEquals("Zoë", prefs.getString("forename", null));
        assertEquals(TEST_YEAR, prefs.getInt("test_year", 0));
        assertEquals(0, prefs.getInt("test_month", -1));
        assertEquals(15, prefs.getInt("test_day", 0));
        // Compared with DatePickerFragment.getFormattedDate, so the check follows that method's
        // format.
        assertEquals(DatePickerFragment.getFormattedDate(TEST_YEAR, 0, 15, null),
                ((Button) activity.findViewById(R.id.button_date_test)).getText().toString());
        assertTrue(((App) context).telemetryManager.isInAppTrackingEnabled());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The registration screen finishes itself after starting MainActivity.
        assertTrue(activity.isFinishing());

        // registered_online turns true only after the send has gone, so waiting on it puts the
        // request checks after the send.
        assertTrue(TestSupport.idleUntil(() -> prefs.getBoolean("registered_online", false)));
        List<StandInServer.Request> sent = StandInServer.requests("register.aspx");
        assertEquals(1, sent.size());
        assertEquals("Zoë", sent.get(0).params.get("FirstName"));
        assertEquals("O'Neil-Smith", sent.get(0).params.get("Surname"));
        assertEquals("zoe@example.com", sent.get(0).params.get("Email"));
        assertEquals("Managerial and professional", sent.get(0).params.get("LearnerType"));
        assertEquals("Welsh", sent.get(0).params.get("Language"));
        assertEquals("15", sent.get(0).params.get("TestDateDay"));
        // The month goes out zero-based, so January is sent as 0.
        assertEquals("0", sent.get(0).params.get("TestDateMonth"));
    }

    @Test
    public void aTestDatePickedAfterTheScreenTurnsIsStored() {
        ActivityController<? extends RegistrationActivity> controller = Robolectric.buildActivity(VariantConfig.getRegistrationActivityClass(),
                new Intent().setClass(context, VariantConfig.getRegistrationActivityClass())).setup();
        controller.get().findViewById(R.id.button_date_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rebuilds the activity as a configuration change does while the date picker is open; the
        // picker found afterwards is the restored fragment, and its date must still reach the new
        // activity.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RegistrationActivity activity = controller.get();
        pickTestDate(activity);

        // Nothing here presses start, so picking the date alone stores it.
        assertEquals(15, prefs.getInt("test_day", 0));
        assertEquals(DatePickerFragment.getFormattedDate(TEST_YEAR, 0, 15, null),
                ((Button) activity.findViewById(R.id.button_date_test)).getText().toString());
    }

    @Test
    public void refusedConsentStoresTheDetailsAndSendsNothing() {
        // An empty email is accepted, since leaving the address out counts as valid.
        RegistrationActivity activity = fillForm("Jane", "", 1);
        answerConsent(activity, R.id.button_decline);

        assertTrue(prefs.getBoolean("registered_offline", false));
        assertEquals("Jane", prefs.getString("forename", null));
        assertEquals(15, prefs.getInt("subset_mask", -1));
        assertFalse(((App) context).telemetryManager.isInAppTrackingEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Gives any send a chance to happen before checking that none did.
        TestSupport.idleUntil(() -> false);
        assertTrue(StandInServer.requests("register.aspx").isEmpty());
        assertFalse(prefs.getBoolean("registered_online", false));
    }

    @Test
    public void formErrorsShowTheirMessagesAndStoreNothing() {
        // A forename with @ and an email with no domain are both invalid, and position 0 of the
        // test type spinner counts as no category; the surname and the language are valid.
        RegistrationActivity activity = fillForm("J@ne", "jane@", 0);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("telemetric_consent"));
        // All the errors are gathered into one alert message, so each check looks for its own part
        // of it.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Please enter a valid forename or none at all"));
        assertFalse(message, message.contains("surname"));
        assertTrue(message, message.contains("Please enter a valid email or none at all"));
        assertTrue(message, message.contains("Please select your test category"));
        assertFalse(message, message.contains("voice-over language"));
        // contains tests whether the key exists at all, so no default value can hide a stored one.
        assertFalse(prefs.contains("registered_offline"));
        assertFalse(prefs.contains("forename"));
        assertFalse(prefs.contains("subset_mask"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashCompletesAnOfflineOnlyRegistrationOnce() {
        // Registers offline only, leaving registered_online unset, so the splash screen has an
        // online registration left to complete; tracking is switched on because the
        // refused-consent test shows nothing is sent without it.
        TestSupport.registerCandidate(context);
        prefs.edit().putString("forename", "Sam").commit();
        ((App) context).telemetryManager.setInAppTrackingEnabled(true);
        // The launcher intent opens SplashActivity as an app start would.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        assertTrue(TestSupport.idleUntil(() -> prefs.getBoolean("registered_online", false)));
        assertEquals("Sam", StandInServer.requests("register.aspx").get(0).params.get("FirstName"));
        first.pause().stop().destroy();

        StandInServer.clear();
        // The second launch finds registered_online already set and sends nothing.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        TestSupport.idleUntil(() -> false);
        assertTrue(StandInServer.requests("register.aspx").isEmpty());
    }

    /** The fifth menu page, one tap left of where the menu opens. */
    private static View userDetailsPage(MainActivity main) {
        // One move left lands on index 4, so the menu opens at index 5.
        main.selectorMoveLeft();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, main.mContentPager.getCurrentItem());
        // Looks through the activity's fragments for the user details page by its type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapUserDetailsFragment) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no user details page");
    }

    @Test
    public void editingDetailsOnTheUserDetailsPageStoresThemAndResendsTheRegistration() {
        TestSupport.registerCandidate(context);
        ((App) context).telemetryManager.setInAppTrackingEnabled(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().setClass(context, VariantConfig.getMainActivityClass())).setup();
        View page = userDetailsPage(controller.get());

        ((EditText) page.findViewById(R.id.forename_input)).setText("Alex");
        ((EditText) page.findViewById(R.id.email_input)).setText("alex@");
        // Text is stored as it is typed: the valid forename at once, the invalid email not at all.
        assertEquals("Alex", prefs.getString("forename", null));
        assertNull("an invalid email is not stored", prefs.getString("email", null));
        ((EditText) page.findViewById(R.id.email_input)).setText("alex@example.com");
        ((Spinner) page.findViewById(R.id.language_spinner)).setSelection(2);
        // The spinner's selection callback is posted, so the looper must run before the language
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alex@example.com", prefs.getString("email", null));
        assertEquals("Welsh", prefs.getString("voice_over_language", null));
        assertEquals(15, prefs.getInt("subset_mask", -1));

        // Stopping the activity is what leads to the send checked below.
        controller.pause().stop();
        assertTrue(TestSupport.idleUntil(() -> !StandInServer.requests("register.aspx").isEmpty()));
        StandInServer.Request sent = StandInServer.requests("register.aspx").get(0);
        assertEquals("Alex", sent.params.get("FirstName"));
        assertEquals("Welsh", sent.params.get("Language"));

        // What was sent is the new baseline, so going back to the first details is sent too.
        StandInServer.clear();
        controller.start().resume();
        ((EditText) page.findViewById(R.id.forename_input)).setText("");
        ((Spinner) page.findViewById(R.id.language_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        assertTrue(TestSupport.idleUntil(() -> !StandInServer.requests("register.aspx").isEmpty()));
        assertEquals("English", StandInServer.requests("register.aspx").get(0).params.get("Language"));
    }

    @Test
    public void switchingTrackingOffOnTheUserDetailsPageStopsSending() {
        TestSupport.registerCandidate(context);
        ((App) context).telemetryManager.setInAppTrackingEnabled(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().setClass(context, VariantConfig.getMainActivityClass())).setup();
        View page = userDetailsPage(controller.get());
        Switch tracking = page.findViewById(R.id.in_app_tracking_toggle);
        // The switch shows the consent set through the manager above, and a click changes the
        // manager's consent at once, before any stop.
        assertTrue(tracking.isChecked());
        tracking.performClick();
        assertFalse(((App) context).telemetryManager.isInAppTrackingEnabled());
        ((Switch) page.findViewById(R.id.save_book_page_toggle)).performClick();
        // The default given here is true, so false shows that the click stored the setting.
        assertFalse(prefs.getBoolean("save_book_page", true));
        ((EditText) page.findViewById(R.id.forename_input)).setText("Alex");

        controller.pause().stop();
        TestSupport.idleUntil(() -> false);
        // The forename is still stored while tracking is off; only the send is held back.
        assertEquals("Alex", prefs.getString("forename", null));
        assertTrue(StandInServer.requests("register.aspx").isEmpty());
    }
}
