package uk.co.dalsanor.constructionskillsbase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one review row: whether the answer was correct and its text, parcelable so lists can
 * travel in Bundles and Intents.
 */
public class ReviewQuestionListData implements Parcelable {
    public boolean mCorrect = false;
    public String mText = "";

    public ReviewQuestionListData( final Parcel in ) {
        // Reads a byte then a string, which must stay in the same order as writeToParcel; any
        // non-zero byte counts as correct.
        mCorrect = in.readByte() != 0;
        mText = in.readString();
    }

    public ReviewQuestionListData( final boolean passed, final String text ) {
        mCorrect = passed;
        mText = text;
    }

    /**
     * Parcelable requires this static CREATOR field so the framework can rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<ReviewQuestionListData> CREATOR = new Creator<ReviewQuestionListData>() {
        @Override
        public ReviewQuestionListData createFromParcel( final Parcel in ) {
            return new ReviewQuestionListData( in );
        }

        @Override
        public ReviewQuestionListData[] newArray( final int size ) {
            return new ReviewQuestionListData[ size ];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags ) {
        // Parcel has no boolean write here, so the flag is stored as byte 1 or 0.
        dest.writeByte( (byte) (mCorrect ? 1 : 0) );
        dest.writeString( mText );
    }

    public boolean isCorrect() {
        return mCorrect;
    }

    public String getText() {
        return mText;
    }
}
