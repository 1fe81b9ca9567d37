/*
 * Lets the user tick question styles and choose a question count on a slider, then starts the
 * variant's question activity with those choices as extras. On creation it keeps only styles that
 * have rows in the questions table, puts a tutorial header row above them, and restores the last
 * saved styles and count. Each change of selection re-counts matching questions and resets the
 * slider's range. Because the header takes list position 0, list positions and adapter indices
 * differ by the header count in both directions. The selection is written to preferences both when
 * starting and in onStop.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.CitbQuestionType;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils;
import uk.co.dalsanor.imagitechlibrary.IDbTable;
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils;

public class PractiseByStyleActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    public Resources mRes = null;
    public ListView mListView = null;
    public Button mBtn_start = null;
    public SeekBar mSeekBar_question_count = null;
    public TextView mTv_question_count_text = null;
    /**
     * Holds only the styles that passed the content filter in onCreate, so adapter index i sits at
     * list position i plus the header count.
     */
    public MutlipleChoiceStylesAdapter mAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practice_style);

        mRes = getResources();

        //Action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mListView = findViewById(android.R.id.list);
        mBtn_start = findViewById(R.id.button_start);
        mSeekBar_question_count = findViewById(R.id.seekBar_question_count);
        mTv_question_count_text = findViewById(R.id.practice_by_style_question_count_text);

        // Which styles have content?
        CitbQuestionType[] allTypes = CitbQuestionType.values();
        List<CitbQuestionType> filteredList = new ArrayList<>(allTypes.length);

        CITBDatasetDatabaseFromPackage db = CITBDatasetDatabaseFromPackage.getInstance(this);
        for (CitbQuestionType thisType : allTypes) {
            SQLiteDatabase sqDb = db.getWritableDatabase();
            // Counts rows whose question_type equals this style's code, with the code concatenated
            // into the selection text; a style with zero rows is left out of the list entirely.
            long count = DatabaseUtils.queryNumEntries(sqDb,
                    "questions",
                    "question_type='" + thisType.code + "'");
            if (count > 0) {
                filteredList.add(thisType);
            }
        }


        CitbQuestionType[] filteredArray = new CitbQuestionType[filteredList.size()];
        // The presized array is filled in place, keeping the order of CitbQuestionType.values().
        filteredArray = filteredList.toArray(filteredArray);
        mAdapter = new MutlipleChoiceStylesAdapter(this, R.layout.list_item_multiple_choice_category, filteredArray);
        // Multiple choice mode makes the ListView track check states itself; findAllItemsSelected
        // reads them and selectItems writes them by list position.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mListView.setOnItemClickListener(this);

        View headerView = getHeaderView();
        // The header becomes list position 0, shifting every style row down one slot, and
        // onItemClick treats it as the tutorial link rather than a style.
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mAdapter);


        // These values hold only until restoreUserCategorySelection calls updateCountUi, which
        // replaces max with the real total; attaching the listener afterwards keeps
        // onProgressChanged from running for this setProgress.
        mSeekBar_question_count.setMax(20);
        mSeekBar_question_count.setProgress(20);
        mSeekBar_question_count.setOnSeekBarChangeListener(this);


        //Restore state
        restoreUserCategorySelection();

        //Button
        mBtn_start.setOnClickListener(v -> {

            // Do we have any styles selected?
            boolean itemsSelected = false;
            // Stops at the first checked row; the scan covers every position getCount reports,
            // header included.
            for (int i = 0; i < mListView.getCount(); i++) {
                if (mListView.isItemChecked(i)) {
                    itemsSelected = true;
                    break;
                }
            }

            // Do we have a question count greater than 0?
            boolean questionCount = false;
            if (mSeekBar_question_count != null && mSeekBar_question_count.getProgress() > 0) {
                questionCount = true;
            }

            // Both checks must pass; otherwise the toast names the first failing one, with missing
            // styles reported ahead of a zero count.
            if (itemsSelected && questionCount) {

                // Setup default intent
                Intent intent = new Intent().setClass(PractiseByStyleActivity.this,
                        VariantConfig.getQuestionActivityClass());

                // Find the style(s) chosen
                List<CitbQuestionType> list = findAllItemsSelected();
                // Joins the codes in adapter order with commas and no trailing separator, so two
                // selected styles give "code1,code2".
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < list.size(); j++) {
                    sb.append(list.get(j).code);
                    if (j < list.size() - 1) {
                        sb.append(",");
                    }
                }

                intent.putExtra("question_type", sb.toString());
                intent.putExtra("selection_type", "practice_questions_by_type");

                if (mSeekBar_question_count != null) {
                    int count = mSeekBar_question_count.getProgress();
                    if (count > 0) {
                        intent.putExtra("question_count", count);
                    }
                }

                // Record selections for future default
                saveUserTypesSelection();

                PractiseByStyleActivity.this.startActivity(intent);

            } else {
                String text;
                // The missing-styles message takes precedence; the slider message shows only when
                // styles are ticked but the count is 0.
                if (!itemsSelected) {
                    text = "Select some styles first";
                } else {
                    text = "Use slider to select more questions";
                }
                Toast.makeText(PractiseByStyleActivity.this, text, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Inflates the same row layout the styles use, passing the ListView as parent with
     * attachToRoot false so the row gets list layout params without being added yet. The green
     * indicator sets it apart from the blue style rows.
     */
    public final View getHeaderView() {
        // Load layout for a list item
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.list_item_multiple_choice_category, mListView, false);

        // Header title
        TextView text1 = itemView.findViewById(android.R.id.text1);
        text1.setText("Question style tutorial");

        // Bar icon
        ImageView iv_bar = itemView.findViewById(R.id.category_code_bar);
        Resources res = itemView.getResources();
        iv_bar.setImageDrawable(CategoriesAdapter.getIndicatorDrawable(res.getColor(R.color.citb_light_green), res));


        return itemView;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_customise_test, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Help shows a dialog and logs a help telemetry event tagged practise_by_style; the home
        // arrow goes to the home screen through CITBNavUtils instead of the default up handling.
        if (id == R.id.menu_help) {

            HelpDialogUtils.show(this, R.string.help_title, R.string.help_practice_by_style, R.string.close_button);

            TelemetryHelperKt.logHelpEvent(this, "practise_by_style");

            return true;

        } else if (id == android.R.id.home) {
            CITBNavUtils.navigateToHome(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Maps checked list positions back to CitbQuestionType values in ascending position order.
     * Returns null when the ListView gives no checked-position array; callers here call size() on
     * the result directly, relying on the multiple choice mode set in onCreate.
     */
    public List<CitbQuestionType> findAllItemsSelected() {
        List<CitbQuestionType> list = null;

        //Get initial sparseArray of checked items
        SparseBooleanArray sparseCheckedArray = mListView.getCheckedItemPositions();

        if (sparseCheckedArray != null) {
            List<CitbQuestionType> items = mAdapter.getItems();

            list = new ArrayList<>(sparseCheckedArray.size());

            // The sparse array can keep entries for rows that were checked and then unchecked,
            // stored as false, so valueAt is tested rather than treating presence as checked.
            for (int i = 0; i < sparseCheckedArray.size(); i++) {
                int index = sparseCheckedArray.keyAt(i);
                // With one header, list position 3 becomes adapter index 2.
                index -= mListView.getHeaderViewsCount(); //We need to discard the header otherwise items are a slot off

                if (index >= 0) { //but some may be (-1) for headers
                    if (sparseCheckedArray.valueAt(i)) {
                        CitbQuestionType style = items.get(index);
                        Timber.d("style: " + style.fullName);
                        list.add(style);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Saving here keeps the selection and count even when the user leaves without pressing start.
     */
    @Override
    public void onStop() {
        //Save local state
        super.onStop();

        // Record selections for future default
        saveUserTypesSelection();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < mListView.getHeaderViewsCount()) {//Header: open the question style tutorial

            // Opens the page named by the question_styles_url string in CITBWebActivity, passed
            // under the url extra.
            startActivity(new Intent(this, CITBWebActivity.class).putExtra("url", getResources().getString(R.string.question_styles_url)));

        } else { //Question style tapped

            //Update question count based on current style selection
            int index = mSeekBar_question_count.getProgress();
            // The ListView toggles the row's check state before calling this listener, so
            // updateCountUi counts with the tapped style already added or removed, and keeps the
            // current slider value if the new total allows it.
            updateCountUi(index);
        }
    }


    /**
     * Checks the row of each saved code, adding the header count to turn adapter index j into a
     * list position. Codes missing from the filtered adapter are skipped, a repeated code checks
     * the same row again, and existing checks are never cleared.
     */
    public void selectItems(List<String> questionTypesCodeList) {

        int count = mAdapter.getCount();
        for (int i = 0; i < questionTypesCodeList.size(); i++) {
            for (int j = 0; j < count; j++) {
                CitbQuestionType type = mAdapter.getItem(j);
                if (type.code.equals(questionTypesCodeList.get(i))) {
                    mListView.setItemChecked(j + mListView.getHeaderViewsCount(), true);
                }
            }
        }
    }

    /**
     * Counts questions, case studies aside, matching the candidate mask and any selected style, then sets the slider
     * max to that total. A request over the total is capped, so 20 becomes 12 when there are 12. A
     * zero request becomes min(20, total). With no styles selected the total stays 0.
     */
    public void updateCountUi(int selectedCount) {

        CITBDatasetDatabaseFromPackage db = CITBDatasetDatabaseFromPackage.getInstance(this);
        IDbTable<TheoryQuestion> qTable = db.getDbReferencer().getQuestionsTable();

        int selectedTotal = 0;


        List<CitbQuestionType> list = findAllItemsSelected();


        // With no style selected the query is skipped, so the slider max becomes 0 and the text
        // shows the zero wording.
        if (list.size() > 0) {

            StringBuilder whereClause = new StringBuilder();
            // For two styles this builds "subset_mask&?>0 AND category_name<>? AND (question_type=?
            // OR question_type=?)", leaving out case studies as the session's query does.
            whereClause.append("subset_mask").append("&?>0").append(" AND category_name<>? AND ");

            whereClause.append("(");

            // Append one set of clause elements for each style
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                // Append one OR set for each code
                whereClause.append("question_type").append("=?");

                if (i != listSize - 1) {
                    whereClause.append(" OR ");
                }
            }

            whereClause.append(")");


            // First argument is the candidate mask, then the left-out category, the rest are the style codes
            String[] selectionArgs = new String[listSize + 2];
            // Argument order must follow the placeholders: the mask first, the category, then one
            // code per style.
            selectionArgs[0] = Integer.toString(CandidatePreferencesImpl.getCandidateMask(this));
            selectionArgs[1] = "Case study";

            for (int i = 0; i < list.size(); i++) {
                String questionTypeCode = list.get(i).code;
                selectionArgs[i + 2] = questionTypeCode;
            }

            // Only the _id column is fetched because just the row count is used; a null cursor
            // leaves the total at 0.
            Cursor c = qTable.query(whereClause.toString(), selectionArgs, new String[]{"_id"});
            if (c != null) {
                selectedTotal += c.getCount();
                c.close();
            }
        }


        //cap
        if (selectedCount > selectedTotal) {
            selectedCount = selectedTotal;
        } else if (selectedCount == 0) {
            int defaultCount = Math.min(20, selectedTotal);
            selectedCount = defaultCount;
        }

        String text = getQuestionCountText(selectedCount, selectedTotal);

        mTv_question_count_text.setText(text);
        // Max is set before progress because SeekBar clamps progress to the current max: with an
        // old max of 20, a new total of 35 and a count of 30, the reverse order would leave
        // progress at 20.
        mSeekBar_question_count.setMax(selectedTotal);
        // This setProgress can run onProgressChanged, which rewrites the text and enables or
        // disables the start button to match.
        mSeekBar_question_count.setProgress(selectedCount);
        mSeekBar_question_count.invalidate();


        //Clean up
        db.close();
    }


    /**
     * Returns the zero wording when nothing is available, otherwise the plural string formatted
     * with the capped selected count and the total. The plural form is chosen by the total, not
     * the selection, so 1 of 12 and 12 of 12 both use the form for 12.
     */
    public String getQuestionCountText(int selectedCount, int maxCount) {

        if (maxCount == 0) {
            return mRes.getString(R.string.practise_by_styles_wording_zero);
        }

        //cap
        if (selectedCount > maxCount) {
            selectedCount = maxCount;
        }

        int quantity = maxCount;

        String text = mRes.getQuantityString(R.plurals.practise_by_styles_wording, quantity, selectedCount, maxCount);
        return text;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        //cap
        int max = seekBar.getMax();
        if (progress > max) {
            progress = max;
        }


        String text = getQuestionCountText(progress, max);

        if (mTv_question_count_text != null) {
            mTv_question_count_text.setText(text);
        }

        // A zero count disables the start button and dims it to half opacity; any positive count
        // restores both.
        if (progress == 0) {
            mBtn_start.setEnabled(false);
            mBtn_start.setAlpha(.5f);
        } else {
            mBtn_start.setEnabled(true);
            mBtn_start.setAlpha(1f);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Stores the selected style codes and the raw slider value through CITBPreferenceUtils;
     * restoreUserCategorySelection reads the same two values back.
     */
    public void saveUserTypesSelection() {
        List<CitbQuestionType> list = findAllItemsSelected();
        int count = mSeekBar_question_count.getProgress();

        List<String> code_list = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            code_list.add(list.get(i).code);
        }

        CITBPreferenceUtils.setStylesSelected(this, code_list);
        CITBPreferenceUtils.setLastStylesQuestionCountSelected(this, count);
    }

    public void restoreUserCategorySelection() {
        List<String> defaultCodes = CITBPreferenceUtils.getStylesSelected(this);
        int defaultCount = CITBPreferenceUtils.getLastStylesQuestionCountSelected(this);

        // A null saved list skips re-checking, but updateCountUi still runs, so the slider range
        // and text are set from the database on every creation.
        if (defaultCodes != null) {
            selectItems(defaultCodes);
        }
        updateCountUi(defaultCount);
    }


    /**
     * Supplies the style rows; items is a fixed-size list backed by the constructor's array, so
     * its indices match adapter positions and findAllItemsSelected can index it directly.
     */
    public static class MutlipleChoiceStylesAdapter extends ArrayAdapter<CitbQuestionType> {
        public final List<CitbQuestionType> items;

        public MutlipleChoiceStylesAdapter(Context context, int resource, CitbQuestionType[] items) {
            super(context, resource, android.R.id.text1, items);
            this.items = Arrays.asList(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates or reuses the row and puts the item's toString into text1;
            // the lines below replace that with fullName.
            View itemView = super.getView(position, convertView, parent);

            CitbQuestionType item = getItem(position);

            // The row layout must hold a CheckedTextView with id text1, or this assignment fails
            // with a ClassCastException.
            CheckedTextView text1 = itemView.findViewById(android.R.id.text1);
            if (item != null) {
                text1.setText(item.fullName);
            }

            text1.setCheckMarkDrawable(R.drawable.checkbox_tiny);

            ImageView iv_bar = itemView.findViewById(R.id.category_code_bar);
            Resources res = itemView.getResources();
            // Style rows get the blue indicator, while the header row built in getHeaderView gets
            // the green one.
            iv_bar.setImageDrawable(CategoriesAdapter.getIndicatorDrawable(res.getColor(R.color.citb_full_blue), res));

            return itemView;
        }

        public List<CitbQuestionType> getItems() {
            return items;
        }
    }
}
