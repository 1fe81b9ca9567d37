/*
 * Maps QuestionProgress records to the question_progress SQLite table through the library's
 * ADbTable base. inputAllContentValues writes each field into its column, constructItem reads a
 * row back into a new record, and getItem looks up the row for one question id. createTable and
 * removeTable run the CREATE and DROP statements built by the two statement methods.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import uk.co.dalsanor.imagitechlibrary.ADbTable;
import uk.co.dalsanor.imagitechlibrary.IBaseDBReferencer;

public class QuestionProgressTable extends ADbTable<QuestionProgress>{

	private static final String TABLE_NAME = "question_progress";

	private static final int DB_VERSION = 3;
	private static final String TABLE_KEY = "questionstable_id";

	public QuestionProgressTable(IBaseDBReferencer dbRefr) {
		super(TABLE_NAME, DB_VERSION, TABLE_KEY, QuestionProgress.class, dbRefr, 5);
	}

	@Override
	public QuestionProgress getItem(String keyValue) {
		String[] args = {keyValue};
		// The key is bound as a query argument rather than joined into the selection text.
		Cursor c = query(getTableKey() + " = ?", args, null);
		QuestionProgress qp;
		try {
			qp = constructItem(c);
		} finally {
			// constructItem returns null only for a null cursor. The cursor is closed here whether
			// or not the item could be built.
			if(c != null){
				c.close();
			}
		}
		return qp;
	}

	@Override
	public ContentValues inputAllContentValues(QuestionProgress data,
			ContentValues cv) {
		
		cv.put("questionstable_id", data.getQuestionId());
		// Boolean values are stored as integers 1 and 0, and constructItem reads them back with
		// getInt, where any value above zero becomes true.
		cv.put("last_answered_correctly", data.wasLastCorrectlyAnswered());
		cv.put("time_elapsed", data.getTimeElapsed());
		cv.put("date_attempted", data.getDateAttempted());
		cv.put("flagged", data.isFlagged());
		cv.put("total_attempts", data.getTotalAttempts());
		cv.put("correct_attempts", data.getCorrectAttempts());
		return cv;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		db.execSQL(getCreateTableStatement());
	}

	@Override
	public void removeTable(SQLiteDatabase db) {
		db.execSQL(getRemoveTableStatement());
	}

	@Override
	public QuestionProgress constructItem(Cursor c) {
		QuestionProgress qp = null;
		if(c != null){
			qp = new QuestionProgress();
			// Columns are found by name, so column order in the table does not matter; the cursor
			// must already sit on a row.
			qp.setQuestionId(c.getString(c.getColumnIndex("questionstable_id")));
			qp.setLastCorrectlyAnswered(c.getInt(c.getColumnIndex("last_answered_correctly")));
			qp.setTimeElapsed((long) c.getInt(c.getColumnIndex("time_elapsed")));
			qp.setDateAttempted(c.getLong(c.getColumnIndex("date_attempted")));
			qp.setFlagged(c.getInt(c.getColumnIndex("flagged")));
			qp.setTotalAttempts(c.getInt(c.getColumnIndex("total_attempts")));
			qp.setCorrectAttempts(c.getInt(c.getColumnIndex("correct_attempts")));
		}
		return qp;
	}

	public String getCreateTableStatement() {

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("_id integer primary key autoincrement, ");
		// The unique key allows at most one row per question, which is why getItem builds a single
		// record.
		sb.append(TABLE_KEY).append(" text not null unique, ");
		sb.append("last_answered_correctly integer not null, ");
		sb.append("time_elapsed integer not null, ");
		sb.append("date_attempted integer not null, ");
		sb.append("flagged integer not null, ");
		// The defaults 1 and 0 match the values the QuestionProgress constructor sets.
		sb.append("total_attempts integer not null default 1,");
		sb.append("correct_attempts integer not null default 0").append(");");
		return sb.toString();

	}

	public String getRemoveTableStatement() {
		StringBuilder sb = new StringBuilder();
		// IF EXISTS lets removal run without error when the table is absent.
		sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";");
		return sb.toString();

	}

}
