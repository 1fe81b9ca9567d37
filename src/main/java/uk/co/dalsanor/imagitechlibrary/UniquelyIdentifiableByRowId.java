/*
 * Identifiable object whose ID can be assigned from a numeric row ID.
 */
package uk.co.dalsanor.imagitechlibrary;

public interface UniquelyIdentifiableByRowId extends UniquelyIdentifiable {
    void setUniqueID(long rowID);
}
