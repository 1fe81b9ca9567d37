package uk.co.dalsanor.imagitechlibrary;

/**
 * Marks the library's database helpers (see ADbHelper). Nothing is called through it.
 */
public interface IDBHelper {
}
