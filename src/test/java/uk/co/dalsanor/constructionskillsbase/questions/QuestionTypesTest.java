package uk.co.dalsanor.constructionskillsbase.questions;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.CITBDatasetDatabaseFromPackage;
import uk.co.dalsanor.constructionskillsbase.QuestionsTable;
import uk.co.dalsanor.constructionskillsbase.TestSupport;

/**
 * J16: every question type answered right and wrong and marked as such, on the page and in the
 * session result. Each question is practised alone, as the search's "practise" button starts it.
 * The screen is as wide as the sample hot-spot pictures, because Robolectric's legacy bitmaps keep
 * their pixels only when Picasso does not scale them, and tall enough to show every answer row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w216dp-h800dp")
public class QuestionTypesTest {

    @Test
    public void normalWithOneAnswer() {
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
        rightAndWrong(ofType(CitbQuestionType.DRAG_AND_DROP_REORDERING));
    }

    @Test
    public void hotSpot() {
        rightAndWrong(ofType(CitbQuestionType.HOT_SPOT));
    }

    @Test
    public void hotArea() {
        rightAndWrong(ofType(CitbQuestionType.HOT_AREA));
    }

    private static void rightAndWrong(String uniqueId) {
        for (boolean right : new boolean[]{true, false}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                    .putExtra("selection_type", "practice_question_search")
                    .putExtra("question_ids", new String[]{uniqueId})
                    .putExtra("question_count", 1);
            QuestionActivity activity = Sessions.session(intent);
            Sessions.answer(activity, right);
            assertEquals("shown after marking", right, Sessions.mark(activity));
            Sessions.click(activity, R.id.button_bar_next);
            Bundle result = Sessions.results(activity);
            assertEquals("session result", right, result.getBooleanArray("correct_questions_array")[0]);
        }
    }

    private static String ofType(CitbQuestionType type) {
        return ids("question_type=?", type.code)[0];
    }

    private static String normal(int correctAnswers) {
        QuestionsTable table = (QuestionsTable) CITBDatasetDatabaseFromPackage.getInstance(RuntimeEnvironment.getApplication())
                .getDbReferencer().getQuestionsTable();
        for (String id : ids("question_type=? AND case_study_text IS NULL", CitbQuestionType.NORMAL.code)) {
            if (table.getItem(id).getCorrectAnswerCount() == correctAnswers) {
                return id;
            }
        }
        throw new AssertionError("no such question in the sample");
    }

    private static String[] ids(String where, String... args) {
        TestSupport.registerCandidate(RuntimeEnvironment.getApplication());
        try (Cursor c = CITBDatasetDatabaseFromPackage.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("questions", new String[]{"unique_id"}, where, args, null, null, "_id")) {
            String[] ids = new String[c.getCount()];
            while (c.moveToNext()) {
                ids[c.getPosition()] = c.getString(0);
            }
            return ids;
        }
    }
}
