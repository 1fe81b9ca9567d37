package uk.co.dalsanor.mathete.voiceoverplayer.internal;

/**
 * Bitmask utility functions
 */

public abstract class BitmaskUtils {

    /**
     * Tests whether a code integer contains a value
     * NOTE: Bitmask values need to be crafted carefully for this to work!
     * @param code - the code that should contain (or not) the value
     * @param value - the value that the code may not contain
     * @return TRUE if the code contains the value, FALSE if not
     */
    public static boolean hasCode(final int code, final int value) {
        // True when code and value share at least one set bit; for example, code 6 and value 2
        // gives 2. A value made of several bits matches when any one of them is present.
        return (code & value) > 0;
    }


    /**
     * Tests whether a code integer contains a portion of a value
     * @param code - the code that should contain (or not) the value
     * @param value - the value that may be partially contained in the code
     * @return TRUE if the code shares one or more bits with the value, FALSE if not
     */
    public static boolean hasPartialCode(final int code, final int value) {
        // Same test as hasCode(): any shared bit counts. For example, code 5 and value 6 share bit
        // 4.
        return (code & value) > 0;
    }
}
