/*
 * Turns a raw category colour index into a colour resource through a 20-entry lookup table.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class CategoryColours {

    /**
     * This is effectively a map of zero based index to colour index.
     */
    public static final int[] CATEGORY_COLOURS = new int[] {
            1, 6, 3, 5, 2, 8, 8, 8, 8, 8, // First 10
            1, 6, 3, 5, 9, 2, 8, 8, 8, 8 // Second 10
    };

    public static int getColourResFromRawColourIndex(int cIndex) {

        // Raw indices start at 1, and anything below 1 maps to slot 3. Values above 20 fall
        // outside the table and throw ArrayIndexOutOfBoundsException.
        int colourIndex = getZeroBasedColourIndex(cIndex);
        colourIndex = CATEGORY_COLOURS[colourIndex];

        // 1 Purple
        // 2 Teal
        // 5 Red
        // 6 Green
        // 8 Navy
        // anything else Orange
        switch (colourIndex) {
            // For example, raw 5 gives slot 4, value 2, teal; raw 15 gives slot 14, value 9,
            // orange.
            case 1:
                return R.color.cat_purple;
            case 2:
                return R.color.cat_teal;
            case 5:
                return R.color.cat_red;
            case 6:
                return R.color.cat_green;
            case 8:
                return R.color.cat_navy;
            default:
                return R.color.cat_orange;
        }
    }

    public static int getZeroBasedColourIndex(final int rawColourIndex)
    {
        return rawColourIndex < 1 ? 3 : rawColourIndex - 1;
    }
}
