/*
 * Checks the rating flow. Leaving a practice opens RatingActivity after every third session, but
 * not twice at the same count and never again after "never". A rating of five is sent to
 * StoreRating.aspx and then offers the store; a rating of three opens a feedback form whose text
 * is posted to StoreFeedback.aspx. Sessions are counted from rows that addSessions writes straight
 * to the sessions table. leaveSession runs a real practice, confirms leaving and reports which
 * activity, if any, started next.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.StandInServer;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.CitbQuestionType;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;

/** The rating screen after every third session, the store for high ratings, feedback for low ones. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        TestSupport.registerCandidate(app);
        // Name and email are set so the five-star test sees them in the request and the three-star
        // test sees them left out.
        CITBPreferenceUtils.setForename(app, "Ann");
        CITBPreferenceUtils.setSurname(app, "Smith");
        CITBPreferenceUtils.setEmail(app, "ann@example.com");
    }

    @Test
    public void ratingScreenAppearsAfterEveryThirdSession() {
        addSessions(3);
        // Three added sessions reach the prompt point, and the started activity is compared by
        // class name.
        assertEquals(RatingActivity.class.getName(), leaveSession());
        // The rating screen is shown once at this count. The next assertion expects no second
        // prompt at the same count.
        Robolectric.buildActivity(RatingActivity.class).setup();
        assertNull("not twice at the same session count", leaveSession());
        addSessions(1);
        assertNull(leaveSession());
        // One plus two makes three more sessions since the last prompt, which brings the screen
        // back.
        addSessions(2);
        assertEquals(RatingActivity.class.getName(), leaveSession());

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        // After "never" the screen finishes, and three more sessions must not bring it back.
        rating.findViewById(R.id.button_never).performClick();
        assertTrue(rating.isFinishing());
        addSessions(3);
        assertNull("never again", leaveSession());
    }

    @Test
    public void fourOrFiveStarsSendTheRatingAndOfferTheStore() {
        ((App) app).telemetryManager.setInAppTrackingEnabled(true);
        RatingActivity activity = rate(5);

        StandInServer.Request rating = awaitRequest("StoreRating.aspx");
        assertEquals("5", rating.params.get("Rating"));
        assertEquals("Ann Smith", rating.params.get("CustomerName"));
        assertEquals("ann@example.com", rating.params.get("Email"));

        View publish = activity.findViewById(R.id.button_rating_publish);
        assertEquals(View.VISIBLE, publish.getVisibility());
        publish.performClick();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        // The store intent uses the market scheme with the app's package id.
        assertEquals("market://details?id=uk.co.citb.dalsanor.gt200.android.vy19.plus", store.getDataString());
        // Publishing also sends a review-provided alert before the screen finishes.
        awaitRequest("AlertReviewProvided.aspx");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeOrFewerStarsOpenTheFeedbackFormWhoseMessageReachesTheServer() {
        RatingActivity activity = rate(3);

        // Without tracking consent the rating goes without the candidate's name and email.
        StandInServer.Request rating = awaitRequest("StoreRating.aspx");
        assertEquals("3", rating.params.get("Rating"));
        // Name and email are sent as empty strings, not left out.
        assertEquals("", rating.params.get("CustomerName"));
        assertEquals("", rating.params.get("Email"));

        ((EditText) activity.findViewById(R.id.feedback_input)).setText("The timer is hard to read");
        activity.findViewById(R.id.button_feedback_send).performClick();
        assertEquals("The timer is hard to read", awaitRequest("StoreFeedback.aspx").params.get("Feedback"));
        assertTrue(activity.isFinishing());
    }

    private RatingActivity rate(int stars) {
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
        ((RatingBar) activity.findViewById(R.id.rating_star_bar)).setRating(stars);
        activity.findViewById(R.id.button_rating_send).performClick();
        return activity;
    }

    /**
     * Waits until a request whose path ends with the suffix is recorded, then requires exactly
     * one, so a repeated send fails. The suffix is the failure message.
     */
    private StandInServer.Request awaitRequest(String pathSuffix) {
        assertTrue(pathSuffix, TestSupport.idleUntil(() -> !StandInServer.requests(pathSuffix).isEmpty()));
        List<StandInServer.Request> requests = StandInServer.requests(pathSuffix);
        assertEquals(1, requests.size());
        return requests.get(0);
    }

    private void addSessions(int count) {
        for (int i = 0; i < count; i++) {
            // Each row is an empty Session added through the database singleton; only their count
            // matters to the prompt.
            CITBDatasetDatabaseFromPackage.getInstance(app).getDbReferencer().getSessionsTable().addItem(new Session());
        }
    }

    /**
     * Starts a practice of multiple-choice questions as PractiseByStyleActivity does, leaves it through
     * the leaving dialog and names the screen that follows, if any.
     */
    private String leaveSession() {
        Intent practice = new Intent(app, QuestionActivity.class)
                .putExtra("question_type", CitbQuestionType.NORMAL.code)
                .putExtra("selection_type", "practice_questions_by_type")
                .putExtra("question_count", 5);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, practice).setup().get();
        // Back opens the leaving dialog, and its positive button confirms. Idling then lets the
        // finish and any follow-on start run.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, else the started activity's class name.
        return next == null ? null : next.getComponent().getClassName();
    }
}
