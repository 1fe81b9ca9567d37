/*
 * Per-category score that adds a colour index and a display order to the name and question counts
 * inherited from ACategoryScore, and can be written to a Parcel. equals and hashCode use only the
 * name and the two counts, so scores that differ only in colour or order are equal. toString and
 * the parcel carry all five values.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.dalsanor.mathete.model.ACategoryScore;

public class CategoryScore extends ACategoryScore implements Parcelable {

    public int colourIndex = 0;

    public int categoryOrder = 0;

    public CategoryScore() {

    }

    /**
     * Reads name, correct, total, colour and order, the same order writeToParcel writes them.
     */
    public CategoryScore(final Parcel in) {
        this.name = in.readString();
        this.correctQuestions = in.readInt();
        this.totalQuestions = in.readInt();
        this.colourIndex = in.readInt();
        this.categoryOrder = in.readInt();
    }


    public int getColourIndex() {
        return this.colourIndex;
    }

    public void setColourIndex(final int colourIndex) {
        this.colourIndex = colourIndex;
    }

    public int getCategoryOrder() {
        return this.categoryOrder;
    }

    public void setCategoryOrder(final int colourOrder) {
        this.categoryOrder = colourOrder;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the correct count, the name and the total, the same fields equals checks.
        result = prime * result + this.correctQuestions;
        result = prime * result
                + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + this.totalQuestions;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a CategoryScore.
        if (CategoryScore.class != obj.getClass()) {
            return false;
        }
        // Casts to the base type, through which the name and count fields compared below are read.
        final ACategoryScore other = (CategoryScore) obj;
        if (this.correctQuestions != other.correctQuestions) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.totalQuestions != other.totalQuestions) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final ToStringBuilder tsb = new ToStringBuilder(this);
        tsb.append("name:", this.name);
        tsb.append("correctQuestions:", this.correctQuestions);
        tsb.append("totalQuestions", this.totalQuestions);
        tsb.append("colourIndex:", this.colourIndex);
        tsb.append("categoryOrder:", this.categoryOrder);
        return tsb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // This order must match the Parcel constructor; changing one without the other puts values
        // into the wrong fields.
        out.writeString(this.name);
        out.writeInt(this.correctQuestions);
        out.writeInt(this.totalQuestions);
        out.writeInt(this.colourIndex);
        out.writeInt(this.categoryOrder);
    }

    public static final Parcelable.Creator<CategoryScore> CREATOR = new Parcelable.Creator<CategoryScore>() {
        @Override
        public CategoryScore createFromParcel(final Parcel in) {
            return new CategoryScore(in);
        }

        @Override
        public CategoryScore[] newArray(final int size) {
            return new CategoryScore[size];
        }
    };
}
