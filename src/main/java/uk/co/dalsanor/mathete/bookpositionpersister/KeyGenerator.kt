/*
 * Contract for mapping a nullable category to a key and recognising such keys.
 */
package uk.co.dalsanor.mathete.bookpositionpersister

interface KeyGenerator {

    fun getGeneratedKey(category: String?): String
    fun isGeneratedKey(key: String?): Boolean

}
