package uk.co.dalsanor.imagitechlibrary;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base for database helpers that also implement the IDBHelper contract.
 */
public abstract class ADbHelper extends SQLiteOpenHelper implements IDBHelper
{
    protected ADbHelper() { super(null, null, 0, null); }
}
