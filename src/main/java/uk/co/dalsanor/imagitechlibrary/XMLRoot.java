package uk.co.dalsanor.imagitechlibrary;

/**
 * Marks the root object of an XML document that an XMLParser reads.
 */
public interface XMLRoot {
}
