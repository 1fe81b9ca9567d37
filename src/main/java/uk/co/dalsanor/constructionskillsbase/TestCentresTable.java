/*
 * Maps Addresses objects to rows of the test_centres SQLite table for the ADbTable base class. Its
 * parts turn an item into column values, create or drop the table, and rebuild an item from a
 * cursor row, and all of them share the same column names. Lookups by string key are refused.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import uk.co.dalsanor.imagitechlibrary.ADbTable;
import uk.co.dalsanor.imagitechlibrary.IBaseDBReferencer;

public class TestCentresTable extends ADbTable<Addresses> {

    private static final String tableName = "test_centres";
    private static final int version = 1;
    private static final String keyCol = "site_id";
    private static final int keyType = 5;

    public TestCentresTable(IBaseDBReferencer dbRefr) {
        super(tableName, version, keyCol, Addresses.class, dbRefr, keyType);
    }

    /**
     * Always throws, so callers cannot fetch a centre by a string key through this table.
     */
    @Deprecated
    @Override
    public Addresses getItem(String key) {

        throw new UnsupportedOperationException("getItem(String) not supported");

    }

    /**
     * Fills the caller's ContentValues with eleven columns and returns the same object. _id is
     * left out so that autoincrement assigns it.
     */
    @Override
    public ContentValues inputAllContentValues(Addresses item, ContentValues values) {

        values.put("site_group_name", item.getSiteGroupName());
        values.put("site_id", item.getSiteId());
        values.put("site_name", item.getSiteName());
        values.put("address1", item.getAddress1());
        values.put("address2", item.getAddress2());
        values.put("address3", item.getAddress3());
        values.put("city", item.getCity());
        values.put("country", item.getCountry());
        values.put("postal_code", item.getPostalCode());
        values.put("latitude", item.getLatitude());
        values.put("longitude", item.getLongitude());

        return values;
    }

    /**
     * When db is null, it opens its own writable database and closes it afterwards. A database
     * passed in is left open for the caller.
     */
    @Override
    public void createTable(SQLiteDatabase db) {

        SQLiteDatabase writabledb = null;

        if (db == null) {
            writabledb = this.getDbReferencer().getWritableDb();
        } else {
            writabledb = db;
        }


        // site_name and postal_code are not null, so inserting an item without either fails.
        String executeString = "CREATE TABLE " + tableName + " (_id integer primary key autoincrement,"
                + "site_group_name text,"
                + "site_id text,"
                + "site_name text not null,"
                + "address1 text,"
                + "address2 text,"
                + "address3 text,"
                + "city text,"
                + "country text,"
                + "postal_code text not null,"
                + "latitude real,"
                + "longitude real);";

        // There is no IF NOT EXISTS, so this fails if the table is already there; removeTable must
        // run first when recreating it.
        writabledb.execSQL(executeString);

        if (db == null) {
            writabledb.close();
        }

    }

    @Override
    public void removeTable(SQLiteDatabase db) {

        SQLiteDatabase writabledb = null;

        if (db == null) {
            writabledb = this.getDbReferencer().getWritableDb();
        } else {
            writabledb = db;
        }

        // IF EXISTS means dropping a table that is already absent raises no error.
        writabledb.execSQL("DROP TABLE IF EXISTS " + tableName);

        if (db == null) {
            writabledb.close();
        }

    }

    /**
     * Reads the same columns by name, so the column order in the table does not matter. _id is not
     * copied into the item.
     */
    @Override
    public Addresses constructItem(Cursor c) {
        Addresses addressesToAdd = new Addresses();
        addressesToAdd.setSiteGroupName(c.getString(c.getColumnIndex("site_group_name")));
        addressesToAdd.setSiteId(c.getString(c.getColumnIndex("site_id")));
        addressesToAdd.setSiteName(c.getString(c.getColumnIndex("site_name")));
        addressesToAdd.setAddress1(c.getString(c.getColumnIndex("address1")));
        addressesToAdd.setAddress2(c.getString(c.getColumnIndex("address2")));
        addressesToAdd.setAddress3(c.getString(c.getColumnIndex("address3")));
        addressesToAdd.setCity(c.getString(c.getColumnIndex("city")));
        addressesToAdd.setCountry(c.getString(c.getColumnIndex("country")));
        addressesToAdd.setPostalCode(c.getString(c.getColumnIndex("postal_code")));
        addressesToAdd.setLatidude(c.getDouble(c.getColumnIndex("latitude")));
        addressesToAdd.setLongitude(c.getDouble(c.getColumnIndex("longitude")));

        return addressesToAdd;
    }
}
