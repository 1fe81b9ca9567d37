/*
 * Shows, for each question category, how many questions the candidate has attempted out of those
 * available to them, and lets the candidate wipe that progress. updateProgress runs two grouped
 * queries on the dataset database and merges them by category name into CategoryScore objects for
 * the list adapter. The clear-data prompt opens from the menu or from a shake. A ShakeMonitor
 * reports shakes while it is registered on the accelerometer, from onResume to onPause, and its
 * listening flag is off while a shake prompt is open. Confirming the prompt deletes the user
 * database and reruns updateProgress.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.CategoryScore;
import uk.co.dalsanor.constructionskillsbase.questions.CategoryScoreAdapter;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils;
import uk.co.dalsanor.imagitechlibrary.util.DialogUtils;
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils;
import uk.co.dalsanor.mathete.model.ACategoryScore;

/**
 * Provides an overview of number of questions answered on a category by category basis.
 */
public class CategoryProgressActivity extends AppCompatActivity implements ShakeMonitor.OnShakeListener {
    /**
     * Fixed at true, so the action bar always shows Up, which onOptionsItemSelected sends to the
     * home screen.
     */
    public final boolean mShowHomeAsUp = true;
    public ListView mListView;
    /**
     * Null until onCreate fetches the sensor service; onResume and onPause rely on that.
     */
    public SensorManager mSensMgr = null;
    public ShakeMonitor mShakeMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_progress);
        mListView = (ListView) findViewById(android.R.id.list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(mShowHomeAsUp);
        // Runs before the shake objects exist; updateProgress uses only mListView and the
        // databases.
        updateProgress();

        mSensMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Created here but only attached to the accelerometer in onResume.
        mShakeMonitor = new ShakeMonitor();
        mShakeMonitor.setListener(this);
    }

    /**
     * Rebuilds the list on each call, so it also serves as the refresh after data removal. The
     * first query supplies each category's total and colour; the second supplies its attempted
     * count and the display order.
     */
    public final void updateProgress() {
        List<CategoryScore> copy = new ArrayList<>();
        CITBDatasetDatabaseFromPackage dbHelper =
                CITBDatasetDatabaseFromPackage.getInstance(this);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Questions match by bitwise AND with the candidate mask: with mask 6, subset_mask 4 is
        // included (4&6=4) and subset_mask 1 is not (1&6=0).
        String questionMask = Integer.toString(CandidatePreferencesImpl.getCandidateMask(this));
        String[] questionArgs = new String[]{questionMask};


        // Grouping by category_name gives one row per name, so the containsKey branch below only
        // overwrites an existing total.
        String totalQuestionsForCategories = "SELECT questions.category_name AS category_name, count(questions._id) AS total_questions, questions.category_color_index," +
                "questions.category_order_value," +
                "questions.subset_mask AS question_mask FROM questions WHERE question_mask&?<>0 GROUP BY questions.category_name";

        Cursor categoryCursor = db.rawQuery(totalQuestionsForCategories,
                questionArgs);

        Map<String, CategoryScore> mapCategories = new HashMap<>();

        if (categoryCursor != null) {
            if (categoryCursor.moveToFirst()) {
                do {
                    String categoryName =
                            categoryCursor.getString(categoryCursor.getColumnIndex("category_name"));
                    int totalQuestions =
                            categoryCursor.getInt(categoryCursor.getColumnIndex("total_questions"));
                    int colourIndex =
                            categoryCursor.getInt(categoryCursor.getColumnIndex("category_color_index"));
                    if (mapCategories.containsKey(categoryName)) {
                        mapCategories.get(categoryName).setTotalQuestions(totalQuestions);
                    } else {
                        CategoryScore score = new CategoryScore();
                        score.setName(categoryName);
                        score.setTotalQuestions(totalQuestions);
                        score.setColourIndex(colourIndex);
                        mapCategories.put(categoryName, score);
                    }
                } while (categoryCursor.moveToNext());
            }
            categoryCursor.close();
        }

        // The LEFT JOIN keeps questions with no progress row; their date_attempted is NULL, so the
        // CASE adds 0. For three questions where two have date_attempted above zero,
        // viewed_questions is 2. Rows arrive in category_order_value order, which becomes the list
        // order.
        String answeredQuestionsForCategories = "SELECT DISTINCT " +
                "questions._id AS _id," +
                "questions.category_name AS category_name," +
                "questions.category_color_index AS category_color_index, " +
                "count(questions._id) AS total_questions, " +
                "sum(CASE WHEN qp.date_attempted>0 THEN 1 ELSE 0 END)" +
                " AS viewed_questions " +
                "FROM questions " +
                "LEFT JOIN userDb.question_progress" +
                " AS qp ON qp.questionstable_id=" +
                "questions.unique_id " +
                "WHERE subset_mask&?>0 " +
                " AND category_name" +
                "<>? GROUP BY category_name" +
                " ORDER BY category_order_value ASC";


        // Because copy is filled only from this query, this category never reaches the list even
        // though the first query counted it.
        String excludedCategory = "Case study";
        String[] answeredArgs = new String[]{questionMask, excludedCategory};
        Cursor cursor = db.rawQuery(answeredQuestionsForCategories, answeredArgs);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String sectionName =
                            cursor.getString(cursor.getColumnIndex("category_name"));
                    int numberQuestionViewed = cursor.getInt(cursor.getColumnIndex("viewed_questions"));
                    // Expects the first query to have made an entry for this name; both queries
                    // filter on the same mask.
                    CategoryScore categoryScore = mapCategories.get(sectionName);
                    // The attempted count, not a count of correct answers, is what gets stored
                    // here.
                    categoryScore.setCorrectQuestions(numberQuestionViewed);
                    copy.add(categoryScore);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Closed only after both cursors that read from it are closed.
        dbHelper.close();

        CategoryScoreAdapter adapter =
                new CategoryScoreAdapter(this, R.layout.list_item_category_score, R.id.category_name, copy);

        mListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is skipped without an accelerometer and while a shake prompt has turned
        // listening off.
        Sensor sens = mSensMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sens != null && mShakeMonitor.isListening()) {
            mSensMgr.registerListener(mShakeMonitor, sens, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops accelerometer updates while the screen is paused.
        mSensMgr.unregisterListener(mShakeMonitor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_progress, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; others go to the superclass.
        if (item.getItemId() == R.id.menu_help) {
            HelpDialogUtils.show(this, R.string.help_title, R.string.help_progress_by_category, R.string.close_button);
            TelemetryHelperKt.logHelpEvent(this, "progress_category");
            return true;
        } else if (item.getItemId() == R.id.menu_clear_data) {
            showPromptToClearData();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            CITBNavUtils.navigateToHome(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShake() {
        // Stops further shakes from opening more prompts; the negative button or cancelling the
        // prompt turns listening back on.
        mShakeMonitor.setListening(false);
        showPromptToClearData();
    }

    public final void showPromptToClearData() {
        AlertDialog dialog = new AlertDialog.Builder(this).
                setTitle(R.string.remove_data_title).
                setMessage(R.string.remove_data_message).
                setPositiveButton(R.string.remove_data, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeUserData(CategoryProgressActivity.this);
                    }
                }).setNegativeButton(R.string.remove_data_negative
                ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        mShakeMonitor.setListening(true);
                    }
                }
        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mShakeMonitor.setListening(true);
            }
        }).create();

        DialogUtils.init(dialog).show();
    }

    /**
     * Removes the user data database and refreshes the current screen.
     *
     * @param context A reference to the current context.
     */
    public void removeUserData(Context context) {
        // The file is deleted first, then the cached helper is reset, so updateProgress fetches
        // the helper again and rebuilds the list from the state after removal.
        context.deleteDatabase("citbuser.db");
        CITBDatasetDatabaseFromPackage.resetInstance(context);
        updateProgress();
    }
}
