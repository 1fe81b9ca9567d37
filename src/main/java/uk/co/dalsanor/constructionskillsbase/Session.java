/*
 * A quiz session record with its date, elapsed time, correct and total question counts, type and
 * pass flag, plus a database row id. Equality and hashing use the six content fields and leave out
 * the row id. The pass flag is stored as an int, and the boolean setter and getter map it to and
 * from 1 and 0.
 */
package uk.co.dalsanor.constructionskillsbase;

import uk.co.dalsanor.imagitechlibrary.UniquelyIdentifiableByRowId;

public class Session implements UniquelyIdentifiableByRowId
{
    /**
     * Stays -1 until setUniqueID assigns a row id, so getUniqueID returns "-1" for a session that
     * has no row yet.
     */
    public long rowId = -1;

    public long mDate;
    public long mTimeElapsed;
    public int mCorrectQuestions;
    public int mTotalQuestions;
    public int mType;
    public int mPassed;

    @Override
    public int hashCode()
    {
        // Uses the same six fields that equals compares, so equal sessions hash alike. Each long
        // is folded by XORing its high 32 bits into its low 32 bits.
        int result = mCorrectQuestions;
        result = 31 * result + mTotalQuestions;
        result = 31 * result + (int) (mTimeElapsed ^ (mTimeElapsed >>> 32));
        result = 31 * result + (int) (mDate ^ (mDate >>> 32));
        result = 31 * result + mType;
        result = 31 * result + mPassed;
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Session)) return false;

        Session session = (Session) o;

        // rowId is not compared, so two rows with identical content are equal.
        if (mCorrectQuestions != session.mCorrectQuestions) return false;
        if (mTotalQuestions != session.mTotalQuestions) return false;
        if (mTimeElapsed != session.mTimeElapsed) return false;
        if (mDate != session.mDate) return false;
        if (mType != session.mType) return false;
        //noinspection RedundantIfStatement
        if (mPassed != session.mPassed) return false;

        return true;
    }

    @Override
    public String getUniqueID()
    {
        return Long.toString(rowId);
    }

    public long getDate()
    {
        return mDate;
    }

    public void setDate(long mDate)
    {
        this.mDate = mDate;
    }

    public long getTimeElapsed()
    {
        return mTimeElapsed;
    }

    public void setTimeElapsed(long mTimeElapsed)
    {
        this.mTimeElapsed = mTimeElapsed;
    }

    public int getCorrectQuestions()
    {
        return mCorrectQuestions;
    }

    public void setCorrectQuestions(int mCorrectQuestions)
    {
        this.mCorrectQuestions = mCorrectQuestions;
    }

    public int getTotalQuestions()
    {
        return mTotalQuestions;
    }

    public void setTotalQuestions(int mTotalQuestions)
    {
        this.mTotalQuestions = mTotalQuestions;
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int mType)
    {
        this.mType = mType;
    }

    public float getPercentage()
    {
        // Float division, so 7 correct of 10 gives 70.0. With a total of zero the result is
        // Infinity, or NaN when correct is also zero.
        return 100f * getCorrectQuestions() / getTotalQuestions();
    }

    public int getPassed()
    {
        return mPassed;
    }

    public void setPassed(int mPassed)
    {
        this.mPassed = mPassed;
    }

    public void setPassed(boolean passed)
    {
        // Stores true as 1 and false as 0, matching the integer "passed" column.
        setPassed(passed ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return "Session{" +
                "correctQuestions=" + mCorrectQuestions +
                ", totalQuestions=" + mTotalQuestions +
                ", mTimeElapsed=" + mTimeElapsed +
                ", mDate=" + mDate +
                ", mType=" + mType +
                ", mPassed=" + mPassed +
                '}';
    }

    public boolean isPassed()
    {
        // Any nonzero value counts as passed, not only 1.
        return mPassed != 0;
    }

    @Override
    public void setUniqueID(long rowId)
    {
        this.rowId = rowId;
    }
}
