/*
 * Tests the main menu screen: its selector and content pagers, the navigation drawer, the page
 * buttons, leaving with back, the web viewer with its outside-link check, and the help menu items.
 * startMenu builds MainActivity the way the splash screen opens it and idles the main looper. tap
 * sends a down and an up touch at one x position, then calls animate. animate moves the looper
 * clock in 50 ms steps and calls computeScroll after each. image reads the description of the menu
 * picture's bitmap, and page finds a fragment by class. Several tests first drain the
 * started-activity queue, because the help videos open on a first start.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import de.psdev.licensesdialog.LicensesDialogFragment;
import standin.StandInServer;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.help.ui.HelpVideoActivity;

/** Main menu, drawer, useful information in the web viewer and help dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test opens MainActivity or a screen that follows registration, so a candidate is
        // stored first.
        TestSupport.registerCandidate(context);
    }

    /** MainActivity as SplashActivity.gotoNext opens it, plus any extras. */
    private ActivityController<MainActivity> startMenu(Intent intent) {
        // The target class comes from VariantConfig, so the build variant's own main activity is
        // built; extras the caller put on the intent are kept.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(context, VariantConfig.getMainActivityClass())).setup();
        // Runs work posted during setup before any test reads the pagers or the title.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // A missing fragment fails with its class name instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events share x and y = 10 and the up comes 50 ms after the down, so the selector
        // gets a short tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // lets the selector settle, as it would before a person taps again
        animate(view);
    }

    /** What the menu image shows: Picasso loads it in the background. */
    private static String image(MainActivity main) {
        Drawable shown = main.mImage.getDrawable();
        // The description of the shadowed bitmap is matched against resource names such as
        // drawable/menu_progress. A picture that is not yet a BitmapDrawable reads as "", so the
        // callers wait with idleUntil.
        return shown instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) shown).getBitmap()).getDescription() : "";
    }

    /** Runs the frames of a slide (the host draws nothing, so nothing else asks for them). */
    private static void animate(View view) {
        // Twenty 50 ms steps move the clock on by one second in all. computeScroll after each step
        // lets the scroller move the view.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.computeScroll();
        }
    }

    /** The document a *_url string points at is in the assets and links outside the app. */
    private void assertDocument(String url) throws Exception {
        // The URL must point into the assets; stripping the prefix gives the path that
        // getAssets().open takes.
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = context.getAssets().open(url.substring("file:///android_asset/".length()));
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            assertTrue(url, scanner.next().contains("href=\"https://"));
        }
    }

    @Test
    public void menuOpensOnTheAskedPageAndTheSelectorMovesContentTitleAndImage() {
        // The selector pager counts in large positions. Position 2501 must show content page 2,
        // and one step right gives selector 2502 and content 3.
        ActivityController<MainActivity> controller = startMenu(new Intent().putExtra("starting_position", 2501));
        MainActivity main = controller.get();
        assertEquals(2, main.mContentPager.getCurrentItem());
        assertEquals("My progress", main.getTitle().toString());
        assertTrue(TestSupport.idleUntil(() -> image(main).contains("drawable/menu_progress")));
        assertEquals(View.GONE, main.findViewById(R.id.button_play).getVisibility());

        // A tap 5 px from the right edge moves the selector one item forward; the play button
        // shows only on the setting-out page.
        tap(main.mSelectorPager, main.mSelectorPager.getWidth() - 5);
        assertEquals(2502, main.mSelectorPager.getCurrentItem());
        assertEquals(3, main.mContentPager.getCurrentItem());
        assertEquals("Setting out", main.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_play).getVisibility());
        assertTrue(TestSupport.idleUntil(() -> image(main).contains("drawable/video_thumb_setting_out")));

        tap(main.mSelectorPager, main.mSelectorPager.getWidth() / 2f);
        assertEquals("a tap in the middle stays", 2502, main.mSelectorPager.getCurrentItem());
        // Two taps 5 px from the left edge move the selector back from 2502 to 2500, which must
        // show content page 1.
        tap(main.mSelectorPager, 5);
        tap(main.mSelectorPager, 5);
        assertEquals(1, main.mContentPager.getCurrentItem());
        assertEquals("Knowledge questions", main.getTitle().toString());
        assertTrue(TestSupport.idleUntil(() -> image(main).contains("drawable/menu_knowledge_qu")));

        MainActivity turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the page is kept when the screen turns", 1, turned.mContentPager.getCurrentItem());
        assertEquals("Knowledge questions", turned.getTitle().toString());

        main.findViewById(R.id.citb_logo).performClick();
        Intent logo = shadowOf(main).getNextStartedActivity();
        // Intents started earlier sit ahead of the logo's in the queue, so they are read and
        // dropped until the view intent is reached.
        while (!Intent.ACTION_VIEW.equals(logo.getAction())) {
            logo = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("https://www.training-board.example", logo.getDataString());
    }

    @Test
    public void eachDrawerItemStartsItsScreenOrDialog() throws Exception {
        StandInServer.start();
        // Cleared right after start, so the request count checked at the end covers only this
        // test.
        StandInServer.clear();
        MainActivity main = startMenu(new Intent()).get();
        // The toolbar's home item opens the drawer; animate lets the slide finish before
        // isDrawerOpen is read.
        shadowOf(main).clickMenuItem(android.R.id.home);
        animate(main.mDrawerLayout);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.START));
        // getNextStartedActivity removes what it returns, so calling it until it gives null
        // empties the queue.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the help videos open by themselves on the first start
        }

        // documents and urls are parallel arrays: drawer item i must open the web viewer with the
        // string of urls[i] as its "url" extra.
        int[] documents = {R.id.nav_about_product, R.id.nav_acknowledgements, R.id.nav_terms_and_conditions};
        int[] urls = {R.string.about_product_url, R.string.acknowledgements_url, R.string.terms_and_conditions_url};
        for (int i = 0; i < documents.length; i++) {
            main.navigationView.getMenu().performIdentifierAction(documents[i], 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(CITBWebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(context.getString(urls[i]), started.getStringExtra("url"));
            assertDocument(started.getStringExtra("url"));
        }
        // Choosing those items closes the drawer; animate runs the closing slide before the check.
        animate(main.mDrawerLayout);
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.START));

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals(HelpVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.share_link)));
        // FLAG_NO_CREATE returns only a PendingIntent that already exists for ShareReceiver, or
        // null, so this finds the one made for the share chooser rather than making one.
        PendingIntent chosen = PendingIntent.getBroadcast(context, 0, new Intent(context, ShareReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertTrue("Android 12 needs the chooser's callback marked mutable",
                (shadowOf(chosen).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_third_party_licences, 0);
        // The licences dialog is a fragment, so it is added only once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        LicensesDialogFragment licences = page(main, LicensesDialogFragment.class);
        assertTrue(licences.getDialog().isShowing());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_redevelopment, 0);
        Intent[] opened = new Intent[1];
        // The page request and the browser intent happen only after posted work runs, so the test
        // idles until an intent is queued. The server must then have seen exactly one request for
        // that page.
        assertTrue(TestSupport.idleUntil(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertTrue(opened[0].getDataString().startsWith("https://www.training-board.example/"));
        assertEquals(1, StandInServer.requests("HSE_Test_Development_Project.html").size());
    }

    @Test
    public void eachMenuPageButtonStartsItsScreen() throws Exception {
        MainActivity main = startMenu(new Intent()).get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the help videos open by themselves on the first start
        }
        // Each row holds the page's fragment class, the button ID and the activity class that the
        // click must start.
        Object[][] buttons = {
                {UsefulInfoMenuFragment.class, R.id.find_nearest_centre_button, TestCentreActivity.class},
                {QuestionMenuFragment.class, R.id.button_customise_test, CategoriesActivity.class},
                {QuestionMenuFragment.class, R.id.button_practice_by_style, PractiseByStyleActivity.class},
                {QuestionMenuFragment.class, R.id.button_question_book, BookCategoryActivity.class},
                {ProgressMenuFragment.class, R.id.progress_category_button, CategoryProgressActivity.class},
                {ProgressMenuFragment.class, R.id.progress_over_time_button, SessionProgressActivity.class},
                {SettingOutMenuFragment.class, R.id.setting_out_script_button, CITBWebActivity.class},
        };
        for (Object[] button : buttons) {
            @SuppressWarnings("unchecked")
            Fragment page = page(main, (Class<? extends Fragment>) button[0]);
            page.requireView().findViewById((Integer) button[1]).performClick();
            // Each click's intent is read at once, so the queue holds at most one entry when it is
            // read.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) button[2]).getName(), started.getComponent().getClassName());
        }

        page(main, QuestionMenuFragment.class).requireView().findViewById(R.id.button_quick_test).performClick();
        Intent quick = shadowOf(main).getNextStartedActivity();
        assertEquals(VariantConfig.getQuestionActivityClass().getName(), quick.getComponent().getClassName());
        assertEquals("practice_questions_by_category", quick.getStringExtra("selection_type"));
        // The quick test is a 20-question practice by category; 0 is the default returned if the
        // extra is absent.
        assertEquals(20, quick.getIntExtra("question_count", 0));
        page(main, QuestionMenuFragment.class).requireView().findViewById(R.id.button_practice_exam).performClick();
        // The advisory is a dialog fragment, so the looper runs before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("a first mock test is advised against", main.getSupportFragmentManager().findFragmentByTag("exam_advisory"));
        page(main, QuestionMenuFragment.class).requireView().findViewById(R.id.button_flagged_test).performClick();
        assertNull("nothing flagged yet", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backWithNothingToPopAsksBeforeLeaving() {
        MainActivity main = startMenu(new Intent()).get();
        // With nothing to pop, back asks first instead of finishing.
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button only closes the dialog; idling lets any posted finish run before
        // isFinishing is read.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void usefulInformationOpensInTheWebViewerAndOutsideLinksAskFirst() throws Exception {
        MainActivity main = startMenu(new Intent()).get();
        // The menu opens on content page 0, the useful information page whose buttons are used
        // below.
        assertEquals(0, main.mContentPager.getCurrentItem());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the help videos open by themselves on the first start
        }
        int[] buttons = {R.id.about_test_button, R.id.preparing_button, R.id.booking_button, R.id.taking_test_button};
        // Keeps the last intent, from the taking-test button, to build the web viewer below.
        Intent started = null;
        for (int button : buttons) {
            page(main, UsefulInfoMenuFragment.class).requireView().findViewById(button).performClick();
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(CITBWebActivity.class.getName(), started.getComponent().getClassName());
            assertDocument(started.getStringExtra("url"));
        }

        CITBWebActivity web = Robolectric.buildActivity(CITBWebActivity.class, started).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(context.getString(R.string.taking_test_url), shadowOf(webView).getLastLoadedUrl());
        String outside = "https://www.gov.example/construction/";
        // true means the web view does not load the outside link itself; the activity shows the
        // external_link dialog instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, outside));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("external_link");
        assertNotNull(ask);
        // Ticking always-allow and then OK hands the link to a browser and removes the dialog.
        ask.requireView().findViewById(R.id.cbx_external_link_always_allow).performClick();
        ask.requireView().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
        assertNull(web.getSupportFragmentManager().findFragmentByTag("external_link"));

        // After always-allow, a further outside link is loaded in the viewer and no dialog is
        // added.
        assertFalse("always allow loads it in the viewer",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, outside + "more/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.getSupportFragmentManager().findFragmentByTag("external_link"));
    }

    @Test
    public void aScreensHelpItemShowsItsHelp() {
        CITBWebActivity web = Robolectric.buildActivity(CITBWebActivity.class,
                new Intent().putExtra("url", context.getString(R.string.about_test_url))).setup().get();
        // The help item shows a platform AlertDialog with the screen's own help text, read through
        // the latest-dialog shadow.
        shadowOf(web).clickMenuItem(R.id.menu_help);
        android.app.AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(context.getString(R.string.help_web), shadowOf(help).getMessage().toString());
        assertEquals(context.getString(R.string.help_title), shadowOf(help).getTitle().toString());

        // The registration class also comes from VariantConfig, so the variant's own screen and
        // its help text are checked.
        RegistrationActivity registration = Robolectric.buildActivity(VariantConfig.getRegistrationActivityClass(),
                new Intent().setClass(context, VariantConfig.getRegistrationActivityClass())).setup().get();
        shadowOf(registration).clickMenuItem(R.id.menu_help);
        help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(context.getString(R.string.help_registration), shadowOf(help).getMessage().toString());
    }
}
