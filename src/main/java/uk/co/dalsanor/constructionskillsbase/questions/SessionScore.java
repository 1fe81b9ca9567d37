/*
 * Session result that adds a list of per-category scores to the base score, carried between
 * components as a Parcelable. The list is written after the base fields and read back in the same
 * order, so writeToParcel and the Parcel constructor must stay matched.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SessionScore extends BaseSessionScore {

    public List<CategoryScore> mCategoryScoreList;

    public SessionScore() {
        super();
        mCategoryScoreList = new ArrayList<>();
    }

    public SessionScore(Parcel in) {
        super(in);
        mCategoryScoreList = new ArrayList<>();
        // Fills the empty list created above using CategoryScore.CREATOR.
        in.readTypedList(mCategoryScoreList, CategoryScore.CREATOR);
    }

    public static final Parcelable.Creator<SessionScore> CREATOR = new Parcelable.Creator<SessionScore>() {
        @Override
        public SessionScore createFromParcel(Parcel in) {
            return new SessionScore(in);
        }

        @Override
        public SessionScore[] newArray(int size) {
            return new SessionScore[size];
        }
    };

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null list hashes as 0, matching equals, which treats two null lists as equal.
        result = 31 * result + (mCategoryScoreList == null ? 0 : mCategoryScoreList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!super.equals(o)) {
            return false;
        }

        // Requires the exact class, so an instance of a subclass never equals a SessionScore.
        if (SessionScore.class != o.getClass()) {
            return false;
        }
        SessionScore that = (SessionScore) o;
        return mCategoryScoreList == null ? that.mCategoryScoreList == null : mCategoryScoreList.equals(that.mCategoryScoreList);

    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mCategoryScoreList);
    }

    public List<CategoryScore> getCategoryScoreList() {
        return mCategoryScoreList;
    }

    public SessionScore setCategoryScoreList(List<CategoryScore> mCategoryScoreList) {
        this.mCategoryScoreList = mCategoryScoreList;
        return this;
    }

    public boolean isPassed() {
        // Pass mark is 92 percent: 24 of 25 gives 96 and passes, while 22 of 25 gives 88 and
        // fails. With zero questions and zero correct the result is NaN, which fails.
        float scorePercentage = (float) correctQuestions / totalQuestions * 100.0F;
        return scorePercentage >= 92.0f;
    }

}
