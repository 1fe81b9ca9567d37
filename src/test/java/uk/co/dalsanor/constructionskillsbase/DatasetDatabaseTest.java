/*
 * Tests the question database through its real helper: the packaged dataset, with citbuser.db
 * attached under the alias userDb. The helper singleton is reset before each test. The first test
 * reads every question back and checks its type code, class, lookup by unique ID and image assets.
 * It then checks that every question type occurs, that the mock exam draws 50 distinct questions,
 * and that there are several test centres. The second test saves a flag and a session and resets
 * the helper as a restart would. It reads them back with a join across both databases, then
 * deletes citbuser.db and checks that the progress is gone and the question count is unchanged.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.dalsanor.constructionskillsbase.questions.Answer;
import uk.co.dalsanor.constructionskillsbase.questions.CitbQuestionType;
import uk.co.dalsanor.constructionskillsbase.questions.NormalQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.casestudies.CaseStudyQuestion;

/** The question database through the real helper: the packaged dataset and citbuser.db attached as userDb. */
@RunWith(RobolectricTestRunner.class)
public class DatasetDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void dropHelper() {
        // Without this, a test would reuse the helper left by an earlier test, with its rows and
        // open connection.
        CITBDatasetDatabaseFromPackage.resetInstance(context);
    }

    @Test
    public void freshInstallHoldsTheDatasetAndEveryQuestionTypeReadsBack() throws IOException {
        ICITBDatabaseDbReferencer tables = CITBDatasetDatabaseFromPackage.getInstance(context).getDbReferencer();
        QuestionsTable questionsTable = (QuestionsTable) tables.getQuestionsTable();
        Set<CitbQuestionType> types = EnumSet.noneOf(CitbQuestionType.class);
        for (TheoryQuestion question : questionsTable.convertCursorToList(questionsTable.query(null, null, null))) {
            CitbQuestionType type = CitbQuestionType.findTypeByCode(question.getQuestionType());
            // The external ID is the failure message, so a mismatch names the question; the type
            // found for a code must carry that same code.
            assertEquals(question.getExternalID(), type.code, question.getQuestionType());
            types.add(type);
            // The row class depends on the category name: "Case study" rows must be
            // CaseStudyQuestion, every other row NormalQuestion.
            boolean caseStudy = "Case study".equals(question.getCategoryName());
            assertEquals(caseStudy ? CaseStudyQuestion.class : NormalQuestion.class, question.getClass());
            assertEquals(question.getExternalID(), questionsTable.getItem(question.getUniqueID()).getExternalID());
            for (String image : imagesOf(question)) {
                // Opening is enough: open throws IOException for a missing asset, which fails the
                // test.
                context.getAssets().open("images/" + image).close();
            }
        }
        // Compared with the whole enum, so a question type with no row in the dataset fails here.
        assertEquals(EnumSet.allOf(CitbQuestionType.class), types);

        // The mock exam draws 50 distinct questions from the MAP rows of test_types.
        Set<String> exam = new HashSet<>();
        for (TheoryQuestion question : ((TestTypesTable) tables.getTestTypesTable()).getPracticeExamQuestions("MAP")) {
            exam.add(question.getExternalID());
        }
        // The set drops repeated IDs, so 50 means 50 different questions, not only 50 rows.
        assertEquals(50, exam.size());
        TestCentresTable centres = (TestCentresTable) tables.getTestCentresTable();
        assertTrue(centres.convertCursorToList(centres.query(null, null, null)).size() > 1);
    }

    @Test
    public void progressAndSessionsSurviveARestartAndGoWithCitbuserDb() {
        ICITBDatabaseDbReferencer tables = CITBDatasetDatabaseFromPackage.getInstance(context).getDbReferencer();
        // Any question will do; the test works from this question's own IDs from here on.
        TheoryQuestion question = ((QuestionsTable) tables.getQuestionsTable()).getRandomList(1).get(0);
        QuestionProgress progress = new QuestionProgress();
        progress.setQuestionId(question.getUniqueID());
        progress.setFlagged(true);
        tables.getQuestionProgressTable().addItem(progress);
        Session session = new Session();
        session.setCorrectQuestions(15);
        session.setTotalQuestions(20);
        session.setType(1);
        tables.getSessionsTable().addItem(session);

        // A restart: the helper is closed and made again over the same files.
        CITBDatasetDatabaseFromPackage.resetInstance(context);
        CITBDatasetDatabaseFromPackage helper = CITBDatasetDatabaseFromPackage.getInstance(context);
        // Questions come from the dataset and progress from userDb, so the row comes back only if
        // citbuser.db was attached again after the reset.
        Cursor flagged = helper.getReadableDatabase().rawQuery("SELECT questions.external_id FROM questions"
                + " JOIN userDb.question_progress AS qp ON qp.questionstable_id=questions.unique_id"
                + " WHERE qp.flagged=?", new String[]{"1"});
        List<String> flaggedIds = new ArrayList<>();
        while (flagged.moveToNext()) {
            flaggedIds.add(flagged.getString(0));
        }
        flagged.close();
        assertEquals(Collections.singletonList(question.getExternalID()), flaggedIds);
        assertEquals(1, ((SessionsTable) helper.getDbReferencer().getSessionsTable()).getTotalSessions());
        // Counted before the user file is deleted, so the last assertion shows the dataset was not
        // affected.
        long questionCount = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "questions");

        // Reset progress, as the progress screens do it.
        context.deleteDatabase("citbuser.db");
        CITBDatasetDatabaseFromPackage.resetInstance(context);
        helper = CITBDatasetDatabaseFromPackage.getInstance(context);
        assertNull(helper.getDbReferencer().getQuestionProgressTable().getItem(question.getUniqueID()));
        assertEquals(0, ((SessionsTable) helper.getDbReferencer().getSessionsTable()).getTotalSessions());
        assertEquals(questionCount, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "questions"));
    }

    /** The files under assets/images that the question screens load for this question. */
    private static List<String> imagesOf(TheoryQuestion question) {
        List<String> images = new ArrayList<>();
        // Collects every answer's media file name and skips answers that have none.
        for (Answer answer : question.getAnswers()) {
            if (answer.getAnswerMedia() != null) {
                images.add(answer.getAnswerMedia());
            }
        }
        // A question without a click image adds only its answer media.
        if (question.getClickImage() != null) {
            images.add(question.getClickImage());
            String mask = question.getClickImageMask();
            // Hot-area questions have one mask file per target, with _1, _2 and so on put before
            // .png. For mask "q.png" and two targets this adds "q_1.png" and "q_2.png"; other
            // types add the mask name as it stands.
            if (CitbQuestionType.HOT_AREA.code.equals(question.getQuestionType())) {
                for (int i = 1; i <= question.getTargetCount(); i++) {
                    images.add(mask.replace(".png", "_" + i + ".png"));
                }
            } else {
                images.add(mask);
            }
        }
        return images;
    }
}
