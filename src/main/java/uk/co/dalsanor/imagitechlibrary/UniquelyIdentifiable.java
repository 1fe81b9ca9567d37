/*
 * Exposes a string ID that identifies each object uniquely.
 */
package uk.co.dalsanor.imagitechlibrary;

public interface UniquelyIdentifiable {

    public String getUniqueID();
}
