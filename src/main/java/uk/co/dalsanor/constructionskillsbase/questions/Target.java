/*
 * Holds one drop target of a question: optional text, an optional image and the answer group it
 * accepts. These are read from XML by the Simple framework, which ignores unknown elements, and a
 * mask colour is set in code. It can be passed between Android components as a Parcelable, and
 * equality and hashing cover all four fields.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Target", strict = false)
public class Target implements Parcelable {

    @Element(name = "Text", required = false)
    public String text;

    @Element(name = "Image", required = false)
    public String image;

    // Index of the correct group of answers
    @Element(name = "GroupIndex", required = false)
    public int groupIndex;

    /**
     * Not mapped to XML, so after parsing it keeps the default 0 until it is set here or read from
     * a parcel.
     */
    public int maskColour;

    public Target() {}

    @SuppressWarnings("unused")
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getMaskColour() {
        return maskColour;
    }

    public void setMaskColour(int maskColour) {
        this.maskColour = maskColour;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String img) {
        this.image = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a plain Target.
        if (o == null || Target.class != o.getClass()) return false;

        Target target = (Target) o;

        if (groupIndex != target.groupIndex) return false;
        if (maskColour != target.maskColour) return false;
        if (image != null ? !image.equals(target.image) : target.image != null) return false;
        return text != null ? text.equals(target.text) : target.text == null;

    }

    @Override
    public int hashCode() {
        int result = groupIndex;
        // Multiplying by 31 before each add folds in the same four fields that equals compares, so
        // equal targets always give equal hashes.
        result = 31 * result + maskColour;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order groupIndex, maskColour, image, text must match the reads in
        // Target(Parcel); changing only one side scrambles the fields.
        dest.writeInt(groupIndex);
        dest.writeInt(maskColour);
        dest.writeString(image);
        dest.writeString(text);
    }

    public Target(Parcel in) {
        groupIndex = in.readInt();
        maskColour = in.readInt();
        image = in.readString();
        text = in.readString();
    }

    public static final Parcelable.Creator<Target> CREATOR =new Parcelable.Creator<Target>() {
        public Target createFromParcel(Parcel in) {
            return new Target(in);
        }

        public Target[] newArray(int size) {
            return new Target[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
