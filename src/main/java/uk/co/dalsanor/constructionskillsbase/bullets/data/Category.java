/*
 * Holds one category as read from XML: a title, an ordering number, a colour code and a nested
 * Bullets group, with value equality over all four. getBulletsList and getSubtitle forward to the
 * nested Bullets. It travels in a Parcel as title, orderValue, colourCode and then bullets, and
 * the Parcel constructor must read in exactly that order, which differs from the field order.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.simpleframework.xml.Root;

@Root(name="Category")
public class Category implements Parcelable {

    @org.simpleframework.xml.Element(name = "Title", required = false)
    public String title;

    /**
     * The primitive fields keep 0 when their optional XML element is missing.
     */
    @org.simpleframework.xml.Element(name = "OrderValue", required = false)
    public int orderValue;

    @org.simpleframework.xml.Element(name = "Bullets", required = false)
    public Bullets bullets;

    @org.simpleframework.xml.Element(name = "ColourCode", required = false)
    public int colourCode;

    public Category() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        if (orderValue != category.orderValue) return false;
        if (colourCode != category.colourCode) return false;
        if (title != null ? !title.equals(category.title) : category.title != null) return false;
        return bullets != null ? bullets.equals(category.bullets) : category.bullets == null;

    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + orderValue;
        result = 31 * result + (bullets != null ? bullets.hashCode() : 0);
        result = 31 * result + colourCode;
        return result;
    }

    public String getTitle() {
        return title;
    }

    public int getColourCode() {
        return colourCode;
    }

    /**
     * Forwards to bullets, so it needs the Bullets element to have been present in the XML or set
     * by the Parcel constructor.
     */
    public List<Bullet> getBulletsList() {
        return bullets.getBulletsList();
    }

    public String getSubtitle() {
        return bullets.getSubtitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(orderValue);
        dest.writeInt(colourCode);
        // Nested as a Parcelable, which records its class name so the object can be recreated on
        // read.
        dest.writeParcelable(bullets, 0);
    }

    public Category(Parcel in) {
        title = in.readString();
        orderValue = in.readInt();
        colourCode = in.readInt();
        // Category's class loader is passed so that the Bullets class named in the Parcel can be
        // found.
        bullets = in.readParcelable(Category.class.getClassLoader());
    }

    @SuppressWarnings("unused")
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public String toString() {
        return "Category{" +
                "title='" + title + '\'' +
                ", orderValue=" + orderValue +
                ", bullets=" + bullets +
                ", colourCode=" + colourCode +
                '}';
    }
}
