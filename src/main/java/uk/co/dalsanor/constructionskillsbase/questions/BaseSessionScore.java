/*
 * Holds a pair of counters for a session, correct questions and total questions, and can be
 * written to a Parcel. Equality, hashing and text output all use both counters.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class BaseSessionScore implements Parcelable {

    public int correctQuestions = 0;

    public int totalQuestions = 0;

    public static final Parcelable.Creator<BaseSessionScore> CREATOR = new Parcelable.Creator<BaseSessionScore>() {
        public BaseSessionScore createFromParcel(Parcel in) {
            return new BaseSessionScore(in);
        }

        public BaseSessionScore[] newArray(int size) {
            return new BaseSessionScore[size];
        }
    };

    public BaseSessionScore() {
    }

    /**
     * Reads the two ints in the same order writeToParcel writes them: correct first, then total.
     */
    public BaseSessionScore(Parcel in) {
        this.correctQuestions = in.readInt();
        this.totalQuestions = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.correctQuestions);
        out.writeInt(this.totalQuestions);
    }

    public int getCorrectQuestions() {
        return correctQuestions;
    }

    public void setCorrectQuestions(int correctQuestions) {
        this.correctQuestions = correctQuestions;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, correct 3 and total 5 give 31 * 1 + 3 = 34, then 31 * 34 + 5 = 1059.
        result = prime * result + correctQuestions;
        result = prime * result + totalQuestions;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because getClass is compared, instances of different classes never compare equal, even
        // with the same counts.
        if (getClass() != obj.getClass())
            return false;
        BaseSessionScore other = (BaseSessionScore) obj;
        if (correctQuestions != other.correctQuestions)
            return false;
        if (totalQuestions != other.totalQuestions)
            return false;
        return true;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this);
        // The labels differ from the field names: the correct count is shown as overallScore and
        // the total as totalScore.
        tsb.append("overallScore", getCorrectQuestions());
        tsb.append("totalScore", getTotalQuestions());
        return tsb.toString();
    }
}
