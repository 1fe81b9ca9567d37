/*
 * Maps Session objects to the "sessions" SQLite table. inputAllContentValues writes each field to
 * a column and constructItem reads a cursor row back into a Session. The same column names appear
 * in the CREATE TABLE statement, so a column rename must be made in all three places.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import uk.co.dalsanor.imagitechlibrary.IBaseDBReferencer;

public class SessionsTable extends RowIdKeyBasedTable<Session>
{

	public SessionsTable(IBaseDBReferencer dbRefr)
	{
		super("sessions", 2, Session.class, dbRefr, 5);
	}

	public long getTotalSessions()
	{
		SQLiteDatabase readableDb = getDbReferencer().getReadableDb();
		// Counts rows without loading them, then closes the readable database it opened.
		long totalSessions = DatabaseUtils.queryNumEntries(readableDb, getTableName());
		readableDb.close();
		return totalSessions;
	}

	@Override
	@Deprecated
	public Session getItem(String keyValue)
	{
		// Returns null for any key; sessions are identified by row id instead.
		return null;
	}

	@Override
	public ContentValues inputAllContentValues(Session item, ContentValues values)
	{
		// The base class fills its own values first, and the session columns are added after; _id
		// is not set here.
		super.inputAllContentValues(item, values);
		values.put("correct_questions", item.getCorrectQuestions());
		values.put("total_questions", item.getTotalQuestions());
		values.put("time_elapsed", item.getTimeElapsed());
		values.put("date", item.getDate());
		values.put("type", item.getType());
		values.put("passed", item.getPassed());
		return values;
	}

	@Override
	public void createTable(SQLiteDatabase db)
	{
		db.execSQL(getCreateTableStatement());
	}

	@Override
	public void removeTable(SQLiteDatabase db) {
		db.execSQL(getRemoveTableStatement());
	}

	@Override
	public Session constructItem(Cursor cursor)
	{
		Session session = new Session();
		session.setCorrectQuestions(cursor.getInt(cursor.getColumnIndex("correct_questions")));
		session.setTotalQuestions(cursor.getInt(cursor.getColumnIndex("total_questions")));
		session.setTimeElapsed(cursor.getInt(cursor.getColumnIndex("time_elapsed")));
		session.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		session.setType(cursor.getInt(cursor.getColumnIndex("type")));
		session.setPassed(cursor.getInt(cursor.getColumnIndex("passed")));
		// The _id column becomes the rowId returned by getUniqueID.
		session.setUniqueID(cursor.getLong(cursor.getColumnIndex("_id")));
		return session;
	}

	public String getCreateTableStatement()
	{
		// _id autoincrements, so ids of deleted rows are not reused; every other column is NOT
		// NULL.
		return "CREATE TABLE sessions ("
				+ "_id integer primary key autoincrement, "
				+ "correct_questions integer not null, "
				+ "total_questions integer not null, "
				+ "time_elapsed integer not null,"
				+ "date integer not null, "
				+ "type integer not null, "
				+ "passed integer not null);";
	}

	public String getRemoveTableStatement()
	{
		return "DROP TABLE IF EXISTS sessions;";
	}
}
