/*
 * Splits a comma-separated string into a list of its pieces, or returns null for null input.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralUtils {
    /**
     * Convert a string of characters separated by commas into a list.
     */
    public static List<String> convertStringToList(String stringToSplit) {
        if (stringToSplit != null) {
            // Pieces are not trimmed, so "a, b" gives "a" and " b". An empty string gives an empty
            // list.
            TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
            splitter.setString(stringToSplit);
            List<String> returnedList = new ArrayList<String>();
            for (String item : splitter) {
                returnedList.add(item);
            }
            return returnedList;
        } else {
            return null;
        }
    }
}
