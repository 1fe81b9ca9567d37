package uk.co.dalsanor.constructionskillsbase;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import uk.co.dalsanor.imagitechlibrary.ADbTable;
import uk.co.dalsanor.imagitechlibrary.IBaseDBReferencer;
import uk.co.dalsanor.imagitechlibrary.UniquelyIdentifiableByRowId;

/**
 * Tables keyed by the "_id" row id. After an insert, the generated row id is written back to the
 * object.
 */
public abstract class RowIdKeyBasedTable<T extends UniquelyIdentifiableByRowId> extends ADbTable<T> {
    public RowIdKeyBasedTable(String name, int version, Class<T> paramTypeClass, IBaseDBReferencer databaseRef, int conflictResolutionStrategy){
        super(name, version, "_id", paramTypeClass, databaseRef, conflictResolutionStrategy);
    }

    @Override
    public long addItem(T entry_obj, SQLiteDatabase database){
        long rowId = super.addItem(entry_obj, database);

        // The object now carries its row id, so later writes include "_id".
        entry_obj.setUniqueID(rowId);

        return rowId;
    }

    public ContentValues inputAllContentValues(T entry_obj, ContentValues values){
        // The id string is parsed as a long, so a non-numeric id throws NumberFormatException.
        // Negative values such as -1 leave "_id" out so SQLite assigns it.
        String id = entry_obj.getUniqueID();

        // If a valid row id hasn't yet been assigned
        // then don't include this in the Content Values
        // (it will be auto-assigned when inserted)
        if(Long.parseLong(id) > -1L)
            values.put("_id", id);

        return values;
    }
}
