package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import timber.log.Timber;

/**
 * Reads one XML stream into a root object of type T using Simple XML. The preference flag name is
 * stored for subclasses.
 */
public abstract class XMLParser<T extends XMLRoot> {

    public T dataSet;
    public InputStream inputStream;
    public Class<T> datasetClass;
    public Serializer mSerialiser = null;
    public Context mContext = null;
    public String logTag = null;
    public String mPrefParsedFlagName = null;

    /**
     * Prepare the XML parser for a series of operations
     */
    public XMLParser(Context context, Class<T> cls, String prefParsedFlag) {
        this.setContext(context);
        this.setDatasetClass(cls);
        // initObjects is final because it runs from the constructor.
        this.initObjects();
        this.setParsedFlagName(prefParsedFlag);
    }

    public final void initObjects() {
        this.mSerialiser = new Persister();
    }

    /**
     * Parse the input stream into the data set
     * @throws Exception
     */
    public void parseFile() throws Exception {
        // setInputStream must be called first.
        if (this.getInputStream() == null) {
            throw new IOException("IO Error: File not read in");
        }
        // Non-strict read: XML elements and attributes with no matching field are ignored instead
        // of failing the parse.
        this.dataSet = this.getSerialiser().read(this.datasetClass, this.getInputStream(), false);
        Timber.d("Parsed XML file");
    }

    public Serializer getSerialiser() {
        return this.mSerialiser;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDatasetClass(Class<T> cls) {
        this.datasetClass = cls;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Add the Input Stream to the XML Parser
     *
     * @param inStream The Stream containing the XML file
     */
    public void setInputStream(InputStream inStream) {
        this.inputStream = inStream;
    }

    /**
     * Returns the Data Set Object
     *
     * @return Reference to the Root Data Set Object
     */
    public T getDataSet() {
        return dataSet;
    }

    public void setParsedFlagName(String prefFlag) {
        this.mPrefParsedFlagName = prefFlag;
    }

    /**
     * Drop the table and Recreate. But only if there are entries
     */
    public static void maybeClearTable(ADbHelper db, IDbTable<?> table) {
        // Empty tables are left as they are. Otherwise all rows are lost and the table is rebuilt
        // from createTable.
        SQLiteDatabase db2 = db.getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db2, table.getTableName()) > 0) {
            Timber.w("Entries found so recreating table");
            // The drop must come before createTable so the create starts with no existing table.
            table.removeTable(db.getWritableDatabase());
            table.createTable(db.getWritableDatabase());
        }
    }

}
