package uk.co.dalsanor.constructionskillsbase.questions;

import java.util.Arrays;
import java.util.List;

/**
 * Settings for picking a session's questions: type, size, mask, categories, ids and question type
 * codes.
 */
public class QuestionSelectionStrategy
{
	/// <summary>
	/// Describes the subtype of the session.
	/// </summary>
	public enum QuestionSelectionSubtype {
		FLAGGED
	}

	/// <summary>
	/// Describes the kind of session.
	/// </summary>
	public enum SessionType {
		/// <summary>
		/// The exam.
		/// </summary>
		EXAM,
		/// <summary>
		/// The practice.
		/// </summary>
		PRACTICE,
		/// <summary>
		/// The view.
		/// </summary>
		VIEW
	}
	/// <summary>
	/// Describes the process use to select questions.
	/// </summary>
	public enum QuestionSelectionType {
		/**
		 * Arguments are default size, timed, user marks single question, flagged questions persist
		 * and session type. For example, PRACTICE_QUESTIONS gives 20 timed questions with single
		 * marking, and EXAM_SIMULATION gives 50 timed questions without it.
		 */
		PRACTICE_QUESTIONS	(20, true, true, true, SessionType.PRACTICE),
		EXAM_SIMULATION	(50, true, false, true, SessionType.EXAM),
		VIEW_QUESTION_SEARCH (0,false,false,true,SessionType.VIEW),
		PRACTICE_QUESTION_SEARCH (0,false,true,true,SessionType.PRACTICE),
		VIEW_QUESTION_BOOK (0,false,false,true,SessionType.VIEW),
		PRACTICE_PROBLEM_QUESTIONS (0,false,true,true,SessionType.PRACTICE),
		VIEW_PROBLEM_QUESTIONS(0,false,false,true,SessionType.VIEW),
		//Practice by question type
		PRACTICE_BY_QUESTION_TYPE(0,false,true,true,SessionType.PRACTICE);

		/**
		 * These three fields are not final, so changing one alters the shared enum constant for
		 * every user.
		 */
		public int mDefaultSize;
		public boolean mTimed;
		public boolean mUserMarkSingleQuestion;
		public final boolean mFlaggedQuestionsPersist;
		public final SessionType mSessionType;
		public int getDefaultSize() {
			return mDefaultSize;
		}

		QuestionSelectionType(int size, boolean timed, boolean userMarkSingleQuestion, boolean flaggedQuestionsPersist, SessionType sessionType)
		{
			this.mDefaultSize = size;
			this.mTimed = timed;
			this.mUserMarkSingleQuestion = userMarkSingleQuestion;
			this.mFlaggedQuestionsPersist = flaggedQuestionsPersist;
			this.mSessionType = sessionType;
		}
	} // End Enum.

	public int getMask() {
		return mMask;
	}

	public void setMask(int mask) {
		mMask = mask;
	}

	public int mMask = 0;

	public String[] getCategories() {
		return categories;
	}
	public void setCategories(String[] categories) {
		this.categories = categories;
	}
	public String[] categories = null;

	public int getSize() {
		return mSize;
	}

	public void setSize(int mSize) {
		this.mSize = mSize;
	}

	public QuestionSelectionType getType() {
		return mType;
	}

	/// <summary>
	/// Also resets the size to the type's default size.
	/// </summary>
	public void setType(QuestionSelectionType type) {
		// Call setSize after setType, or the chosen size is overwritten by the default.
		mType = type;
		mSize = type.getDefaultSize();
	}

	/// <summary>
	/// Required if question selection type is to match based question type e.g. Drag and Drop.
	/// </summary>
	public List<String> getQuestionTypeCodes() {
		return questionTypeCodes;
	}
	/// <summary>
	/// Required if question selection type is to match based question type e.g. Drag and Drop.
	/// </summary>
	public void setQuestionTypeCodes(String... questionTypeCodes) {
		// Arrays.asList gives a fixed-size list backed by the array, so add and remove throw. With
		// no arguments the list is empty.
		this.questionTypeCodes = Arrays.asList(questionTypeCodes);
	}
	public List<String> questionTypeCodes;

	public String[] mQuestionIds = null;
	
	public int mSize = 0;
	public QuestionSelectionType mType;
	public QuestionSelectionSubtype mSubtype;

	/**
	 * mType stays null and mSize stays 0 until setType is called.
	 */
	public QuestionSelectionStrategy()
	{
	}

	public QuestionSelectionStrategy(QuestionSelectionType type)
	{
		mType = type;
		// Like setType, the size starts at the type's default.
		mSize = type.mDefaultSize;
	}

	@Override
	public String toString() {
		return "QuestionSelectionStrategy{" +
				"mMask=" + mMask +
				", categories=" + Arrays.toString(categories) +
				", mSize=" + mSize +
				", mType=" + mType +
				", mSubtype=" + mSubtype +
				", mQuestionIds=" + Arrays.toString(mQuestionIds) +
				", questionTypeCodes=" + questionTypeCodes +
				'}';
	}
}
