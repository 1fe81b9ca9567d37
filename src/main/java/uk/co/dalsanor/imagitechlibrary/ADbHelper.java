/*
 * Abstract base that joins Android's SQLiteOpenHelper with IDBHelper; its constructor only
 * forwards the database name, cursor factory and version.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class ADbHelper extends SQLiteOpenHelper implements IDBHelper
{
    protected ADbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) { super(context, name, factory, version); }
}
