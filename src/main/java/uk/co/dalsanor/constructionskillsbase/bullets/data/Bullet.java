/*
 * Holds one bullet as read from XML: an optional list of Element items and an optional external
 * id, with value equality over both fields. It travels in a Parcel as the elements list and then
 * the id, and the Parcel constructor must read them back in that same order.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Bullet")
public class Bullet implements Parcelable {

    /**
     * Nested under an Elements wrapper with Element entries; when that wrapper is absent the list
     * stays null.
     */
    @ElementList(name = "Elements", entry = "Element", required = false)
    public List<Element> elements;

    @org.simpleframework.xml.Element(name = "ExternalID", required = false)
    public String externalId;

    public Bullet() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bullet bullet = (Bullet) o;

        if (elements != null ? !elements.equals(bullet.elements) : bullet.elements != null)
            return false;
        return externalId != null ? externalId.equals(bullet.externalId) : bullet.externalId == null;

    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with multiplier 31, counting null as 0, so it agrees with
        // equals.
        int result = elements != null ? elements.hashCode() : 0;
        result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
        return result;
    }


    //------- PARCELABLE STUFF BELOW HERE --------//

    public Bullet(Parcel in) {
        // createTypedArrayList returns null for a list written as null, so a Bullet without
        // elements keeps a null list after a round trip.
        elements = in.createTypedArrayList(Element.CREATOR);
        externalId = in.readString();
    }

    public String getExternalId() {
        return externalId;
    }

    public List<Element> getElements() {
        return elements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(elements);
        dest.writeString(externalId);
    }

    @SuppressWarnings("unused")
    public static final Creator<Bullet> CREATOR = new Creator<Bullet>() {
        @Override
        public Bullet createFromParcel(Parcel in) {
            return new Bullet(in);
        }

        @Override
        public Bullet[] newArray(int size) {
            return new Bullet[size];
        }
    };
}
