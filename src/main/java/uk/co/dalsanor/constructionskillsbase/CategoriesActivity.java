/*
 * Shows the question categories as a multi-choice list and starts a practice test from the
 * categories the user ticks, sized by a seek bar. onCreate wires the views and adapter and starts
 * a cursor loader. When the loader delivers rows, CatActCursorLoaderCallbacks turns the stored
 * category names into row positions, swaps the cursor into the adapter, re-checks those rows and
 * calls updateCountUi. updateCountUi counts the questions in the ticked categories and rescales
 * the seek bar. onProgressChanged keeps the label and the start button in step with the bar.
 * onStop writes the ticked names and the bar value to preferences for the next load.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils;
import uk.co.dalsanor.imagitechlibrary.IDbTable;
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils;

/**
 * Backing activity for the customise test screen. This screen lists all of the categories of
 * question in the database.
 */
public class CategoriesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener
{

    public ListView mListView;
	public Button mBtn_start;
	public SeekBar mSeekBar_question_count;
	public TextView mTv_question_count_text;
	/**
	 * Created with no cursor. It stays empty until the loader callbacks hand it the category rows,
	 * so findAllItemsSelected must not run before the first load finishes.
	 */
	public MultipleChoiceCategoriesAdapter mAdapter;
	/**
	 * Held for the count wording built in getQuestionCountText.
	 */
	public Resources mRes;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);
		mRes = getResources();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.customise_test_title);
		
	    mListView = findViewById(android.R.id.list);
		mBtn_start = findViewById(R.id.button_start);
		mSeekBar_question_count = findViewById(R.id.seekBar_question_count);
		mTv_question_count_text = findViewById(R.id.categories_question_count_text);
		
	    // Binds the category_name column of each row to the row's text1 view.
	    mAdapter = new MultipleChoiceCategoriesAdapter(this, R.layout.list_item_multiple_choice_category, null, new String[]
	            { "category_name" }, new int[]
	    { android.R.id.text1 }, 0);
	    mListView.setAdapter(mAdapter);
	    
	    // In multiple-choice mode the ListView keeps the checked positions itself.
	    // findAllItemsSelected and restoreUserCategorySelection read and write those positions
	    // directly.
	    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
	    mListView.setOnItemClickListener(this);

        
        // These are placeholder limits until the real question count is known. updateCountUi later
        // resets the max to the number of questions in the ticked categories.
        mSeekBar_question_count.setMax(20);
        mSeekBar_question_count.setProgress(20);
        mSeekBar_question_count.setOnSeekBarChangeListener(this);
	    
	    LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Loader id 0 is initialised only when the manager reports no loader already running.
        if(!loaderManager.hasRunningLoaders())
        {
        	//Start the loader
        	loaderManager.initLoader(0, null, new CatActCursorLoaderCallbacks(this, mAdapter)); 
        }
        
		View.OnClickListener startBtnListener = (View v) ->
		{
			// One checked row is enough, so the scan stops at the first one it finds.
			boolean categoriesSelected = false;

			for (int i = 0; i < mListView.getCount(); i++)
			{
				// if some questions selected, break loop
				if (mListView.isItemChecked(i))
				{
					categoriesSelected = true;
					break;
				}
			}

			// A progress of 0 means no questions are chosen, and that blocks the start below as
			// well.
			boolean questionCountSelected = (mSeekBar_question_count != null && mSeekBar_question_count.getProgress() > 0);

			// Both conditions must hold. Otherwise a toast names the first one that is missing,
			// checking categories before the count.
			if (categoriesSelected && questionCountSelected)
			{
				// Send intent to the question activity, along with the seekbar value (# questions), the list of question categories and the type of questions to show
				Intent intent = new Intent().setClass(CategoriesActivity.this, VariantConfig.getQuestionActivityClass());

				// List of checked question categories
				List<String> categoriesSelectedArray = findAllItemsSelected();
				
				// Setup the question list query
				intent.putExtra("categories", categoriesSelectedArray.toArray(new String[categoriesSelectedArray.size()]));
				intent.putExtra("selection_type", "practice_questions_by_category");

				// Seekbar value (number of questions to show)
				if (mSeekBar_question_count != null)
				{
					// The branch is only reached when progress is above 0, so the question_count
					// extra is always added here.
					int count = mSeekBar_question_count.getProgress();
					if (count > 0)
						intent.putExtra("question_count", count);
				}
				startActivity(intent);
			}
			else
			{
				// user didn't select anything
				if (!categoriesSelected)
					Toast.makeText(CategoriesActivity.this, "Select some categories first", Toast.LENGTH_SHORT).show();
				else if (!questionCountSelected)
				{
				    Toast.makeText(CategoriesActivity.this, "Use slider to select more questions", Toast.LENGTH_SHORT).show();
				}
			}

		};

		mBtn_start.setOnClickListener(startBtnListener);
		
		 // Register Listener for swipe event.
	    CategoriesListOnSwipeTouchListener onSwipeTouchListener = new CategoriesListOnSwipeTouchListener(this, mListView, mAdapter);
	    // A right swipe over a row shows that category's questions-seen info through the adapter,
	    // and a left swipe hides it again.
	    mListView.setOnTouchListener(onSwipeTouchListener);
	}
	
	@Override
	public void onStop()
	{
		
		super.onStop();
		// Saved on every stop, including when the question activity is opened. The next load
		// restores this selection.
		saveUserCategorySelection();
	}

    /**
     * Extends the shared category callbacks so that the user's saved ticks come back each time a
     * cursor arrives.
     */
    public static class CatActCursorLoaderCallbacks extends CategoriesCursorLoaderCallbacks
    {
        public CategoriesActivity mActivity;

        public CatActCursorLoaderCallbacks(CategoriesActivity activity, CategoriesAdapter adapter)
        {
            super(activity, adapter);
            mActivity = activity;
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            return new CategoriesCursorLoader(mActivity);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
        {
            // Get stored user category selection
            List<String> storedSelectionList = CITBPreferenceUtils.getCategoriesSelected(mActivity.getApplication());
            int[] checkedItemPositions;
            // The positions are worked out on the new cursor before it is swapped in. When no
            // names are stored, the result is an empty array and nothing is re-checked.
            checkedItemPositions = storedSelectionList != null ? mActivity.getSelectedItemPositions(storedSelectionList, data) : new int[0];

            // Swap in the new cursor
            super.onLoadFinished(loader, data);

            // Restore user category selection
            mActivity.restoreUserCategorySelection(checkedItemPositions);
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_customise_test, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Help opens a dialog and logs a help event. Home goes to the home screen. Any other item
		// falls through to the default handling.
		int id = item.getItemId();
		switch (id)
		{
			case R.id.menu_help:
                HelpDialogUtils.show(this, R.string.help_title, R.string.help_customise_test, R.string.close_button);
                TelemetryHelperKt.logHelpEvent(this, "practise_by_category");
				return true;
			case android.R.id.home:
				CITBNavUtils.navigateToHome(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Returns the category names of the checked rows, in ascending list order. The result is null
	 * only when the ListView gives back no checked-position array.
	 */
	public ArrayList<String> findAllItemsSelected()
	{
		ArrayList<String> arr = null;
		SparseBooleanArray sparseBooleanArray = mListView.getCheckedItemPositions(); // Getting Checked options from ListView.
		if(sparseBooleanArray != null)
		{
			Cursor adapterCursor = mAdapter.getCursor();
			arr = new ArrayList<>(sparseBooleanArray.size());
			for (int i = 0; i < sparseBooleanArray.size(); i++)
			{
				
				int key = sparseBooleanArray.keyAt(i);
				
				// check value
				if (sparseBooleanArray.valueAt(i))
				{
					// This turns the list position into a cursor row by removing header views. For
					// example, with one header, list position 3 reads cursor row 2.
					adapterCursor.moveToPosition(key - mListView.getHeaderViewsCount());
					String clicked = adapterCursor.getString(adapterCursor.getColumnIndex("category_name"));
					Timber.d("category: " + clicked);
					arr.add(clicked);
				}
			}
		}
		return arr;
	}

	/**
	 * Maps stored names to cursor row positions, with no header offset. Each row is checked
	 * against the stored names and records its position at most once. Example: stored ["B","D"]
	 * against rows A,B,C gives [1].
	 */
	public int[] getSelectedItemPositions(List<String> userSelectedItemList, Cursor adapterCursor)
	{
		int[] checkedItemPositions;
		if (adapterCursor != null && adapterCursor.moveToFirst())
		{
			checkedItemPositions = new int[userSelectedItemList.size()];
			int countItemsToCheck = 0;

			do
			{
				final String category = adapterCursor.getString(adapterCursor.getColumnIndex("category_name"));
				for (String selectedCategory : userSelectedItemList)
				{
					if (selectedCategory.equals(category))
					{
						checkedItemPositions[countItemsToCheck++] = adapterCursor.getPosition();
						break;
					}
				}
			}
			while (adapterCursor.moveToNext());
			// Stored names no longer offered leave no entry, rather than a 0 that checks row 0.
			checkedItemPositions = Arrays.copyOf(checkedItemPositions, countItemsToCheck);
		}
		else 
		{
			// A null or empty cursor gives no positions.
			checkedItemPositions = new int[0];
		}
		return checkedItemPositions;
	}

	/**
	 * Fetches number of questions for the categories selected and updates the number of questions UI.
	 * @param question_count_selected number of questions currently selected by the user
	 */
	public void updateCountUi(int question_count_selected)
	{
		// Get number of questions for the current categories
		IDbTable<TheoryQuestion> questionsTable = CITBDatasetDatabaseFromPackage.getInstance(this).getDbReferencer().getQuestionsTable();
		List<String> categories = CategoriesActivity.this.findAllItemsSelected();
		StringBuilder query = new StringBuilder();
		int count = 0;
		// One "category_name=?" placeholder is added per ticked name, joined with OR. Two names
		// give "category_name=? OR category_name=?", and the names are bound as arguments.
		if (categories.size() > 0)
		{
			int categoriesSize = categories.size();
			for (int i = 0; i < categoriesSize; i++)
			{
				query.append("category_name" + "=?");
				if (i != categoriesSize - 1)
					query.append(" OR ");
			}
			Cursor cursor = questionsTable.query(query.toString(), categories.toArray(new String[categoriesSize]), new String[]
			{ BaseColumns._ID });
			if (cursor != null)
			{
				count += cursor.getCount();
				cursor.close();
			}
		}
		// Update question count On UI
		int question_count_selected_final  = (question_count_selected > count) ? count : (question_count_selected == 0) ? Math.min(20, count) : question_count_selected; // default to at most 20 questions
		String question_count_text = getQuestionCountText(question_count_selected_final, count);

		mTv_question_count_text.setText(question_count_text);
		// The max is set before the progress so the new value is not clamped to the old max. A
		// changed progress also fires onProgressChanged, which refreshes the label and the start
		// button.
		mSeekBar_question_count.setMax(count);
		mSeekBar_question_count.setProgress(question_count_selected_final);
		mSeekBar_question_count.invalidate();
	}

	/**
	 * A total of 0 picks the zero-questions string. Otherwise the plural is chosen by the total
	 * and given min(selected, total) and the total. For example, selected 20 with a total of 12
	 * passes 12 and 12.
	 */
	public String getQuestionCountText(int question_count_selected, int total)
	{
		String question_count_text;
		if (total == 0)
		{
			question_count_text = mRes.getString(R.string.practise_by_categories_wording_zero);
		}

		else
		{
			int questions_shown_in_this_test = (question_count_selected > total) ? total : question_count_selected;
			question_count_text = mRes.getQuantityString(R.plurals.practise_by_categories_wording, total, questions_shown_in_this_test, total);
		}
		return question_count_text;
	}

	/**
	 * Adds the checkbox drawable to each row's CheckedTextView after the base class has drawn the
	 * colour indicator and the info panel.
	 */
	public static class MultipleChoiceCategoriesAdapter extends CategoriesAdapter
	{

		public MultipleChoiceCategoriesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
		{
			super(context, layout, c, from, to, flags);
		}

		@Override
		public void onCategoryEntry(int position, View view, Cursor cursor, int zeroBasedIdx, int color)
		{
			super.onCategoryEntry(position, view, cursor, zeroBasedIdx, color);
			CheckedTextView textView = view.findViewById(android.R.id.text1); // Needed to get the multi-choice check box
			textView.setCheckMarkDrawable(R.drawable.checkbox_tiny);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
	{
		// The ListView has already toggled the clicked row before this listener runs, so the
		// recount sees the new selection.
		updateCountUi(mSeekBar_question_count.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The label uses the bar's max as the total, so it always matches the scale that
		// updateCountUi last set.
		int max = seekBar.getMax();
		if(progress > max)
		    progress = max;
		String question_count_text = getQuestionCountText(progress, max);
		if (mTv_question_count_text != null)
			mTv_question_count_text.setText(question_count_text);
	    // The start button is disabled and dimmed at 0 questions and re-enabled at any other
	    // value.
	    if(progress == 0)
	    {
	        mBtn_start.setEnabled(false);
	        mBtn_start.setAlpha(0.5f);
	    }
	    else
	    {
            mBtn_start.setEnabled(true);
            mBtn_start.setAlpha(1.0f);
	    }
	}

	/**
	 * Required by SeekBar.OnSeekBarChangeListener; all updates happen in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

    public void saveUserCategorySelection()
    {
        // Retrieve user selections
        ArrayList<String> selectionList = findAllItemsSelected();

        // Retrieve user question selection roughly equivalent to #questions in categories
        int questionCountSelection = mSeekBar_question_count.getProgress();

        // Store categories
        CITBPreferenceUtils.setCategoriesSelected(getApplication(), selectionList);
        // The bar value is stored next to the names so the chosen count can be offered again after
        // a reload.
        CITBPreferenceUtils.setLastCategoryQuestionCountSelected(getApplication(), questionCountSelection);
    }

    public void restoreUserCategorySelection(int[] checkedItemPositions)
    {
        // Retrieve user question selection roughly equivalent to #questions in categories
        int previousQuestionCountSelection = CITBPreferenceUtils.getQuestionCountSelected(getApplication());

        // Check selected categories in the list view
        for (int checkedItemPosition : checkedItemPositions)
        {
            // Adds the header count back, reversing the offset removed in findAllItemsSelected.
            mListView.setItemChecked(checkedItemPosition + mListView.getHeaderViewsCount(), true);
        }

        // Update user question selection
        updateCountUi(previousQuestionCountSelection);
    }
}
