/*
 * Drives the mock exam end to end under Robolectric. Each test registers a candidate and trims the
 * exam's question pools to multiple-choice questions. It then opens the exam from the main menu
 * through the advisory dialog, answers pages through the question fragments and checks the marked
 * report, the stored session row, the review filters, the timer or printing. The static helpers
 * share one pager layout: page 0 is the start page, pages 1 to 50 hold the questions and page 51
 * is the in-test review. The report, review and verdict helpers read whichever fragment the pager
 * shows at that moment. The database singleton is reset after each test, so each test rebuilds it
 * without the previous test's pool edits or sessions.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.PrintSpooler;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.ExamInTestReviewFragment;
import uk.co.dalsanor.constructionskillsbase.questions.PracticeReportContainerFragment;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionFragment;
import uk.co.dalsanor.constructionskillsbase.questions.SingleQuestionMarker;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;

/** Mock exam, from the knowledge-questions menu page behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

    @Before
    public void candidate() {
        TestSupport.registerCandidate(RuntimeEnvironment.getApplication());
        // Must run before any exam is opened, because the exam draws its questions from
        // test_types.question_ids.
        multipleChoicePoolsOnly();
    }

    @After
    public void dropHelper() {
        // Drops the shared database instance, so the question_ids trimmed by
        // multipleChoicePoolsOnly and the stored sessions do not reach the next test.
        CITBDatasetDatabaseFromPackage.resetInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void examAnsweredAllRightPassesAndOffersToShareTheScore() {
        QuestionActivity exam = startExam();
        answer(exam, 50, 50);
        markFromReview(exam);

        assertEquals("Test passed 50/50", verdict(exam));
        // The string is correct, total, type and passed, so type 2 is the mock exam and 1 means it
        // was passed.
        assertEquals("50 50 2 1", lastSession());
        View share = report(exam).getChildFragmentManager().findFragmentByTag("overview").getView()
                .findViewById(R.id.button_share);
        // The share button's parent is what gets shown or hidden, so the check reads the parent's
        // visibility.
        assertEquals(View.VISIBLE, ((View) share.getParent()).getVisibility());
        share.performClick();
        // Tapping share starts a chooser, and the SEND intent it offers travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(exam).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I just scored 50/50 in the Health and Safety Test Practice app. "
                + exam.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void examAnsweredMostlyWrongFailsAndCanReviewOnlyTheWrongAnswers() {
        QuestionActivity exam = startExam();
        // Questions 1 to 10 get right answers and questions 11 to 50 get one wrong answer each,
        // which makes 40 wrong.
        answer(exam, 10, 50);
        markFromReview(exam);

        assertEquals("Test failed 10/50", verdict(exam));
        assertEquals("10 50 2 0", lastSession());
        View share = report(exam).getChildFragmentManager().findFragmentByTag("overview").getView()
                .findViewById(R.id.button_share);
        // A failed exam hides the share row.
        assertEquals(View.GONE, ((View) share.getParent()).getVisibility());

        // The review list's incorrect-only switch limits the pager to the 40 wrong answers.
        exam.findViewById(R.id.button_bar_review).performClick();
        assertTrue(TestSupport.idleUntil(() -> report(exam).getChildFragmentManager().findFragmentByTag("question_list") != null));
        ((android.widget.Switch) report(exam).getView().findViewById(R.id.switch_show_incorrect_only)).setChecked(true);
        assertTrue(TestSupport.idleUntil(() -> exam.mAdapter.mCurrentPageIndicesSequence != null));
        // Indices are 0-based, so the first wrong question (page 11) is index 10.
        assertEquals(40, exam.mAdapter.mCurrentPageIndicesSequence.size());
        assertEquals(10, (int) exam.mAdapter.mCurrentPageIndicesSequence.get(0));
    }

    @Test
    public void timerRunningOutEndsAndMarksTheExam() {
        QuestionActivity exam = startExam();
        answer(exam, 3, 3);

        // The countdown runs on the wall clock: 45 minutes pass.
        exam.mCountdown.setElapsedTimeMilli(exam.mCountdown.mCountdownStart);
        // Idling the looper for one second lets the countdown tick once and notice that time has
        // run out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.app.AlertDialog expired = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Timer has expired. Click to continue to see result.",
                ((TextView) expired.findViewById(android.R.id.message)).getText().toString());
        expired.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> exam.mAdapter.mMarkingCompleted && report(exam) != null));

        // Only 3 questions were answered, all right, and the 47 unanswered questions count against
        // the score.
        assertEquals("Test failed 3/50", verdict(exam));
        SQLiteDatabase db = CITBDatasetDatabaseFromPackage.getInstance(exam).getReadableDatabase();
        long seconds = DatabaseUtils.longForQuery(db, "SELECT time_elapsed FROM sessions WHERE type=2", null);
        // 45 minutes is 2700 seconds, so the stored elapsed time covers at least the whole
        // countdown.
        assertTrue(seconds >= 2700);
    }

    @Test
    public void turningTheScreenKeepsTheExamTimeTaken() {
        ActivityController<QuestionActivity> controller = examController();
        controller.get().mCountdown.setElapsedTimeMilli(TimeUnit.MINUTES.toMillis(10));
        // recreate() rebuilds the activity as a configuration change would, so the elapsed time
        // must come back through saved state.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().mCountdown.getElapsedTimeMilli() >= TimeUnit.MINUTES.toMillis(10));
    }

    @Test
    public void reviewFiltersShowUnseenUnansweredAndFlaggedQuestions() {
        QuestionActivity exam = startExam();
        // Questions 1-3 answered, 4-5 only seen, 6-50 unseen; question 2 flagged.
        answer(exam, 3, 3);
        for (int page = 4; page <= 5; page++) {
            // Showing pages 4 and 5 marks them as seen without answering them.
            show(exam, page);
        }
        show(exam, 2);
        // The first-flag tip has been seen (its pulsing icons never let the test's looper rest).
        CITBPreferenceUtils.setGestureFirstFlag(exam, true);
        // Flags page 2, the current page, which is 0-based index 1.
        Shadows.shadowOf(exam).clickMenuItem(R.id.menu_flag);
        show(exam, 5);
        Shadows.shadowOf(exam).clickMenuItem(R.id.menu_review);
        assertTrue(TestSupport.idleUntil(() -> review(exam) != null));

        List<Integer> unseen = new ArrayList<>();
        // Pages 6 to 50 were never shown, which are 0-based indices 5 to 49.
        for (int i = 5; i < 50; i++) {
            unseen.add(i);
        }
        assertEquals(unseen, filter(exam, R.id.button_filter_unseen));
        // Pages 4 and 5 were seen but not answered; the unseen questions are not in this list.
        assertEquals(Arrays.asList(3, 4), filter(exam, R.id.button_filter_incomplete));
        assertEquals(Arrays.asList(1), filter(exam, R.id.button_filter_flagged));
        // The chosen filter again goes back to every question.
        assertEquals(null, filter(exam, R.id.button_filter_flagged));
        // With the filter cleared, the pager holds all 52 pages: the start page, 50 questions and
        // the review page.
        assertEquals(52, exam.mAdapter.getCount());
    }

    @Test
    public void printHandsTheResultsToThePrintManager() throws Exception {
        QuestionActivity exam = startExam();
        answer(exam, 1, 1);
        markFromReview(exam);
        // Installed after marking, so it records the print job that the print button hands over.
        PrintSpooler spooler = PrintSpooler.install(exam);

        View print = exam.findViewById(R.id.button_print);
        assertEquals(View.VISIBLE, print.getVisibility());
        print.performClick();

        assertEquals(1, spooler.jobs.size());
        // Each recorded job is an array: element 0 is the job name and element 1 is the object
        // that holds its PrintDocumentAdapter.
        assertEquals("HSE Results", spooler.jobs.get(0)[0]);
        // The job draws the results bitmap only when the print framework writes it, later.
        Bitmap results = (Bitmap) fieldOfType(fieldOfType(spooler.jobs.get(0)[1], PrintDocumentAdapter.class), Bitmap.class);
        assertFalse(results.isRecycled());
        // Only minimum dimensions are checked, so a larger rendering still passes.
        assertTrue(results.getWidth() >= 1984 && results.getHeight() >= 3012);
    }

    /** MainActivity's knowledge-questions page, the mock test button, the advisory's mock test. */
    static QuestionActivity startExam() {
        // Builds the controller and keeps just the activity, for tests that never need to recreate
        // it.
        return examController().get();
    }

    /**
     * Returns the controller rather than the activity, so a caller can recreate the exam.
     */
    static ActivityController<QuestionActivity> examController() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> TestSupport.menuPage(main, QuestionMenuFragment.class) != null);
        TestSupport.menuPage(main, QuestionMenuFragment.class).getView().findViewById(R.id.button_practice_exam).performClick();
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("exam_advisory") != null);
        DialogFragment advisory = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exam_advisory");
        ((AlertDialog) advisory.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = startedActivity(main, QuestionActivity.class);
        // MainActivity only records the QuestionActivity intent, so the test builds that activity
        // itself from the captured intent.
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        QuestionActivity exam = controller.get();
        assertTrue(TestSupport.idleUntil(() -> exam.mAdapter.getCachedFragment(0, false) != null));
        // Page 0 is the exam's start page, and its start button moves the pager to the first
        // question.
        exam.mAdapter.getCachedFragment(0, false).getView().findViewById(R.id.button_start_exam).performClick();
        assertTrue(TestSupport.idleUntil(() -> exam.mPager.getCurrentItem() == 1));
        return controller;
    }

    /**
     * Pops intents off the activity's started queue, discarding those for other classes, until one
     * targets the requested class.
     */
    static Intent startedActivity(android.app.Activity from, Class<?> type) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        // Fails when the queue runs out before a matching intent turns up.
        assertNotNull(intent);
        return intent;
    }

    /**
     * Narrows the exam's test_types pools to multiple-choice questions, which this test answers
     * through the answer list (the other question types have their own tests).
     */
    static void multipleChoicePoolsOnly() {
        SQLiteDatabase db = CITBDatasetDatabaseFromPackage.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Each row's question_ids is a comma-separated list of question external ids.
        Cursor c = db.rawQuery("SELECT _id, question_ids FROM test_types", null);
        while (c.moveToNext()) {
            StringBuilder kept = new StringBuilder();
            for (String id : c.getString(1).split(",")) {
                // Keeps an id only if at least one question with that external_id has type
                // tqtNormal or tqtMultipleImage.
                if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM questions WHERE external_id=?"
                        + " AND question_type IN ('tqtNormal','tqtMultipleImage')", new String[]{id}) > 0) {
                    // Adds a comma only between kept ids, so "a,b,c" with b dropped becomes "a,c".
                    kept.append(kept.length() == 0 ? "" : ",").append(id);
                }
            }
            db.execSQL("UPDATE test_types SET question_ids=? WHERE _id=?", new Object[]{kept.toString(), c.getLong(0)});
        }
        c.close();
    }

    static Fragment show(QuestionActivity exam, int page) {
        // Jumps straight to the page without smooth scrolling, then waits until the adapter has
        // built that page's fragment.
        exam.mPager.setCurrentItem(page, false);
        assertTrue(TestSupport.idleUntil(() -> exam.mAdapter.getCachedFragment(page, false) != null));
        return exam.mAdapter.getCachedFragment(page, false);
    }

    /** Shows questions 1..{@code upTo} and taps the right answers of the first {@code right}, one wrong answer of the rest. */
    static void answer(QuestionActivity exam, int right, int upTo) {
        SingleQuestionMarker marker = new SingleQuestionMarker();
        // Question i (0-based) is on pager page i + 1.
        for (int i = 0; i < upTo; i++) {
            QuestionFragment question = (QuestionFragment) show(exam, i + 1);
            TheoryQuestion q = question.getQuestion();
            boolean[] correct = marker.getRealAnswersInSetOrder(q);
            for (int a = 0; a < q.getAnswerCount(); a++) {
                // For a right answer, taps every answer flagged correct, so questions with several
                // correct answers are fully answered. For a wrong answer, taps only the first
                // answer flagged incorrect.
                if (correct[a] == (i < right)) {
                    question.onItemTouchClick(question.mListView, null, a);
                    if (i >= right) {
                        break;
                    }
                }
            }
        }
    }

    /** From the in-test review page: the mark button and the dialog's confirm. */
    static void markFromReview(QuestionActivity exam) {
        // Page 51 is the in-test review page that follows the 50 questions and carries the mark
        // button.
        show(exam, 51);
        exam.findViewById(R.id.button_bar_mark).performClick();
        assertTrue(TestSupport.idleUntil(() -> exam.getSupportFragmentManager().findFragmentByTag("mark_all") != null));
        DialogFragment markAll = (DialogFragment) exam.getSupportFragmentManager().findFragmentByTag("mark_all");
        markAll.getDialog().findViewById(R.id.button_mark).performClick();
        // Waits until marking has finished and the pager shows a report whose view exists.
        assertTrue(TestSupport.idleUntil(() -> exam.mAdapter.mMarkingCompleted && report(exam) != null));
    }

    static PracticeReportContainerFragment report(QuestionActivity exam) {
        // Returns null while the current page is not a laid-out report, so idleUntil can poll it.
        Fragment f = exam.mAdapter.getCachedFragment(exam.mPager.getCurrentItem(), false);
        return f instanceof PracticeReportContainerFragment && f.getView() != null
                ? (PracticeReportContainerFragment) f : null;
    }

    static ExamInTestReviewFragment review(QuestionActivity exam) {
        Fragment f = exam.mAdapter.getCachedFragment(exam.mPager.getCurrentItem(), false);
        return f instanceof ExamInTestReviewFragment && f.getView() != null ? (ExamInTestReviewFragment) f : null;
    }

    /** Taps a filter on the review page; returns the questions (0-based) the pager is limited to. */
    static List<Integer> filter(QuestionActivity exam, int button) {
        review(exam).getView().findViewById(button).performClick();
        assertTrue(TestSupport.idleUntil(() -> review(exam) != null));
        // Null when no filter is active, as the second tap on the flagged filter shows.
        return exam.mAdapter.mCurrentPageIndicesSequence;
    }

    static String verdict(QuestionActivity exam) {
        View view = report(exam).getView();
        // Joins the verdict and score with a space, for example "Test passed 50/50".
        return ((TextView) view.findViewById(R.id.results_verdict)).getText() + " "
                + ((TextView) view.findViewById(R.id.results_score)).getText();
    }

    /** correct, total, type and passed of the last stored session. */
    static String lastSession() {
        SQLiteDatabase db = CITBDatasetDatabaseFromPackage.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Concatenates the four columns of the row with the highest _id, that is, the newest
        // session.
        return DatabaseUtils.stringForQuery(db, "SELECT correct_questions||' '||total_questions||' '||type||' '||passed"
                + " FROM sessions ORDER BY _id DESC LIMIT 1", null);
    }

    static Object fieldOfType(Object owner, Class<?> type) throws IllegalAccessException {
        // Walks up from the runtime class through its superclasses and returns the first field
        // whose type fits, in the order getDeclaredFields lists them.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
        // Reached only when no class in the hierarchy declares a field of that type.
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner);
    }
}
