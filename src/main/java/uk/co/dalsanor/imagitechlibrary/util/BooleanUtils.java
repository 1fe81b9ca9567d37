/*
 * Counts the true entries in a boolean array, for example {true, false, true} gives 2.
 */
package uk.co.dalsanor.imagitechlibrary.util;

public class BooleanUtils {

    public static int count(boolean[] booleanArray) {
        int result = 0;
        // A null array is treated like an empty one and yields zero.
        if (booleanArray != null) {
            for (boolean itemValue : booleanArray) {
                result += itemValue ? 1 : 0;
            }
        }

        return result;
    }
}
