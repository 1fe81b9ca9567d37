package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.questions.TestTypeEntry;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestionSet;
import uk.co.dalsanor.imagitechlibrary.ADbHelper;
import uk.co.dalsanor.imagitechlibrary.XMLParser;

/**
 * The app's one database connection. Its main database is the read-only dataset (questions,
 * test_types, test_centres), built from the files packaged in assets when it is first opened and
 * rebuilt when DATABASE_VERSION goes up. The user's own data (question_progress, sessions) lives in
 * citbuser.db, which is attached as "userDb" every time the connection opens. The dataset has no
 * table of those names, so unqualified question_progress and sessions resolve to userDb.
 */
public class CITBDatasetDatabaseFromPackage extends ADbHelper {

    public static final String DATABASE_NAME = "citbdataset.db";
    /**
     * Raise this when the packaged dataset changes. The next open (the splash opens the database
     * first) then rebuilds the dataset tables from assets.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Deleted by the progress screens to reset the user's data, after which resetInstance must be
     * called.
     */
    public static final String USER_DATABASE_NAME = "citbuser.db";
    public static final int USER_DATABASE_VERSION = 1;

    /** The questions, as a TheoryQuestionSet. */
    public static final String QUESTIONS_ASSET = "dataset/questions.xml";
    /** Tab-separated, a header line and then one test_types row a line. */
    public static final String TEST_TYPES_ASSET = "dataset/test_types.tsv";
    /** Tab-separated, a header line and then one test_centres row a line. */
    public static final String TEST_CENTRES_ASSET = "dataset/test_centres.tsv";

    private static CITBDatasetDatabaseFromPackage sInstance;

    public final Context mContext;
    public final DbReferencer mDbReferencer;
    public final UserDatabaseHelper mUserDbHelper;

