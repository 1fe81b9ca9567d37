/*
 * Connects a CategoriesCursorLoader to a CategoriesAdapter, feeding it each loaded cursor and
 * clearing it on reset.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class CategoriesCursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
{
	public CategoriesAdapter mAdapter;
	public Context mContext;
	
	public CategoriesCursorLoaderCallbacks(Context context, CategoriesAdapter adapter)
	{
		mAdapter = adapter;
		mContext = context;
	}
	
	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		return new CategoriesCursorLoader(mContext);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) 
	{
		// On API level 22, swapCursor leaves the old cursor open. On other levels, changeCursor
		// closes it.
		if (Build.VERSION.SDK_INT == 22)
        {
            mAdapter.swapCursor(data);
        } else
        {
            mAdapter.changeCursor(data);
        }
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader)
	{
		// changeCursor(null) closes the adapter's current cursor and empties the list.
		mAdapter.changeCursor(null);
	}

}
