/*
 * Checks the progress pages under Robolectric. Setup writes two practice sessions and
 * question-progress rows for five questions straight into the database tables, then opens
 * MainActivity and waits for its progress menu page. Tests reach the category list or the score
 * graph by tapping that page's buttons and building the started activity from its captured intent.
 * They then read the list rows or graph fields and clear progress both through the menu and
 * through an accelerometer shake. The readiness-hint test calls ProgressHintManager directly with
 * built sessions, without any page.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.imagitechlibrary.IDbTable;

/** Progress by category, scores over time, reset progress, from the progress menu page. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /**
     * Milliseconds in one day, used to space out session dates.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    Context app;
    MainActivity main;

    @Before
    public void practised() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.registerCandidate(app);
        // Two practice sessions, as QuestionManager.markAll stores them: 15/20 and 17/20, which saw
        // 3 "Legal and management" and 2 "General safety" questions.
        CITBDatasetDatabaseFromPackage db = CITBDatasetDatabaseFromPackage.getInstance(app);
        IDbTable<Session> sessions = db.getDbReferencer().getSessionsTable();
        // Stored oldest first: 15/20 a day ago, then 17/20 now.
        sessions.addItem(session(1, 15, 20, System.currentTimeMillis() - DAY));
        sessions.addItem(session(1, 17, 20, System.currentTimeMillis()));
        IDbTable<QuestionProgress> progress = db.getDbReferencer().getQuestionProgressTable();
        // Each pair supplies both query arguments: the category name and how many of its questions
        // to mark as seen.
        for (String[] seen : new String[][]{{"Legal and management", "3"}, {"General safety", "2"}}) {
            android.database.Cursor c = db.getReadableDatabase().rawQuery(
                    "SELECT unique_id FROM questions WHERE category_name=? LIMIT ?", seen);
            while (c.moveToNext()) {
                QuestionProgress qp = new QuestionProgress();
                qp.setQuestionId(c.getString(0));
                qp.setDateAttempted(System.currentTimeMillis());
                qp.setTotalAttempts(1);
                progress.addItem(qp);
            }
            c.close();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup waits until the progress menu page exists, because every test taps its buttons.
        TestSupport.idleUntil(() -> TestSupport.menuPage(main, ProgressMenuFragment.class) != null);
    }

    @After
    public void dropHelper() {
        CITBDatasetDatabaseFromPackage.resetInstance(app);
    }

    @Test
    public void categoryPageShowsSeenOfTotalAndGraphPlotsEachSessionWithItsHint() {
        // Totals per category add up to 15 + 14 + 15 + 14 = 58, the bank size the hint test also
        // uses.
        assertEquals(Arrays.asList("Legal and management 3/15", "Health and welfare 0/14",
                "General safety 2/15", "High risk activities 0/14"), rows(openCategoryPage()));

        SessionProgressFragment graph = openGraphPage(false);
        assertEquals(2, graph.mGraphView.pointArray.length);
        // The percent labels take their size from the layout's styleable (0 would hide them).
        assertTrue(graph.mGraphView.mTextSize > 0);
        // Tapping the first point opens its popup.
        android.graphics.PointF first = graph.mGraphView.pointArray[0];
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down followed by an up at the point's coordinates forms a tap on that point.
            graph.mGraphView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, first.x, first.y, 0));
        }
        ShadowLooper.idleMainLooper();
        // The first point is the older session, 15/20.
        assertEquals("15/20", ((TextView) graph.mGraphView.mPopupView.findViewById(R.id.answer_breakdown_data)).getText().toString());
        // The two sessions give (15 + 17) / 40 = 80%.
        assertEquals("Average score: 80%", graph.mTv_scoreText.getText().toString());
        // 5 of the 58 questions outside the case studies seen, in 2 sessions averaging 80%.
        assertEquals("You have seen 8% of the question bank in 2 interactive sessions so far,"
                + " you are averaging >=70% - keep up the good work", graph.mTv_recommendation.getText().toString());
    }

    @Test
    public void readinessHintFollowsTheLastThreeMockTests() {
        long now = System.currentTimeMillis();
        // The newest session is a practice session (type 1), so there are not three mock tests to
        // judge, and the hint falls back to coverage.
        assertTrue(hint(exam(47, now - 10 * DAY), exam(48, now - 5 * DAY), session(1, 5, 20, now))
                .startsWith("You have seen 8% of the question bank in 3 interactive sessions"));
        // An older fail is outside the last three; 46/50 is the 92% pass mark.
        assertTrue(hint(exam(30, now - 40 * DAY), exam(47, now - 10 * DAY), exam(48, now - 5 * DAY), exam(46, now))
                .startsWith("You have scored a pass in the last three revision session"));
        // The same three passes, with the oldest 20 days back instead of 10, give the practising
        // advice.
        assertTrue(hint(exam(47, now - 20 * DAY), exam(48, now - 5 * DAY), exam(46, now))
                .startsWith("We recommend that you continue practising."));
        // 45/50 is 90%, under the 92% mark, so one of the last three fails.
        assertTrue(hint(exam(47, now - 10 * DAY), exam(45, now - 5 * DAY), exam(48, now))
                .startsWith("We recommend that you continue revising."));
    }

    static String hint(Session... oldestFirst) {
        // 5 seen and 58 in the bank, matching the setup's data.
        return ProgressHintManager.getProgressHintText(Arrays.asList(oldestFirst), 5, 58);
    }

    static Session exam(int correct, long date) {
        // A mock exam: type 2 out of 50 questions.
        return session(2, correct, 50, date);
    }

    @Test
    public void resetByMenuAndByShakeEmptiesBothPages() {
        CategoryProgressActivity categories = openCategoryPage();
        Shadows.shadowOf(categories).clickMenuItem(R.id.menu_clear_data);
        // Clearing data only takes effect once the removal prompt is confirmed.
        confirmRemoval();
        assertEquals(Arrays.asList("Legal and management 0/15", "Health and welfare 0/14",
                "General safety 0/15", "High risk activities 0/14"), rows(categories));
        assertEquals("0 0", userRows());

        // Stores the practice data again and builds a fresh MainActivity into main, which the
        // graph page is then opened from.
        practised();
        SessionProgressFragment graph = openGraphPage(true);
        assertEquals(2, graph.mGraphView.pointArray.length);
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // A single reading of 30 on the z axis triggers the shake, which raises the same removal
        // prompt as the menu.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0)).setValues(new float[]{0, 0, 30}).build());
        confirmRemoval();
        // With no sessions left the graph has no points at all, not an empty array.
        assertNull(graph.mGraphView.pointArray);
        assertEquals("You have not done any interactive sessions yet \u2013 please start with some smart or custom"
                + " learning sessions.", graph.mTv_recommendation.getText().toString());
        assertEquals("0 0", userRows());
    }

    /** Rows left in the user database: sessions, then question progress. */
    String userRows() {
        android.database.sqlite.SQLiteDatabase db = CITBDatasetDatabaseFromPackage.getInstance(app).getReadableDatabase();
        return android.database.DatabaseUtils.queryNumEntries(db, "sessions") + " "
                + android.database.DatabaseUtils.queryNumEntries(db, "question_progress");
    }

    static Session session(int type, int correct, int total, long date) {
        Session s = new Session();
        s.setType(type);
        s.setCorrectQuestions(correct);
        s.setTotalQuestions(total);
        s.setTimeElapsed(600);
        s.setDate(date);
        // Integer percentage against the 92% mark: 46 * 100 / 50 = 92 passes, 45 * 100 / 50 = 90
        // fails, and 15/20 = 75 fails.
        s.setPassed(correct * 100 / total >= 92);
        return s;
    }

    CategoryProgressActivity openCategoryPage() {
        TestSupport.menuPage(main, ProgressMenuFragment.class).getView().findViewById(R.id.progress_category_button).performClick();
        return Robolectric.buildActivity(CategoryProgressActivity.class,
                MockExamTest.startedActivity(main, CategoryProgressActivity.class)).setup().get();
    }

    SessionProgressFragment openGraphPage(boolean withAccelerometer) {
        // The accelerometer is added before the page is built, so the sensor list read by the
        // shake test already holds it.
        if (withAccelerometer) {
            Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        TestSupport.menuPage(main, ProgressMenuFragment.class).getView().findViewById(R.id.progress_over_time_button).performClick();
        SessionProgressActivity activity = Robolectric.buildActivity(SessionProgressActivity.class,
                MockExamTest.startedActivity(main, SessionProgressActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // The graph fragment is the activity's only fragment.
        return (SessionProgressFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    static void confirmRemoval() {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the removal and the page refresh that follow the confirm.
        ShadowLooper.idleMainLooper();
    }

    static List<String> rows(CategoryProgressActivity categories) {
        ListView list = categories.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh row for each index, so
            // rows can be read without laying out the list.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.category_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.category_score)).getText());
        }
        return rows;
    }
}
