/*
 * Holds one piece of a bullet read from XML: optional text, an optional image name and an optional
 * caption, all strings that stay null when their element is missing. Equality and hash code cover
 * all three fields and treat null as a value. In a Parcel the fields go as text, image, caption,
 * and the Parcel constructor reads them in that same order, so both must change together.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

@Root(name="Element")
public class Element implements Parcelable {

    @org.simpleframework.xml.Element(name = "Text", required = false)
    public String text;

    @org.simpleframework.xml.Element(name = "Image", required = false)
    public String image;

    @org.simpleframework.xml.Element(name = "Caption", required = false)
    public String caption;

    public Element() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Element element = (Element) o;

        if (text != null ? !text.equals(element.text) : element.text != null) return false;
        if (image != null ? !image.equals(element.image) : element.image != null) return false;
        return caption != null ? caption.equals(element.caption) : element.caption == null;

    }

    /**
     * Folds the three hashes with multiplier 31, using 0 for null, so equal Elements always hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (caption != null ? caption.hashCode() : 0);
        return result;
    }


    //------- PARCELABLE STUFF BELOW HERE --------//

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(image);
        dest.writeString(caption);
    }

    /**
     * Each readString must line up with a writeString above; a string written as null reads back
     * as null.
     */
    public Element(Parcel in) {
        text = in.readString();
        image = in.readString();
        caption = in.readString();
    }

    @SuppressWarnings("unused")
    public static final Creator<Element> CREATOR = new Creator<Element>() {
        @Override
        public Element createFromParcel(Parcel in) {
            return new Element(in);
        }

        @Override
        public Element[] newArray(int size) {
            return new Element[size];
        }
    };
}
