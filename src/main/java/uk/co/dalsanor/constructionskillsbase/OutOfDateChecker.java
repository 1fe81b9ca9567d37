/*
 * Declares an empty class with no fields or methods of its own.
 */
package uk.co.dalsanor.constructionskillsbase;

public class OutOfDateChecker {
}
