package uk.co.dalsanor.imagitechlibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic table wrapper. Updates match rows whose tableKey column equals T's getUniqueID().
 */
public abstract class ADbTable<T extends UniquelyIdentifiable> implements IDbTable<T>
{
	public IBaseDBReferencer mDbRefr;
	public Class<T> typeClass;
	/**
	 * mConflictStrategy defaults to 0 (CONFLICT_NONE) through the five-argument constructor. An
	 * mContentValuesSize of 0 means the size has not been measured yet.
	 */
	public int mTableVersion = 0, mConflictStrategy, mContentValuesSize = 0;
	public String tableKey, selectionClause, mTableName;
	
	public ADbTable(String tableName, int tableVersion, String tableKey, Class<T> typeClass, IBaseDBReferencer dbRefr)
	{
		this(tableName, tableVersion, tableKey, typeClass, dbRefr, 0);
	}
	public ADbTable(String tableName, int tableVersion, String tableKey, Class<T> typeClass, IBaseDBReferencer dbRefr, int conflictStrategy)
	{
		this.setTableName(tableName);
		this.setTableVersion(tableVersion);
		this.setTableKey(tableKey);
		this.setTypeClass(typeClass);
		this.setDbReferencer(dbRefr);
		mConflictStrategy = conflictStrategy;
	}
	
	/**
	 * Adds a T to the database
	 * 
	 * @param item - the T to add
	 * @return the index of the added item
	 */
	public long addItem(T item)
	{
		return addItem(item, null);
	}
	/**
	 * Adds a T to the database
	 * 
	 * @param item - the T to add
	 * @param dbParent - a SQLiteDatabase to use for the update. Passing null will retrieve its own DB (and close that DB!). This is for batch updates, i.e. not closing and reopening the DB for each item in a series.
	 * @return the index of the added item
	 */
	public long addItem(T item, SQLiteDatabase dbParent)
	{
		// A null item returns -1, the same value insertWithOnConflict reports on failure.
		if(item == null)
			return -1;
		// Only a database fetched here is closed here. A caller-supplied one stays open, so a
		// batch can reuse it.
		boolean dbMadeHere = (dbParent == null);
		SQLiteDatabase db = (dbMadeHere) ? getDbReferencer().getWritableDb() : dbParent;
		// Throws rather than returning, so a missing database is never mistaken for a failed
		// insert.
		if(db == null)
			throw new SQLiteException("Write database is null");
		//get the values to add
		ContentValues values = prepareContentValues(item);
		//attempt the insert
		long insertedID;
		try
		{
			insertedID = db.insertWithOnConflict(getTableName(), null, values, mConflictStrategy);
		}
		finally
		{
			//if the db was opened here, close it here
			if(dbMadeHere && db.isOpen())
				db.close();
		}
		// This is -1 when the insert failed.
		return insertedID;
	}
	
	/**
	 * Updates a T in the database
	 * 
	 * @param item - the T to update
	 * @return the number of rows affected
	 */
	public int updateItem(T item)
	{
		return updateItem(item, null);
	}
	/**
	 * Updates a T in the database
	 * 
	 * @param item - the T to update
	 * @param dbParent - a SQLiteDatabase to use for the update. Passing null will retrieve its own DB (and close that DB!). This is for batch updates, i.e. not closing and reopening the DB for each item in a series.
	 * @return the number of rows affected
	 */
	public int updateItem(T item, SQLiteDatabase dbParent)
	{
		// A null item gives -1, which callers can tell apart from 0 rows matched.
		if(item == null)
			return -1;
		final boolean dbMadeHere = (dbParent == null);
		SQLiteDatabase db = (dbMadeHere) ? getDbReferencer().getWritableDb() : dbParent;
		if(db == null)
			throw new SQLiteException("Write database is null");
		//get the values to add
		ContentValues values = prepareContentValues(item);
		//attempt the update
		int updatedRows;
		try
		{
			updatedRows = db.updateWithOnConflict(getTableName(), values, getSelectionClause(), new String[] { item.getUniqueID() }, mConflictStrategy);
		}
		finally
		{
			//if the db was opened here, close it here
			if(dbMadeHere && db.isOpen())
				db.close();
		}
		// This is 0 when no row has the item's unique ID as its key.
		return updatedRows;
	}
	
