/*
 * Keeps a SQLite table of test types and draws random exam questions from it. Each row holds a
 * test type name, a category, a rule id, how many questions to draw and the pool of question
 * external ids as one text value. getNormalQuestionsSelection creates a
 * RandomQuestionObjGenerator, which reads every row whose name matches. For each row it draws up
 * to selection_count distinct pool ids that exist in the questions table and passes each to
 * onProcessIndex, which loads the TheoryQuestion and appends it. The generators are inner classes,
 * so they query this table and reach the questions table through mDbRefr.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Random;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.questions.CitbQuestionType;
import uk.co.dalsanor.constructionskillsbase.questions.TestTypeEntry;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.imagitechlibrary.GeneralUtils;
import uk.co.dalsanor.imagitechlibrary.IDbTable;

public class TestTypesTable extends RowIdKeyBasedTable<TestTypeEntry> {
    //region Constants
    public static final boolean DEBUG_FORCE_EXAM_QUESTION_TYPE = false;
    //endregion

    public ICITBDatabaseDbReferencer mDbRefr;

    //region Constructors
    public TestTypesTable(ICITBDatabaseDbReferencer dbRefr) {
        super("test_types", 1, TestTypeEntry.class, dbRefr, 5);
        mDbRefr = dbRefr;
    }
    //endregion

    //region Overrides

    @Deprecated
    @Override
    public TestTypeEntry getItem(String key) {
        // Always throws, because entries are looked up by their long _id.
        throw new UnsupportedOperationException("Use getItem(long)");
    }

    @Override
    public ContentValues inputAllContentValues(TestTypeEntry itemObj, ContentValues cv) {
        // The base class fills its own values first. The keys added after it must match the column
        // names in the CREATE TABLE statement below, or inserts would name columns that do not
        // exist.
        super.inputAllContentValues(itemObj, cv);

        cv.put("test_type_name", itemObj.getTestTypeName());
        cv.put("category_name", itemObj.getCategoryName());
        cv.put("rule_id", itemObj.getRuleId());
        cv.put("selection_count", itemObj.getSelectionCount());
        cv.put("question_ids", itemObj.getQuestionIds());

        return cv;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Open our own connection only when none was supplied
        SQLiteDatabase writableDb = (db == null) ? getDbReferencer().getWritableDb() : db;
        // question_ids stores the whole pool as one text value, which onProcessEntry splits with
        // GeneralUtils.convertStringToList. Every column except _id is not null, so an entry
        // missing any of these values cannot be stored.
        writableDb.execSQL("CREATE TABLE test_types (_id integer primary key autoincrement, test_type_name text not null, category_name text not null, rule_id integer not null, selection_count integer not null, question_ids text not null)");
        // A connection passed in belongs to the caller and stays open; only a connection opened
        // here is closed.
        if (db == null) {
            writableDb.close();
        }
    }

    @Override
    public void removeTable(SQLiteDatabase db) {
        SQLiteDatabase writableDb = (db == null) ? getDbReferencer().getWritableDb() : db;
        writableDb.execSQL("DROP TABLE IF EXISTS test_types;");
        if (db == null) {
            writableDb.close();
        }
    }

    public static final String[] COLUMNS = {
            "_id",
            "test_type_name",
            "category_name",
            "rule_id",
            "selection_count",
            "question_ids"
    };

    @Override
    public TestTypeEntry constructItem(Cursor cursor) {
        TestTypeEntry obj = new TestTypeEntry();

        // Reads the row the cursor is already on and never moves the cursor, so the caller must
        // position it first.
        obj.setTestTypeName(cursor.getString(cursor.getColumnIndex("test_type_name")));
        obj.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        obj.setRuleId(cursor.getLong(cursor.getColumnIndex("rule_id")));
        obj.setSelectionCount(cursor.getInt(cursor.getColumnIndex("selection_count")));
        obj.setQuestionIds(cursor.getString(cursor.getColumnIndex("question_ids")));

        obj.setUniqueID(cursor.getLong(cursor.getColumnIndex("_id")));

        return obj;
    }
    //endregion

    //region Methods

    public List<TheoryQuestion>  getPracticeExamQuestions(String testTypeName) {
        List<TheoryQuestion> questionList = new ArrayList<>();

        // For practice exams, we are using all questions.. normal style.
        questionList.addAll(getNormalQuestionsSelection(testTypeName));

        return questionList;
    }

    public List<TheoryQuestion> getNormalQuestionsSelection(String testTypeName) {
        // A new generator is made for each call, so its result list starts empty and never holds
        // questions from an earlier call.
        RandomQuestionObjGenerator generator = new RandomQuestionObjGenerator();
        generator.iterateThroughQuestions(testTypeName);
        // Questions arrive grouped by entry, in the order the rows were returned; the shuffle
        // mixes the entries together.
        List<TheoryQuestion> questionList = generator.getResultList();

        // Since the main question batch has been generated based on the given format, let's shuffle it.
        Collections.shuffle(questionList);

        return questionList;
    }

    // Question processing for theory questions
    public class RandomQuestionObjGenerator extends RandomQuestionGenerator<TheoryQuestion> {

        public String mTestTypeName;
        public List<TheoryQuestion> questionsList;

        public RandomQuestionObjGenerator() {
            super();

            questionsList = new ArrayList<>();
        }

        @Override
        public void iterateThroughQuestions(String testTypeName) {
            mTestTypeName = testTypeName;
            super.iterateThroughQuestions(testTypeName);
        }

        @Override
        public void onProcessIndex(String externalQuestionId) {
            String [] selectionArgs = new String[] { externalQuestionId };

            Cursor cursor = mQuestionsTable.query(
                    "external_id = ?",
                    selectionArgs, null);
            TheoryQuestion item = mQuestionsTable.constructItem(cursor);
            if(cursor != null) cursor.close();

            questionsList.add(item);
        }

        @Override
        public List<TheoryQuestion> getResultList() {
            return questionsList;
        }
    };

    public abstract class RandomQuestionGenerator<E> {

        public IDbTable<TheoryQuestion> mQuestionsTable;

        public RandomQuestionGenerator() {
            // Fetched once, when the generator is built, from the enclosing table's mDbRefr and
            // reused for every query the generator runs.
            this.mQuestionsTable = mDbRefr.getQuestionsTable();
        }

        public void iterateThroughQuestions(String testTypeName) {
            // Retrieve the theory questions given just the test_type_name

            String selection = "test_type_name LIKE ? COLLATE NOCASE";
            String[] selectionArgs = new String[]{testTypeName};
            // This query belongs to the enclosing TestTypesTable, so it reads test_types rows.
            // LIKE with NOCASE ignores case, so "Operatives" also finds "operatives", and any % or
            // _ in the name acts as a wildcard.
            Cursor cursor = query(selection, selectionArgs, COLUMNS);

            List<TestTypeEntry> entryList = convertCursorToList(cursor);
            if (cursor != null)
                cursor.close();

            // Each matching row is drawn from separately, so a test type spread over several rows
            // gets up to selection_count questions from each row's own pool.
            for (TestTypeEntry entry : entryList) {
                onProcessEntry(entry);
            }
        }

        /**
         * This method is called when currently processing test type entry.
         *
         * @param entry
         */
        public void onProcessEntry(TestTypeEntry entry) {
            List<String> questionIdList = GeneralUtils.convertStringToList(entry.getQuestionIds());

            int limit = entry.getSelectionCount();
            int totalEntries = questionIdList.size();

            List<Integer> indexList = new ArrayList<>(limit);
            // Holds every index already drawn or found missing. Once it holds as many indexes as
            // the pool has ids, nothing is left to draw.
            Set<Integer> unavailableIndexes = new HashSet<>();
            Random rand = new Random();

            List<TheoryQuestion> debugQuestionList;
            // With the flag off, this list stays empty and no question is forced. With it on,
            // every HOT_SPOT question is loaded so that one from this pool can be placed in the
            // test.
            if (DEBUG_FORCE_EXAM_QUESTION_TYPE) {
                String selection = "question_type='" +
                        CitbQuestionType.HOT_SPOT.code + "'";
                Cursor cursor = mQuestionsTable.query(selection, null, null);
                debugQuestionList = mQuestionsTable.convertCursorToList(cursor);
            } else {
                debugQuestionList = Collections.emptyList();
            }

            // Pick as many distinct, existing questions as the selection count asks for, or as
            // many as the list holds.
            for (int i = 0; i < limit; ++i) {
                int forcedDebugIndex = 0;
                String debugQuestionExternalId = null;

                // Debug mode, forcing a specific question type to be included in the test.
                if (DEBUG_FORCE_EXAM_QUESTION_TYPE) {
                    for (TheoryQuestion question : debugQuestionList) {
                        String externalId = question.getExternalID();
                        if (questionIdList.contains(externalId)) {
                            debugQuestionExternalId = externalId;
                            forcedDebugIndex = questionIdList.indexOf(externalId);
                            break;
                        }
                    }
                }

                int index = forcedDebugIndex;
                String externalQuestionId = debugQuestionExternalId;

                if (debugQuestionExternalId == null) {
                    boolean exists;

                    // Redraws while the index was already picked or its question is missing. For
                    // example, with pool [A, B, C] and B absent: drawing 1 marks B unavailable and
                    // loops, then drawing 0 accepts A.
                    do {
                        // Checked before each draw, which also covers an empty pool: with zero ids
                        // the check passes at once and rand.nextInt(0) is never reached. For
                        // example, with pool [A, B, C] all present and a limit of 5, the set holds
                        // 3 after three picks, so the fourth pass returns and the entry gives 3
                        // questions.
                        if (unavailableIndexes.size() >= totalEntries) {
                            return;
                        }
                        index = rand.nextInt(totalEntries);
                        externalQuestionId = questionIdList.get(index);
                        // Confirms that the id has a row in the questions table; a missing id is
                        // logged and marked unavailable.
                        Cursor cursor = mQuestionsTable.query(
                                "external_id=?",
                                new String[]{externalQuestionId}, null);
                        exists = cursor != null && cursor.getCount() > 0;
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (!exists) {
                            Timber.w("Question " + externalQuestionId + " not found. Trying to find another");
                            unavailableIndexes.add(index);
                        }

                    } while (indexList.contains(index) || (!exists));
                }

                onProcessIndex(externalQuestionId);

                // Recording the index in both places stops it being picked twice and counts it
                // toward the exhaustion check.
                indexList.add(index);
                unavailableIndexes.add(index);
            }
        }

        abstract public void onProcessIndex(String externalQuestionId);

        abstract public List<E> getResultList();
    };

    //endregion

}
