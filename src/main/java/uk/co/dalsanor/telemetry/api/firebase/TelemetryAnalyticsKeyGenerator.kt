/*
 * Turns text into Firebase-style keys made only of lowercase letters, digits and underscores,
 * starting with a letter and at most 40 characters long.
 */
package uk.co.dalsanor.telemetry.api.firebase

import java.util.Locale

/**
 * Implements the key creation semantics of a Telemetry Manager for Firebase.
 */
fun getFullKey(partialKey: String?): String? {
    if (partialKey == null) return null

    if (partialKey.isEmpty()) return null

    // For example, "__2 Go!" loses its leading underscores, then becomes "2_Go", then "z2_Go", and
    // finally "z2_go".
    val firstLetterGuaranteed = partialKey.dropWhile { char -> char == '_'}
    val withoutInvalidCharacters = stripNonAlphaNumericUnderscoresAndMakeLowercase(firstLetterGuaranteed)
    return withoutInvalidCharacters.substring(0, minOf(withoutInvalidCharacters.length, 40))
}

fun stripNonAlphaNumericUnderscoresAndMakeLowercase(string: String): String {
    var finalString = string.replace(" ", "_")
    finalString = finalString.replace("[^A-Za-z0-9_]".toRegex(), "")
    // The "z" is added before the cut to 40, so it can push the last character off a long string.
    if (finalString.isNotEmpty() && !finalString[0].isLetter()) {
        finalString = "z$finalString"
    }
    if (finalString.length > 40) {
        finalString = finalString.substring(0, 40)
    }
    return finalString.toLowerCase(Locale.US)
}