    /**
     * The one helper of the process, made on first use from the application context.
     */
    public static synchronized CITBDatasetDatabaseFromPackage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CITBDatasetDatabaseFromPackage(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Closes and drops the helper, for use after citbuser.db has been deleted. The next getInstance
     * makes a new helper, which creates an empty citbuser.db on its first open.
     */
    public static synchronized void resetInstance(Context context) {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    private CITBDatasetDatabaseFromPackage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mDbReferencer = new DbReferencer();
        mUserDbHelper = new UserDatabaseHelper(context);
    }

    public ICITBDatabaseDbReferencer getDbReferencer() {
        return mDbReferencer;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside the open's transaction, so a failed load leaves no half-filled dataset.
        mDbReferencer.getQuestionsTable().createTable(db);
        mDbReferencer.getTestTypesTable().createTable(db);
        mDbReferencer.getTestCentresTable().createTable(db);
        loadQuestions(db);
        loadTestTypes(db);
        loadTestCentres(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("Replacing dataset version %d with %d", oldVersion, newVersion);
        // The dataset holds no user data, so an upgrade replaces it with the packaged one.
        mDbReferencer.getQuestionsTable().removeTable(db);
        mDbReferencer.getTestTypesTable().removeTable(db);
        mDbReferencer.getTestCentresTable().removeTable(db);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Creates or upgrades citbuser.db on a connection of its own first, so the user tables are
        // made in that file. Every open needs the attach again, as callers close this connection.
        mUserDbHelper.getWritableDatabase().close();
        db.execSQL("ATTACH DATABASE ? AS userDb",
                new Object[]{mContext.getDatabasePath(USER_DATABASE_NAME).getPath()});
    }

    public final void loadQuestions(SQLiteDatabase db) {
        XMLParser<TheoryQuestionSet> parser =
                new XMLParser<TheoryQuestionSet>(mContext, TheoryQuestionSet.class, "QUESTIONS_XML_PARSED") {};
        try {
            InputStream inputStream = mContext.getAssets().open(QUESTIONS_ASSET);
            try {
                parser.setInputStream(inputStream);
                parser.parseFile();
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            throw new SQLiteException("Could not read " + QUESTIONS_ASSET, e);
        }
        QuestionsTable questionsTable = mDbReferencer.getQuestionsTable();
        List<TheoryQuestion> questions = parser.getDataSet().getQuestionsList();
        for (TheoryQuestion question : questions) {
            questionsTable.addItem(question, db);
        }
        Timber.d("Loaded %d questions", questions.size());
    }

    public final void loadTestTypes(SQLiteDatabase db) {
        TestTypesTable testTypesTable = mDbReferencer.getTestTypesTable();
        for (String[] row : readTabSeparatedAsset(TEST_TYPES_ASSET)) {
            // test_type_name, category_name, rule_id, selection_count, question_ids
            TestTypeEntry entry = new TestTypeEntry();
            entry.setTestTypeName(row[0]);
            entry.setCategoryName(row[1]);
            entry.setRuleId(Long.parseLong(row[2]));
            entry.setSelectionCount(Integer.parseInt(row[3]));
            entry.setQuestionIds(row[4]);
            testTypesTable.addItem(entry, db);
        }
    }

    public final void loadTestCentres(SQLiteDatabase db) {
        TestCentresTable testCentresTable = mDbReferencer.getTestCentresTable();
        for (String[] row : readTabSeparatedAsset(TEST_CENTRES_ASSET)) {
            // site_group_name, site_id, site_name, address1, address2, address3, city, country,
            // postal_code, latitude, longitude
            Addresses addresses = new Addresses();
            addresses.setSiteGroupName(emptyToNull(row[0]));
            addresses.setSiteId(row[1]);
            addresses.setSiteName(row[2]);
            addresses.setAddress1(emptyToNull(row[3]));
            addresses.setAddress2(emptyToNull(row[4]));
            addresses.setAddress3(emptyToNull(row[5]));
            addresses.setCity(emptyToNull(row[6]));
            addresses.setCountry(emptyToNull(row[7]));
            addresses.setPostalCode(row[8]);
            addresses.setLatidude(Double.parseDouble(row[9]));
            addresses.setLongitude(Double.parseDouble(row[10]));
            testCentresTable.addItem(addresses, db);
        }
    }

    /**
     * The rows of a tab-separated asset after its header line, each split into its fields. Blank
     * lines are skipped.
     */
    public final List<String[]> readTabSeparatedAsset(String assetName) {
        List<String[]> rows = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(mContext.getAssets().open(assetName), "UTF-8"));
            try {
                // The first line is the header
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        rows.add(line.split("\t", -1));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new SQLiteException("Could not read " + assetName, e);
        }
        return rows;
    }

    private static String emptyToNull(String value) {
        return (value.length() == 0) ? null : value;
    }

    /**
     * Hands out the tables. Each read or write asks the helper for its database again, because
     * callers close it after use.
     */
    public class DbReferencer implements ICITBDatabaseDbReferencer {

        public final QuestionsTable mQuestionsTable = new QuestionsTable(this);
        public final QuestionProgressTable mQuestionProgressTable = new QuestionProgressTable(this);
        public final SessionsTable mSessionsTable = new SessionsTable(this);
        public final TestTypesTable mTestTypesTable = new TestTypesTable(this);
        public final TestCentresTable mTestCentresTable = new TestCentresTable(this);

        @Override
        public SQLiteDatabase getReadableDb() {
            return getReadableDatabase();
        }

        @Override
        public SQLiteDatabase getWritableDb() {
            return getWritableDatabase();
        }

        @Override
        public TestCentresTable getTestCentresTable() {
            return mTestCentresTable;
        }

        @Override
        public QuestionProgressTable getQuestionProgressTable() {
            return mQuestionProgressTable;
        }

        @Override
        public SessionsTable getSessionsTable() {
            return mSessionsTable;
        }

        @Override
        public TestTypesTable getTestTypesTable() {
            return mTestTypesTable;
        }

        @Override
        public QuestionsTable getQuestionsTable() {
            return mQuestionsTable;
        }
    }

    /**
     * citbuser.db on its own. Its main database is that file, so the tables' unqualified CREATE
     * TABLE statements make question_progress and sessions there.
     */
    public class UserDatabaseHelper extends ADbHelper {

        public UserDatabaseHelper(Context context) {
            super(context, USER_DATABASE_NAME, null, USER_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mDbReferencer.getQuestionProgressTable().createTable(db);
            mDbReferencer.getSessionsTable().createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is only the first version so far.
        }
    }
}
