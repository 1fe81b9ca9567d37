/*
 * Static lookups for this build: the activity classes to start, the voiceover language read from
 * stored preferences, fixed string literals, and a helper that shifts characters.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;

import uk.co.citb.map.base.MapRegistrationActivity;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;

public class VariantConfig {
    public static Class<? extends RegistrationActivity> getRegistrationActivityClass() {
        return MapRegistrationActivity.class;
    }

    public static Class<? extends MainActivity> getMainActivityClass() {
        return MainActivity.class;
    }

    public static Class<QuestionActivity> getQuestionActivityClass() {
        return QuestionActivity.class;
    }


    /**
     * Returns a string with every character shifted up by one.
     */
    public static String incrementCharacters(String myKey) {
        // Each char value is raised by one and cast back, so "abc" becomes "bcd" and the largest
        // char value 0xFFFF wraps to 0; an empty string returns an empty string.
        final int l = myKey.length();
        char[] characters = new char[l];
        for (int i = 0; i < l; i++) {
            characters[i] = (char) (myKey.charAt(i) + 1);
        }
        return new String(characters);
    }

    /**
     * The question is ignored; the result is the same as from the one-argument overload.
     */
    public static ILanguageType<LanguageTypeImpl> getCurrentVoiceoverLanguage(Context context, TheoryQuestion currentQuestion) {
        return getCurrentVoiceoverLanguage(context);
    }

    public static ILanguageType<LanguageTypeImpl> getCurrentVoiceoverLanguage(Context context) {
        // Reads the stored language name and resolves it with LanguageTypeImpl.findByName.
        final String attempt2 = CITBPreferenceUtils.getVoiceOverLanguage(context);
        return LanguageTypeImpl.findByName(attempt2);
    }

    public static String getFirstBit() {
        return "MIIBIjANBgkqhkiG9w0B";
    }

    public static String getMiddleBit() {
        return "AQEFAAOCAQ8AMIIBCgKCAQEAtYobHB1s/SEl79Psenw9US9f76Rm0/d+ct3nsNzlqnsatptajKsq4u6VY2YLJ44f8n6Ifo1ITX+E41SF2ie5EqSSPpBvd3Tgy9W1A1EtfEOKRgC0ZjMe1gQbnr8ButdJz0GRMjjtX0QZkS6mAl4ABdNnyLpKTf2Maz0Uu7zs+o8aO0ahx6yRRrBi0bAq//DUFy929vW5/DfMzdj+pf3Ph8xzgLLOXkIcnHXkwCH7wdJ/MHCP4ItTSPypEI3gXb+";
    }
}
