package uk.co.dalsanor.imagitechlibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Table bound to one item type. Rows are looked up and updated by the item's getUniqueID() value.
 */
public interface IDbTable<T extends UniquelyIdentifiable> {
    /**
     * Return the table name
     * @return
     * The name of the table
     */
    public String getTableName();

    /**
     * Creates a table in the Database
     * @param db
     * The open database
     */
    public void createTable(SQLiteDatabase db);

    /**
     * Removes a table from the Database
     * @param db
     * The open database
     */
    public void removeTable(SQLiteDatabase db);

    /**
     * Convert a cursor that originated from this table to list
     * @return
     * a List of items
     */
    public List<T> convertCursorToList(Cursor cursor);

    /**
     * Add a record to the table
     * @param values
     * The originating values
     * @return
     * The added Row ID.
     */
    public long addItem(T values);

    /**
     * Same as addItem(T), but on the given open database, so several writes can share one
     * connection or transaction.
     */
    public long addItem(T values, SQLiteDatabase db);

    /**
     * Only updates the record by the unique ID. No other fields
     */
    public int updateItem(T values, SQLiteDatabase db);

    /**
     * Only updates the record by the unique ID. No other fields
     */
    public int updateItem(T values);

    /**
     * Create a new entry from the cursor
     * @return
     * The constructed Object
     */
    public T constructItem(Cursor cr);

    /**
     * Add the specific input values, but exclude any auto generated fields
     */
    public ContentValues inputAllContentValues(T newLevel, final ContentValues values);

    /**
     * selectionStatement is a WHERE clause without the keyword. Each "?" in it is filled from
     * selectionArgs, in order.
     */
    public Cursor query(final String selectionStatement, final String[] selectionArgs, final String[] columns);

    /**
     * @see SQLiteDatabase#query(boolean, String, String[], String, String[], String, String, String, String)
     */
    public Cursor query(final String selectionStatement, final String[] selectionArgs, final String[] orderColumns, String groupBy, String having, String orderBy, String limit);

    /**
     * uniqueId is matched against the value from UniquelyIdentifiable.getUniqueID().
     */
    public T getItem(String uniqueId);

}