	/**
	 * Takes a T and puts its data into sets of key-values. 
	 * Takes the, potentially overridden, inputAllContentValues method of the child class, and wraps it in some pre-analysis
	 * 
	 * @param item - the T from which the values should be copied
	 * @return the populated ContentValues object
	 */
	public ContentValues prepareContentValues(T item)
	{
		//get an initialised ContentValues (one with initial capacity if the size of ContentValues has already been assessed, otherwise a normal empty ContentValues)
		ContentValues values = inputAllContentValues(item, (mContentValuesSize > 0) ? (new ContentValues(mContentValuesSize)) : (new ContentValues()));
		//determine the size of ContentValues and store it (this isn't usually calculable before running through inputAllContentValues)
		mContentValuesSize = values.size();
		//return the ContentValues
		return values;
	}

	/**
	 * Takes a Cursor and checks it's usable
	 * 
	 * @param cursor - the Cursor to check
	 * @return the passed-in Cursor, checked for being closed or empty
	 */
	public final Cursor initialiseCursor(Cursor cursor)
	{
		// A null cursor passes through as null.
		if(cursor == null) //check a Cursor has been done
			return null;
		// An empty cursor is closed and null is returned, so callers never receive an empty
		// cursor. A non-null result is already on its first row.
		if(!cursor.moveToFirst()) //if the Cursor is empty, abort!
		{
			cursor.close();
			return null;
		}
		return cursor;
	}
	
	public Cursor query(String selection, String[] selectionArgs, String[] columns, String groupBy, String having, String orderBy, String limit)
	{
		return query(false, selection, selectionArgs, columns, groupBy, having, orderBy, limit);
	}
	public Cursor query(boolean distinct, String selection, String[] selectionArgs, String[] columns, String groupBy, String having, String orderBy, String limit)
	{
		// The result is null or positioned on its first row. The caller must close a non-null
		// cursor.
		return initialiseCursor(getDbReferencer().getReadableDb().query(distinct, getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy,  limit));
	}
	public Cursor query(String selection, String[] selectionArgs, String[] columns)
	{
		return initialiseCursor(getDbReferencer().getReadableDb().query(getTableName(), columns, selection,  selectionArgs, null, null, null));
	}
	public Cursor queryRandom(String selection, String[] selectionArgs, int limit)
	{
		// Picks all columns in SQLite random() order, with limit as the row count. For example,
		// limit 5 gives "5".
		return query(selection, selectionArgs, null, null, null, "Random()", Integer.toString(limit));
	}
	
	
	/**
	 * Constructs as T using the data at the cursor's position
	 * 
	 * @param cursor - the Cursor from which to gather data
	 * @return - the constructed T
	 */
	public abstract T constructItem(Cursor cursor);

	/**
	 * Converts a Cursor to a List of T's
	 * 
	 * @param cursor - the Cursor from which to gather data
	 * @return - the List of T's, or null if the Cursor is null or empty
	 */
	public List<T> convertCursorToList(Cursor cursor)
	{
		// Returns null, not an empty list, for a null or empty cursor. Any non-null cursor is
		// closed before returning.
		if(cursor == null)
			return null;
		int n = cursor.getCount();
		if(n == 0)
		{
			cursor.close();
			return null;
		}
		List<T> list = new ArrayList<T>(n);
		// Cursors from initialiseCursor are already on the first row. This handles cursors
		// positioned elsewhere. The do-while is only safe because n > 0.
		if(!cursor.isFirst())
			cursor.moveToFirst();
		do
		{
			list.add(constructItem(cursor));
		} while(cursor.moveToNext());
		cursor.close();
		return list;
	}	
	
	public List<T> getRandomList(int numFood)
	{
		// numFood is the maximum number of random rows.
		return convertCursorToList(queryRandom(null, null, numFood));
	}
	
	//<getters and setters>
	public String getTableName()
	{
		return mTableName;
	}
	public void setTableName(String tableName)
	{
		mTableName = tableName;
	}
	
	public void setTableVersion(int tableVersion)
	{
		this.mTableVersion = tableVersion;
	}
	
	public String getSelectionClause()
	{
		// Built lazily and then cached, so a later setTableKey does not change it. For example,
		// tableKey "_id" gives "_id = ?".
		if(selectionClause == null)
			generateSelectionClause();
		return selectionClause;
	}
	public void generateSelectionClause()
	{
		selectionClause = tableKey + " = ?";
	}
	
	public String getTableKey() {
		return tableKey;
	}
	public void setTableKey(String tableKey) {
		this.tableKey = tableKey;
	}
	
	public void setTypeClass(Class<T> typeClass)
	{
		this.typeClass = typeClass;
	}
	
	public IBaseDBReferencer getDbReferencer() {
		return mDbRefr;
	}
	public void setDbReferencer(IBaseDBReferencer dbRef) {
		mDbRefr = dbRef;
	}
	//</getters and setters>
}
