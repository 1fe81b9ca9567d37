package uk.co.dalsanor.mathete.bookpositionpersister

import android.content.SharedPreferences

/**
 * Saves and restores the position in the book for each category.
 */
class BookPositionPersister @JvmOverloads constructor(
    @JvmField val prefs: SharedPreferences,
    @JvmField val keyGenerator: KeyGenerator = DefaultKeyGenerator()) {

    /**
     * Saves the position of the book to persistent storage.
     */
    fun put(category: String?, current: Int) {
        // A null category uses the same key as the category "All".
        val key = keyGenerator.getGeneratedKey(category)
        prefs.edit().putInt(key, current).apply()
    }

    /**
     * Retrieves the position of the book from persistent storage. 0 is the default, indicating the
     * first page.
     */
    fun get(category: String?): Int {
        val key = keyGenerator.getGeneratedKey(category)
        return prefs.getInt(key, 0)
    }

    /**
     * Deletes all stored positions of the books.
     */
    fun reset() {
        // Only keys the generator recognises as its own are removed; other preferences stay.
        val keysToReset = mutableListOf<String>()
        for(key in prefs.all.keys) {
            if (keyGenerator.isGeneratedKey(key)) {
                keysToReset.add(key)
            }
        }
        val editor = prefs.edit()
        for (keyToReset in keysToReset) {
            editor.remove(keyToReset)
        }
        // All removals are applied together in one edit.
        editor.apply()
    }

}
