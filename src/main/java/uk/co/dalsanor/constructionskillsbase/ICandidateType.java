/*
 * Declares a candidate type contract that exposes only a display name.
 */
package uk.co.dalsanor.constructionskillsbase;

public interface ICandidateType {
    public String getName();
}
