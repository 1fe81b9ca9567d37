/*
 * Base question record identified by a GUID and a subset bitmask, both required elements when read
 * with Simple XML. The id is exposed as a string through UniquelyIdentifiable.
 */
package uk.co.dalsanor.mathete.model;

import org.simpleframework.xml.Element;

import uk.co.dalsanor.imagitechlibrary.UniquelyIdentifiable;

public class QuestionNode implements UniquelyIdentifiable {

    @Element(name = "UniqueID",required = true)
    public Guid uniqueID = new Guid();

    /**
     * Defaults to all 32 bits set, which is -1 as an int. Because the element is required, a node
     * loaded from XML carries the document's value.
     */
    @Element(name = "SubsetMask", required = true)
    public int subsetMask = 0xFFFFFFFF;

    public QuestionNode() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance match a plain node with the same mask and id.
        if (!(o instanceof QuestionNode)) return false;

        QuestionNode that = (QuestionNode) o;

        if (subsetMask != that.subsetMask) return false;
        return (uniqueID != null) ? uniqueID.equals(that.uniqueID) : (that.uniqueID == null);
    }

    @Override
    public int hashCode() {
        int result = (uniqueID != null ? uniqueID.hashCode() : 0);
        // For example, a null id with the default mask gives 31 * 0 + (-1) = -1.
        result = 31 * result + subsetMask;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QuestionNode{");
        sb.append("uniqueID=").append(uniqueID);
        sb.append(", subsetMask=").append(subsetMask);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String getUniqueID() {
        // Returns null when the Guid holds no value, and throws if uniqueID itself has been set to
        // null.
        return uniqueID.toString();
    }

    public void setUniqueID(String uniqueID) {
        // Writes into the existing Guid rather than replacing it, so the value goes through
        // GuidUtils.process.
        this.uniqueID.setGuid(uniqueID);
    }

    public int getSubsetMask() {
        return subsetMask;
    }

    public void setSubsetMask(int subsetMask) {
        this.subsetMask = subsetMask;
    }
}
