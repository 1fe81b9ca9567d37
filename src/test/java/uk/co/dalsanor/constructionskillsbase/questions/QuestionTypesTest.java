/*
 * Builds a practice session of one question for each question type, answers it right and then
 * wrong, and checks the mark shown on the page against the session result. Question ids come from
 * the sample database, taken in _id order, and are passed as a search-practice intent, so each
 * session holds exactly that one question. Beyond this basic round, a reordering answer must
 * survive the app going to the background and must stay fixed once marked wrong. A six-target
 * image question is marked by the marker directly, and the mock test's case studies are marked and
 * listed for review.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.CITBDatasetDatabaseFromPackage;
import uk.co.dalsanor.constructionskillsbase.QuestionsTable;
import uk.co.dalsanor.constructionskillsbase.TestSupport;
import uk.co.dalsanor.constructionskillsbase.questions.casestudies.CaseStudyQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionMarker;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionResult;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.PracticeDragAndDropReorderingQuestionFragment;

/**
 * Every question type answered right and wrong and marked as such, on the page and in the
 * session result. Each question is practised alone, as the search's "practise" button starts it.
 * The screen is as wide as the sample hot-spot pictures, because Robolectric's legacy bitmaps keep
 * their pixels only when Picasso does not scale them, and tall enough to show every answer row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w216dp-h800dp")
public class QuestionTypesTest {

    /**
     * Runs before every test, so each one starts with the registration preferences and a fresh
     * database helper.
     */
    @Before
    public void freshDatabase() {
        TestSupport.registerCandidate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void normalWithOneAnswer() {
        // The first normal question (no case study) with exactly one correct answer; the next test
        // takes one with exactly two.
        rightAndWrong(normal(1));
    }

    @Test
    public void normalWithSeveralAnswers() {
        rightAndWrong(normal(2));
    }

    @Test
    public void multipleImage() {
        rightAndWrong(ofType(CitbQuestionType.MULTIPLE_IMAGES));
    }

    @Test
    public void dragAndDropText() {
        rightAndWrong(ofType(CitbQuestionType.DRAG_AND_DROP_TEXT));
    }

    @Test
    public void dragAndDropImage() {
        rightAndWrong(ofType(CitbQuestionType.DRAG_AND_DROP_IMAGE));
    }

    @Test
    public void dragAndDropReordering() {
        String id = ofType(CitbQuestionType.DRAG_AND_DROP_REORDERING);
        rightAndWrong(id);

        // An order arranged before the app went to the background is the one marked.
        QuestionActivity activity = Sessions.session(practise(id));
        Sessions.answer(activity, true);
        // The order is set before the activity is paused, stopped, restarted and resumed, and
        // marking afterwards must still find it right.
        Sessions.controller.pause().stop().restart().resume();
        Sessions.idle(500);
        assertTrue(Sessions.mark(activity));

        // Once marked wrong the rows, and the correct order shown below them, stay where they are.
        activity = Sessions.session(practise(id));
        Sessions.answer(activity, false);
        assertFalse(Sessions.mark(activity));
        PracticeDragAndDropReorderingQuestionFragment page = (PracticeDragAndDropReorderingQuestionFragment) Sessions.page(activity);
        // The order on screen at the moment of marking, kept to compare after the later changes.
        List<Integer> marked = page.uiHelper.adapter.getViewedOrder();
        Sessions.answer(activity, true);
        // Drags further than there are rows (size plus 3), so any row that could still move would
        // move.
        Sessions.dragUp(page.uiHelper.recyclerView, marked.size() + 3);
        assertEquals(marked, page.uiHelper.adapter.getViewedOrder());
    }

    @Test
    public void dragAndDropImageOfSixTargetsIsMarkedOnEachTarget() {
        // The layout has six rows; the page reads one result for each of the question's targets.
        TheoryQuestion question = new TheoryQuestion();
        question.setQuestionType(CitbQuestionType.DRAG_AND_DROP_IMAGE.code);
        question.setAnswerCount(6);
        question.setTargetCount(6);
        List<Answer> answers = Arrays.asList(question.answer1, question.answer2, question.answer3,
                question.answer4, question.answer5, question.answer6);
        List<Target> targets = Arrays.asList(question.target1, question.target2, question.target3,
                question.target4, question.target5, question.target6);
        SparseIntArray placed = new SparseIntArray();
        for (int i = 0; i < 6; i++) {
            answers.get(i).setAnswerMedia("a" + i + ".png");
            answers.get(i).setCorrectGroup(i + 1);
            // Answer i has group i+1 and is paired with target 5-i, which is given that same
            // group. For example, answer 2 (group 3) goes to target 3, which holds group 3. The
            // pairing is reversed, so matching each answer to the target of the same index would
            // give the wrong group for every pair.
            targets.get(5 - i).setGroupIndex(i + 1);
            placed.put(i, 5 - i);
        }
        question.generateRandomAnswerList();
        OneToOneSelectionResult result = new OneToOneSelectionMarker().mark(question, placed);
        assertTrue(result.overallResult);
        // All six per-target results must be true, not only the overall one.
        for (int target = 0; target < 6; target++) {
            assertTrue(result.answersResult[target]);
        }
    }

    @Test
    public void hotSpot() {
        rightAndWrong(ofType(CitbQuestionType.HOT_SPOT));
    }

    @Test
    public void hotArea() {
        rightAndWrong(ofType(CitbQuestionType.HOT_AREA));
    }

    @Test
    public void caseStudiesInTheMockTest() {
        // Case studies are asked only in the mock test; the sample draws two of its three.
        QuestionActivity exam = Sessions.session(new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("selection_type", "practice_exam").putExtra("question_count", 50));
        List<Integer> caseStudies = new ArrayList<>();
        for (int i = 0; i < exam.questionManager.getSize(); i++) {
            if (exam.questionManager.getQuestion(i) instanceof CaseStudyQuestion) {
                caseStudies.add(i);
            }
        }
        // The sample's case studies appear only in the mock test, and a 50-question exam must draw
        // exactly two of them.
        assertEquals(2, caseStudies.size());
        for (int i = 0; i < 2; i++) {
            exam.onGoToQuestion(caseStudies.get(i));
            Sessions.idle(500);
            // The first case study is answered right and the second wrong, so the marked result
            // tells them apart.
            Sessions.answer(exam, i == 0);
        }
        exam.onMarkAllDialog_confirm();
        assertTrue(TestSupport.idleUntil(() -> exam.mAdapter.mMarkingCompleted));
        // The session result holds one flag per question index, so each case study is looked up by
        // its place in the exam.
        boolean[] correct = exam.questionManager.mSessionResult.getBooleanArray("correct_questions_array");
        assertTrue(correct[caseStudies.get(0)]);
        assertFalse(correct[caseStudies.get(1)]);
        // The review list gives each case study's scenario with its question.
        TheoryQuestion question = exam.questionManager.getQuestion(caseStudies.get(0));
        // The review text is the 1-based number, the scenario, a line break and then the question,
        // for example "7. <scenario>\n<question>" for index 6.
        assertEquals((caseStudies.get(0) + 1) + ". " + question.getCaseStudyText() + "\n" + question.getQuestion(),
                exam.questionManager.getPostReviewData().get(caseStudies.get(0)).getText());
    }

    /**
     * Runs two fresh sessions on the same question: answered right, then wrong. Each time both the
     * mark shown on the page and the stored result must match.
     */
    private static void rightAndWrong(String uniqueId) {
        for (boolean right : new boolean[]{true, false}) {
            QuestionActivity activity = Sessions.session(practise(uniqueId));
            Sessions.answer(activity, right);
            assertEquals("shown after marking", right, Sessions.mark(activity));
            Sessions.click(activity, R.id.button_bar_next);
            Bundle result = Sessions.results(activity);
            // Index 0, because the session holds just the one question.
            assertEquals("session result", right, result.getBooleanArray("correct_questions_array")[0]);
        }
    }

    /**
     * A search-practice intent with the single given id and a count of 1, as the search's Practise
     * button would start it.
     */
    private static Intent practise(String uniqueId) {
        return new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("selection_type", "practice_question_search")
                .putExtra("question_ids", new String[]{uniqueId})
                .putExtra("question_count", 1);
    }

    private static String ofType(CitbQuestionType type) {
        // Takes the lowest-_id question of that type; with no such question, index 0 is out of
        // range and the test fails.
        return ids("question_type=?", type.code)[0];
    }

    /**
     * Loads each normal question through the app's questions table and returns the first whose
     * count of correct answers matches.
     */
    private static String normal(int correctAnswers) {
        QuestionsTable table = (QuestionsTable) CITBDatasetDatabaseFromPackage.getInstance(RuntimeEnvironment.getApplication())
                .getDbReferencer().getQuestionsTable();
        // Normal questions that carry case study text are left out.
        for (String id : ids("question_type=? AND case_study_text IS NULL", CitbQuestionType.NORMAL.code)) {
            if (table.getItem(id).getCorrectAnswerCount() == correctAnswers) {
                return id;
            }
        }
        throw new AssertionError("no such question in the sample");
    }

    /**
     * Runs the query in _id order and returns the unique ids, an empty array if nothing matches.
     */
    private static String[] ids(String where, String... args) {
        try (Cursor c = CITBDatasetDatabaseFromPackage.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("questions", new String[]{"unique_id"}, where, args, null, null, "_id")) {
            String[] ids = new String[c.getCount()];
            while (c.moveToNext()) {
                // The cursor position is used as the array index, so the ids keep the query's _id
                // order.
                ids[c.getPosition()] = c.getString(0);
            }
            return ids;
        }
    }
}
