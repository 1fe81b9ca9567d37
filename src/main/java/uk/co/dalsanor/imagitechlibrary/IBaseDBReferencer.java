package uk.co.dalsanor.imagitechlibrary;

import android.database.sqlite.SQLiteDatabase;

/**
 * Source of readable and writable SQLite connections.
 */
public interface IBaseDBReferencer {
    /**
     * Obtain a readable database connection
     */
    public SQLiteDatabase getReadableDb();
    /**
     * Obtain a writable database connection
     */
    public SQLiteDatabase getWritableDb();

}
