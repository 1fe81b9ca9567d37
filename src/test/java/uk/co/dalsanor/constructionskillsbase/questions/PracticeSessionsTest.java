/*
 * Opens each practice job from the knowledge-questions menu and follows it to its result. A quick
 * practice is answered with one wrong question, and its report, review list and stored rows are
 * checked. The category and style choosers must build sessions that hold only what was chosen.
 * Flagging, wrong answers and a word search must each feed their own list, which can be both
 * viewed and practised. A search left running while the screen is rebuilt must not break the new
 * screen. Each test starts from registerCandidate's fresh preferences and database, and reads the
 * shared database only after background tasks finish.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.CITBDatasetDatabaseFromPackage;
import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.CategoriesActivity;
import uk.co.dalsanor.constructionskillsbase.PractiseByStyleActivity;
import uk.co.dalsanor.constructionskillsbase.ProblemQuestionsListActivity;
import uk.co.dalsanor.constructionskillsbase.QuestionSearchFragment;
import uk.co.dalsanor.constructionskillsbase.ReviewQuestionListFragment;
import uk.co.dalsanor.constructionskillsbase.TestSupport;

/**
 * The practice jobs of the knowledge-questions page, each from its menu button: quick practice,
 * chosen categories, a question style, flagged questions, problem questions and search. Sized as
 * in QuestionTypesTest, since sessions may hold any question type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w216dp-h800dp")
public class PracticeSessionsTest {

    /**
     * Runs before every test, so each one has the registration preferences and does not reuse an
     * earlier test's database helper or Picasso.
     */
    @Before
    public void freshDatabase() {
        TestSupport.registerCandidate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void quickPracticeIsMarkedReportedByCategoryAndStored() {
        QuestionActivity session = Sessions.session(Sessions.fromMenu(R.id.button_quick_test));
        // Twenty questions plus one more page; the last Next opens the report on that extra page.
        assertEquals(21, session.mAdapter.getCount());
        for (int i = 0; i < 20; i++) {
            // Only question index 1 is answered wrongly, so the expected totals are 19 of 20
            // right, with exactly one wrong answer in that question's category.
            boolean right = i != 1;
            Sessions.answer(session, right);
            assertEquals(right, Sessions.mark(session));
            Sessions.click(session, R.id.button_bar_next);
        }
        // The last Next opens the report, which marks the session.
        assertTrue(TestSupport.idleUntil(() -> session.mAdapter.mMarkingCompleted));
        Sessions.idle(500);
        SessionScore score = session.questionManager.getSessionScore();
        // Marking runs after the report opens, so the score is read only once mMarkingCompleted is
        // set and the looper has run another 500 ms.
        assertEquals(19, score.getCorrectQuestions());
        int total = 0;
        String wrongCategory = session.questionManager.getQuestion(1).getCategoryName();
        for (CategoryScore category : score.getCategoryScoreList()) {
            total += category.getTotalQuestions();
            // In each category the number wrong (total minus correct) must be 1 for the wrong
            // question's category and 0 for every other one.
            assertEquals(category.getName().equals(wrongCategory) ? 1 : 0,
                    category.getTotalQuestions() - category.getCorrectQuestions());
        }
        assertEquals(20, total);
        Fragment report = Sessions.page(session);
        assertEquals("19/20", ((TextView) report.requireView().findViewById(R.id.results_score)).getText().toString());
        ListView categories = report.requireView().findViewById(android.R.id.list);
        // The report's list has one row more than the session's categories, so its count minus one
        // must equal the number of category scores.
        assertEquals(score.getCategoryScoreList().size(), categories.getAdapter().getCount() - 1);

        // Reviewing the answers: the list shows all twenty, and a row opens its marked question.
        Sessions.click(session, R.id.button_bar_review);
        ReviewQuestionListFragment review = (ReviewQuestionListFragment) report.getChildFragmentManager().findFragmentByTag("question_list");
        assertEquals(20, review.getListView().getCount());
        // Clicking row 1 must move the pager to question 1, the one answered wrongly.
        review.getListView().performItemClick(null, 1, 1);
        Sessions.idle(500);
        assertEquals(1, session.mPager.getCurrentItem());

        SQLiteDatabase db = CITBDatasetDatabaseFromPackage.getInstance(session).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT correct_questions, total_questions, type FROM sessions", null)) {
            assertTrue(c.moveToFirst());
            // The stored row must match the report: 19 correct out of 20. The session type stored
            // for a quick practice is checked as 1.
            assertEquals(Arrays.asList(19, 20, 1), Arrays.asList(c.getInt(0), c.getInt(1), c.getInt(2)));
        }
        // The wrong question's progress row records its last answer as not correct (0).
        try (Cursor c = db.rawQuery("SELECT last_answered_correctly FROM question_progress WHERE questionstable_id=?",
                new String[]{session.questionManager.getQuestion(1).getUniqueID()})) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
        // Every answered question gets its own progress row, so twenty answers give twenty rows.
        assertEquals(20, android.database.DatabaseUtils.queryNumEntries(db, "question_progress"));
    }

    @Test
    public void categoryPracticeHoldsOnlyThatCategory() {
        CategoriesActivity chooser = Sessions.launch(CategoriesActivity.class, Sessions.fromMenu(R.id.button_customise_test));
        // The chooser's rows are filled after it starts, so the test waits until all four sample
        // categories are on screen.
        assertTrue(TestSupport.idleUntil(() -> chooser.mListView.getChildCount() == 4));
        choose(chooser.mListView, "General safety");
        SeekBar count = chooser.findViewById(R.id.seekBar_question_count);
        // The slider's maximum is read after a category has been chosen; setting it to 10 must
        // give a session of exactly 10 questions.
        assertEquals(15, count.getMax());
        count.setProgress(10);
        Sessions.click(chooser, R.id.button_start);
        QuestionActivity session = Sessions.session(Sessions.next(chooser));
        assertEquals(10, session.questionManager.getSize());
        for (TheoryQuestion question : session.questionManager.getQuestionList()) {
            assertEquals("General safety", question.getCategoryName());
        }
    }

    @Test
    public void storedCategoryNoLongerOfferedChecksNoOtherRow() {
        // The stored choice names one category the list no longer offers; only the offered one,
        // "Health and welfare", may come back checked.
        CITBPreferenceUtils.setCategoriesSelected(RuntimeEnvironment.getApplication(),
                Arrays.asList("Retired category", "Health and welfare"));
        CategoriesActivity chooser = Sessions.launch(CategoriesActivity.class, Sessions.fromMenu(R.id.button_customise_test));
        assertTrue(TestSupport.idleUntil(() -> chooser.mListView.getChildCount() == 4));
        assertEquals(Arrays.asList("Health and welfare"), chooser.findAllItemsSelected());
    }

    @Test
    public void stylePracticeHoldsOnlyThatType() {
        PractiseByStyleActivity chooser = Sessions.launch(PractiseByStyleActivity.class, Sessions.fromMenu(R.id.button_practice_by_style));
        // Every style of the sample is offered, after the tutorial row.
        assertEquals(CitbQuestionType.values().length + 1, chooser.mListView.getCount());
        choose(chooser.mListView, CitbQuestionType.NORMAL.fullName);
        // With the slider at its end the session holds as many questions as the count shows.
        SeekBar count = chooser.findViewById(R.id.seekBar_question_count);
        // The count text is read before Start, with the slider at its maximum. For a session of 12
        // questions it would have to read "12 of 12 questions".
        count.setProgress(count.getMax());
        String shown = ((TextView) chooser.findViewById(R.id.practice_by_style_question_count_text)).getText().toString();
        Sessions.click(chooser, R.id.button_start);
        QuestionActivity session = Sessions.session(Sessions.next(chooser));
        int size = session.questionManager.getSize();
        assertEquals(size + " of " + size + " questions", shown);
        for (TheoryQuestion question : session.questionManager.getQuestionList()) {
            assertEquals(CitbQuestionType.NORMAL.code, question.getQuestionType());
            // Normal questions that belong to a case study are kept out of style practice.
            assertFalse(question.getCategoryName().equals("Case study"));
        }
    }

    @Test
    public void flaggedQuestionAppearsInFlaggedPracticeAndIsNoProblemQuestion() {
        QuestionActivity quick = Sessions.session(Sessions.fromMenu(R.id.button_quick_test));
        String flagged = quick.questionManager.getQuestion(0).getUniqueID();
        // A long press on the question box flags it.
        Sessions.longPress(((QuestionFragment) Sessions.page(quick)).mV_questionContainer);
        // The flag is written by an AsyncTask, so the progress table is queried only after the
        // queued tasks have finished.
        TestSupport.finishAsyncTasks();
        assertEquals(1, count("flagged=1"));
        assertEquals(View.VISIBLE, ((QuestionFragment) Sessions.page(quick)).flaggedCornerIcon.getVisibility());
        // Flagging is not answering: the question is neither wrong nor attempted.
        assertEquals(0, count("last_answered_correctly=0 OR total_attempts>0"));

        Intent flaggedPractice = Sessions.fromMenu(R.id.button_flagged_test);
        assertNotNull(flaggedPractice);
        // The flagged practice must hold exactly the one flagged question.
        assertEquals(Arrays.asList(flagged), Sessions.ids(Sessions.session(flaggedPractice)));
        // A null intent means the problem-questions button started nothing, since a flagged but
        // unanswered question is not a problem question.
        assertNull(Sessions.fromMenu(R.id.button_problem_questions));
    }

    @Test
    public void wrongAnswerMakesProblemQuestionToViewAndPractise() {
        QuestionActivity quick = Sessions.session(Sessions.fromMenu(R.id.button_quick_test));
        String wrong = quick.questionManager.getQuestion(0).getUniqueID();
        Sessions.answer(quick, false);
        Sessions.mark(quick);
        // The session is taken to its results before the problem list is opened from the menu.
        Sessions.results(quick);

        ProblemQuestionsListActivity problems = Sessions.launch(ProblemQuestionsListActivity.class,
                Sessions.fromMenu(R.id.button_problem_questions));
        assertEquals(1, problems.listView.getCount());
        // Tapping the only row opens that question in view mode; the Practise button then starts a
        // session with the same single question, which can be answered and marked right.
        problems.listView.performItemClick(problems.listView.getChildAt(0), 0, 0);
        QuestionActivity view = Sessions.session(Sessions.next(problems));
        assertEquals(Arrays.asList(wrong), Sessions.ids(view));
        assertTrue(((QuestionFragment) Sessions.page(view)).mViewMode);

        Sessions.click(problems, R.id.button_problem_questions_test);
        QuestionActivity practice = Sessions.session(Sessions.next(problems));
        assertEquals(Arrays.asList(wrong), Sessions.ids(practice));
        Sessions.answer(practice, true);
        assertTrue(Sessions.mark(practice));
    }

    @Test
    public void searchFindsQuestionByWordToViewAndPractise() {
        QuestionActivity search = Sessions.session(Sessions.fromMenu(R.id.button_question_search));
        QuestionSearchFragment page = (QuestionSearchFragment) Sessions.page(search);
        EditText term = page.requireView().findViewById(R.id.question_search_term_data);
        term.setText("ladder");
        // The keyboard's search action is what starts the search, not typing the term.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestSupport.idleUntil(() -> page.mListView.getAdapter() != null));
        // The practise button slides in and comes to rest where the layout put it.
        Sessions.idle(2000);
        // After 2 s the slide-in animation must have ended with no horizontal offset left.
        assertEquals(0f, page.mBtn_test.getTranslationX(), 0f);
        List<String> found = Arrays.asList(page.getQuestionIds());
        assertFalse(found.isEmpty());
        SQLiteDatabase db = CITBDatasetDatabaseFromPackage.getInstance(search).getReadableDatabase();
        for (String id : found) {
            try (Cursor c = db.rawQuery("SELECT question FROM questions WHERE unique_id=?", new String[]{id})) {
                assertTrue(c.moveToFirst() && c.getString(0).toLowerCase().contains("ladder"));
            }
        }
        // Every found question must contain the word, and the number found must equal the rows
        // that match the word (case study rows excluded), so no match is left out. SQLite's LIKE
        // ignores ASCII case, as the lowercase check above does.
        assertEquals(found.size(), android.database.DatabaseUtils.queryNumEntries(db, "questions",
                "question LIKE '%ladder%' AND category_name<>'Case study'"));

        page.getListView().performItemClick(null, 0, 0);
        QuestionActivity view = Sessions.session(Sessions.next(search));
        assertEquals(found, Sessions.ids(view));
        assertTrue(((QuestionFragment) Sessions.page(view)).mViewMode);
        // Back returns to the search page with the term kept.
        view.onBackPressed();
        Sessions.idle(500);
        QuestionSearchFragment again = (QuestionSearchFragment) Sessions.page(view);
        assertEquals("ladder", ((EditText) again.requireView().findViewById(R.id.question_search_term_data)).getText().toString());

        again.requireView().findViewById(R.id.button_question_search_test).performClick();
        QuestionActivity practice = Sessions.session(Sessions.next(view));
        assertEquals(found, Sessions.ids(practice));
    }

    @Test
    public void aSearchStillRunningWhenTheScreenTurnsLeavesTheGoneScreenAlone() {
        QuestionActivity search = Sessions.session(Sessions.fromMenu(R.id.button_question_search));
        // The paused executor holds the search's background work until runAll, so the activity is
        // recreated while the search is still pending. Its result then arrives after the old
        // screen is gone. The test passes if this throws nothing and the rebuilt activity has a
        // page.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((QuestionSearchFragment) Sessions.page(search)).performSearchAsync("ladder", false);
        Sessions.controller.recreate();
        background.runAll();
        Sessions.idle(500);
        // controller.get() now returns the recreated activity, not the search activity built
        // first.
        assertNotNull(Sessions.page(Sessions.controller.get()));
    }

    /**
     * Looks only at the rows that have been laid out, clicks the one whose text matches, and lets
     * the looper run 300 ms so the choice takes effect; if no row matches, the test fails.
     */
    private static void choose(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            if (label.equals(text.getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                Sessions.idle(300);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /**
     * Counts the progress rows matching a SQL condition, using the same shared database helper as
     * the app.
     */
    private static long count(String where) {
        return android.database.DatabaseUtils.queryNumEntries(
                CITBDatasetDatabaseFromPackage.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(),
                "question_progress", where);
    }
}
