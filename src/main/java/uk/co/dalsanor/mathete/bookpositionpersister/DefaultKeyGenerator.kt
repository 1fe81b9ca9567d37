/*
 * Builds preference keys from category names with one shared prefix, so isGeneratedKey matches
 * every key getGeneratedKey returns; a null category becomes "all".
 */
package uk.co.dalsanor.mathete.bookpositionpersister

import java.util.Locale

class DefaultKeyGenerator: KeyGenerator {

    override fun getGeneratedKey(category: String?): String {
        val fullCategoryName = category ?: "All"
        val lowerCaseCategoryName = fullCategoryName.toLowerCase(Locale.US)
        val lettersAndNumbersOnly =
            lowerCaseCategoryName.replace("[^a-zA-Z0-9\\s]".toRegex(), "")
        // For example, "Level 2 Maths!" becomes "level 2 maths", then "level_2_maths".
        val noSpaces = lettersAndNumbersOnly.replace("\\s".toRegex(), "_")
        return KEY_PREFIX + noSpaces
    }

    override fun isGeneratedKey(key: String?) = key != null && key.startsWith(KEY_PREFIX)

    companion object {
        private const val KEY_PREFIX = "question_book_last_position."
    }

}
