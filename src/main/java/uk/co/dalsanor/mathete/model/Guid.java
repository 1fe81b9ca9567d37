/*
 * Parcelable wrapper around one GUID string, which Simple XML reads from the text of a GUID
 * element. equals, hashCode and toString all follow the wrapped string. setGuid passes its value
 * through GuidUtils.process first, while XML binding and parcel reads assign the field directly.
 */
package uk.co.dalsanor.mathete.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import uk.co.dalsanor.mathete.util.GuidUtils;

@Root(name = "GUID", strict = false)
public class Guid implements Parcelable{

    /**
     * Rebuilds a Guid by reading back the single string that writeToParcel writes. Reads must stay
     * in the same order as the writes.
     */
    public static final Creator<Guid> CREATOR = new Creator<Guid>()
    {
        public Guid createFromParcel(Parcel source)
        {
            return new Guid(source);
        }

        public Guid[] newArray(int size)
        {
            return new Guid[size];
        }
    };

    @Text(required = false)
    public String guid;

    private Guid(Parcel in) {
        this.guid = in.readString();
    }

    public Guid() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null guid contributes 0, giving 31 * 1 + 0 = 31, so all instances holding null hash
        // alike.
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        } else if (!(obj instanceof Guid)) {
            return false;
        }
        Guid other = (Guid) obj;
        if (guid == null) {
            if (other.guid != null) {
                return false;
            }
        } else if (!guid.equals(other.guid)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns null when no guid has been set.
        return guid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        // The stored value may differ from the argument, since it is the result of
        // GuidUtils.process.
        this.guid = GuidUtils.process(guid);
    }
}
