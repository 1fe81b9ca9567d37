/*
 * Checks that choosing the FAQs item in the drawer sends an analytics event only after in-app
 * tracking is switched on. A Robolectric shadow replaces FirebaseAnalytics.logEvent and appends
 * each event to a static list. The test selects the item with tracking off, expecting the help
 * centre to start and no event. It then turns tracking on and selects the item again, expecting
 * exactly one event.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import zendesk.support.guide.HelpCenterActivity;

/** A navigation event from the drawer (the FAQs) reaches Firebase Analytics only with tracking consent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsConsentTest.RecordingFirebaseAnalytics.class)
public class AnalyticsConsentTest {

    /** Records the events FirebaseApi hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingFirebaseAnalytics {
        /**
         * Static, so the shadow instance and the test read the same list; nothing empties it
         * between tests, hence the clear at the start.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        public final void logEvent(String name, Bundle params) {
            // Event "faqs" with source "menu" is stored as "faqs from menu", the text the last
            // assertion expects.
            events.add(name + " from " + params.getString("source"));
        }
    }

    @Test
    public void aMenuNavigationEventReachesFirebaseOnlyWithConsent() {
        RecordingFirebaseAnalytics.events.clear();
        App app = (App) RuntimeEnvironment.getApplication();
        TestSupport.registerCandidate(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);

        // Empties the started-activity queue, so the next read sees only what the drawer item
        // starts.
        Shadows.shadowOf(main).clearNextStartedActivities();
        nav.getMenu().performIdentifierAction(R.id.nav_faqs, 0);
        assertEquals(HelpCenterActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RecordingFirebaseAnalytics.events.isEmpty());

        // Only the consent setting changes between the two identical menu actions.
        app.telemetryManager.setInAppTrackingEnabled(true);
        nav.getMenu().performIdentifierAction(R.id.nav_faqs, 0);
        assertEquals("[faqs from menu]", RecordingFirebaseAnalytics.events.toString());
    }
}
