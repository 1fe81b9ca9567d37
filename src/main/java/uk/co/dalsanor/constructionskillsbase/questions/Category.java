/*
 * Describes a question category read from a Category XML element, with a name, colour index, sort
 * order and sub-category, and lets it travel in a Parcel. Only CategoryName is required, and
 * strict=false makes the parser ignore unmapped elements. equals and hashCode use all four fields,
 * so two categories that differ in any one of them are distinct.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Category", strict = false)
public class Category implements Parcelable {
    /**
     * Required, so the Simple XML parser rejects a Category element that lacks it.
     */
    @Element(name = "CategoryName", required = true)
    public String categoryName;
    /**
     * The int fields stay 0 when their elements are absent from the XML.
     */
    @Element(name = "ColorIndex", required = false)
    public int colorIndex;
    @Element(name = "OrderValue", required = false)
    public int orderValue;
    @Element(name = "SubCategory", required = false)
    public String subCategory;
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((categoryName == null) ? 0 : categoryName.hashCode());
        result = prime * result + colorIndex;
        result = prime * result + orderValue;
        result = prime * result
                + ((subCategory == null) ? 0 : subCategory.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses instanceof rather than getClass, so a subclass instance with the same four values
        // compares equal.
        if (!(obj instanceof Category)) {
            return false;
        }
        Category other = (Category) obj;
        if (categoryName == null) {
            if (other.categoryName != null) {
                return false;
            }
        } else if (!categoryName.equals(other.categoryName)) {
            return false;
        }
        if (colorIndex != other.colorIndex) {
            return false;
        }
        if (orderValue != other.orderValue) {
            return false;
        }
        if (subCategory == null) {
            if (other.subCategory != null) {
                return false;
            }
        } else if (!subCategory.equals(other.subCategory)) {
            return false;
        }
        return true;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getOrderValue() {
        return orderValue;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is string, int, int, string, and it must match the private Parcel
        // constructor.
        dest.writeString(this.categoryName);
        dest.writeInt(this.colorIndex);
        dest.writeInt(this.orderValue);
        dest.writeString(this.subCategory);
    }

    public Category() {
    }

    private Category(Parcel in) {
        this.categoryName = in.readString();
        this.colorIndex = in.readInt();
        this.orderValue = in.readInt();
        this.subCategory = in.readString();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
