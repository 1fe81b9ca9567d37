/*
 * Holds one question's progress record: its id, whether the last answer was right, elapsed time,
 * attempt date, a flag and the total and correct attempt counts. The question id doubles as the
 * unique ID, and QuestionProgressTable copies these fields to and from one database row. equals
 * and hashCode cover every field, so two records for the same question with different counts are
 * unequal. The int overloads of the boolean setters exist for reading integer columns from a
 * cursor.
 */
package uk.co.dalsanor.constructionskillsbase;

import uk.co.dalsanor.imagitechlibrary.UniquelyIdentifiable;

public class QuestionProgress implements UniquelyIdentifiable{

	public String questionId;
	public boolean lastCorrectlyAnswered;
	public long timeElapsed;
	public long dateAttempted;
	public boolean flagged;
	public int totalAttempts;
	public int correctAttempts;
	
	public QuestionProgress(){
		questionId = "";
		lastCorrectlyAnswered = false;
		timeElapsed = 0;
		dateAttempted = 0;
		flagged = false;
		// Starts at one attempt rather than zero, the same as the total_attempts column default in
		// QuestionProgressTable.
		totalAttempts = 1;
		correctAttempts = 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		else if(o == null || o.getClass() != QuestionProgress.class){
			return false;
		}
		
		QuestionProgress qp = (QuestionProgress) o;
		
		// Compare fields
		return (
				lastCorrectlyAnswered == qp.lastCorrectlyAnswered &&
				timeElapsed == qp.timeElapsed &&
				dateAttempted == qp.dateAttempted && 
				flagged == qp.flagged &&
				totalAttempts == qp.totalAttempts &&
				correctAttempts == qp.correctAttempts &&
				questionId.equals(qp.questionId)
				);
	}

	@Override
	public int hashCode() {
		// questionId must be non-null here and in equals, or both throw NullPointerException.
		int result = questionId.hashCode();
		result = 31 * result + (lastCorrectlyAnswered ? 1 : 0);
		// Folds the long into an int by XORing its high and low 32 bits.
		result = 31 * result + (int) (timeElapsed ^ (timeElapsed >>> 32));
		result = 31 * result + (int) (dateAttempted ^ (dateAttempted >>> 32));
		result = 31 * result + (flagged ? 1 : 0);
		result = 31 * result + totalAttempts;
		result = 31 * result + correctAttempts;
		return result;
	}

	@Override
	public String getUniqueID() {
		return questionId;
	}
	
	public void setQuestionId(String qID){
		questionId = qID;
	}

	public String getQuestionId() {
		return questionId;
	}

	public boolean wasLastCorrectlyAnswered() {
		return lastCorrectlyAnswered;
	}

	/**
	 * Any positive value counts as true; zero or a negative value is false, so 1 gives true and 0
	 * gives false.
	 */
	public void setLastCorrectlyAnswered(int lastCorrectlyAnswered) {
		this.lastCorrectlyAnswered = lastCorrectlyAnswered > 0;
	}
	
	public void setLastCorrectlyAnswered(boolean lastCorrectlyAnswered) {
		this.lastCorrectlyAnswered = lastCorrectlyAnswered;
	}

	public long getTimeElapsed() {
		return timeElapsed;
	}

	public void setTimeElapsed(long timeElapsed) {
		this.timeElapsed = timeElapsed;
	}
	public long getDateAttempted(){
		return dateAttempted;
	}
	public void setDateAttempted(long dateAttempted){
		this.dateAttempted = dateAttempted;
	}

	public boolean isFlagged() {
		return flagged;
	}

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setFlagged(int flagged) {
        this.flagged = flagged > 0;
    }

	public int getTotalAttempts() {
		return totalAttempts;
	}

	public void setTotalAttempts(int totalAttempts) {
		this.totalAttempts = totalAttempts;
	}

	public int getCorrectAttempts() {
		return correctAttempts;
	}

	public void setCorrectAttempts(int correctAttempts) {
		this.correctAttempts = correctAttempts;
	}

}
