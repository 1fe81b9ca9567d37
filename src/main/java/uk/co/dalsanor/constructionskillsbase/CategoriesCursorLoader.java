/*
 * Loads one row per question category in the background, with how many questions each category has
 * and how many the user has attempted. The cursor is cached, handed to the loader framework while
 * started, and closed when it is replaced, cancelled or reset.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.database.Cursor;

import androidx.core.os.OperationCanceledException;
import androidx.loader.content.AsyncTaskLoader;

import timber.log.Timber;

public class CategoriesCursorLoader extends AsyncTaskLoader<Cursor>
{
	public CITBDatasetDatabaseFromPackage mDbHelper = null;
	public Cursor mCursor = null;

	public CategoriesCursorLoader(Context context)
	{
		super(context);

		mDbHelper = CITBDatasetDatabaseFromPackage.getInstance(context);

		Timber.d("constructed loader");
	}

	@Override
	public Cursor loadInBackground()
	{
		Cursor inBackgroundCursor = null;
		synchronized(this)
		{
			// A load cancelled before it begins ends here, without running the query.
			if(isLoadInBackgroundCanceled())
			{
				throw new OperationCanceledException();
			}
		}
			
		try
		{
			final String userDbTable = "userDb.question_progress";

			//Filter on candidate type selected so categories not for that candidate type are hidden
			String sub_path_name_where_filter = "subset_mask&?>0 ";
			String mask = Integer.toString(CandidatePreferencesImpl.getCandidateMask(getContext()));
			String categoryCasestudy = "Case study";
			String[] whereArgs = {mask, categoryCasestudy};

			// The LEFT JOIN keeps questions with no progress row, and they count as unattempted.
			// Grouping by category_name gives a total and a count of rows with date_attempted
			// above 0.
			inBackgroundCursor = mDbHelper.getReadableDatabase().rawQuery(
					"SELECT DISTINCT questions._id AS _id,questions.category_name AS category_name,questions.category_color_index AS category_color_index, " +
							"count(questions._id) AS total_questions, " +
							"sum(CASE WHEN qp.date_attempted>0 THEN 1 ELSE 0 END) AS viewed_questions " +
							"FROM questions" +
							" LEFT JOIN " + userDbTable + " AS qp ON qp.questionstable_id=questions.unique_id" +
							" WHERE " + sub_path_name_where_filter + " AND category_name<>? " +
							"GROUP BY category_name " +
							"ORDER BY category_order_value ASC", whereArgs);

			if(inBackgroundCursor != null)
			{
				// Calling getCount forces the query to run on this background thread rather than
				// on first use in the UI.
				inBackgroundCursor.getCount(); //do an operation on the cursor
			}
		}
		catch (Exception ex)
		{
			// On any failure the partly read cursor is closed and null is returned.
			if(inBackgroundCursor != null)
			{
				inBackgroundCursor.close();
				inBackgroundCursor = null;
			}

			ex.printStackTrace();
		}
		return inBackgroundCursor;
	}

	@Override
	public void deliverResult(Cursor data)
	{
		// A result that arrives after a reset is closed and never delivered.
		if(isReset())
		{
			if(data != null)
			{
				data.close();
			}
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = data;
		
		if(isStarted())
		{
			super.deliverResult(data);
		}
		
		// The old cursor is closed only after the new one has been delivered, and never when it is
		// the same cursor.
		if(oldCursor != null && oldCursor != data && !oldCursor.isClosed())
		{
			oldCursor.close();
		}
	}

	@Override
	public void onStartLoading()
	{
		if (mCursor != null)
			deliverResult(mCursor);

		// Any cached cursor is delivered at once, then a new load runs if the content changed or
		// nothing is cached yet.
		if (takeContentChanged() || mCursor == null)
		{
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}
	
	@Override
	public void onStopLoading()
	{
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor data)
	{
		// The cursor from a cancelled load is closed, since no one else receives it.
		if(data != null && !data.isClosed())
		{
			data.close();
		}
	}
	
	@Override
	public void onReset()
	{
		super.onReset();
		
		// Stops any load in progress, then closes and forgets the cached cursor.
		onStopLoading();
		
		if(mCursor != null && !mCursor.isClosed())
		{
			mCursor.close();
		}
		mCursor = null;
	}

}
