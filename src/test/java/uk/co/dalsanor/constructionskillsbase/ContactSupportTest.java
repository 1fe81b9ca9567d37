/*
 * Tests the contact-us flow against Zendesk support. The first test selects the drawer item and
 * fills in the contact-details dialog that appears. It checks that the request screen starts and
 * that the trimmed email is stored in the preferences and on the Zendesk anonymous identity. The
 * second test seeds a request with a desk reply before MainActivity exists. It waits for the
 * new-message dialog and the changed drawer title, opens the ticket list, and checks that the
 * title returns to normal after a stop and resume. Helpers select a drawer item, read that item's
 * title and wait for a started intent.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/** Contact us from the drawer, contact details asked first, and replies from the support desk. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both tests build MainActivity, so a registered candidate is stored before each one.
        TestSupport.registerCandidate(app);
    }

    @Test
    public void contactUsAsksForContactDetailsThenOpensTheRequestScreenWithThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clearNextStartedActivities();
        selectDrawerItem(main, R.id.nav_contact_us);

        // Looked up by its fragment tag; null here means the drawer action went on without asking
        // for details.
        DialogFragment asked = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("no_contact_details");
        assertNotNull(asked);
        Dialog dialog = asked.getDialog();
        ((EditText) dialog.findViewById(R.id.forename_input)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.surname_input)).setText("Smith");
        ((EditText) dialog.findViewById(R.id.email_input)).setText("ann@example.com ");
        dialog.findViewById(R.id.button_submit).performClick();

        // The request screen may start only after posted work runs, so this waits rather than
        // reading the queue at once.
        Intent form = awaitStartedActivity(main);
        assertEquals(RequestActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("ann@example.com", CITBPreferenceUtils.getEmail(app));
        AnonymousIdentity identity = (AnonymousIdentity) Zendesk.INSTANCE.getIdentity();
        assertEquals("ann@example.com", identity.getEmail());
        // The full name is checked through the identity's string form, forename and surname joined
        // by one space.
        assertTrue(identity.toString().contains("Ann Smith"));
    }

    @Test
    public void aReplyFromTheSupportDeskShowsTheNewMessageDialogUntilTheTicketsAreRead() {
        CITBPreferenceUtils.setForename(app, "Ann");
        CITBPreferenceUtils.setEmail(app, "ann@example.com");
        RequestProvider desk = Support.INSTANCE.provider().requestProvider();
        Request request = new Request("My test date moved", null, new AnonymousIdentity());
        // Created and answered through the provider before MainActivity is built, so the reply is
        // already waiting when the activity first looks.
        desk.createRequest(request, ignore());
        desk.replyFromSupportDesk(request, "Thanks, we have updated it");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Shadows.shadowOf(main).clearNextStartedActivities();
        // idleUntil reports whether the condition came true; asserting it turns a dialog that
        // never appears into a failure.
        assertTrue(TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("new_message") != null));
        assertEquals(main.getString(R.string.contact_us_new), contactUsTitle(main));

        DialogFragment newMessage = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("new_message");
        newMessage.getDialog().findViewById(R.id.button_new_message_read_now).performClick();
        Intent tickets = awaitStartedActivity(main);
        assertEquals(RequestListActivity.class.getName(), tickets.getComponent().getClassName());
        // Building the list activity from the started intent plays the part of reading the
        // tickets.
        Robolectric.buildActivity(RequestListActivity.class, tickets).setup();

        // A full stop and resume gives the activity the chance to check again; the title should
        // fall back to the plain contact-us text.
        controller.pause().stop().start().resume();
        assertTrue(TestSupport.idleUntil(() -> main.getString(R.string.contact_us).equals(contactUsTitle(main))));
    }

    private static void selectDrawerItem(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        TestSupport.idleUntil(() -> true);
    }

    private static String contactUsTitle(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.nav_contact_us).getTitle().toString();
    }

    private static Intent awaitStartedActivity(MainActivity main) {
        // A one-element array lets the lambda keep the intent it finds. getNextStartedActivity
        // removes what it returns, so the first non-null result must be saved.
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (started[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null));
        return started[0];
    }

    /**
     * A no-op callback for createRequest, whose result the test checks through the activity
     * instead.
     */
    private static ZendeskCallback<Request> ignore() {
        return new ZendeskCallback<Request>() {
            @Override
            public void onSuccess(Request result) {
            }

            @Override
            public void onError(ErrorResponse error) {
            }
        };
    }
}
