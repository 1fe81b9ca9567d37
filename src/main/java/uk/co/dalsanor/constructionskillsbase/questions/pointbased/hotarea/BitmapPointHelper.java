/*
 * Finds the lowest non-transparent pixel of a bitmap, taking the rightmost one on that row, by
 * scanning rows from the bottom up and each row from right to left.
 */
package uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class BitmapPointHelper {

    public static Point getRelativeFirstBottomRightPoint(Bitmap bitmap) {

        int relevantPointX = 0;
        int relevantPointY = 0;

        boolean foundPoint = false;

        // Work from the bottom row up
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            // Work along the row from the right
            for (int x = bitmap.getWidth() - 1; x >= 0; x--) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 0) {
                    relevantPointX = x;
                    // relevantPointY starts at 0 and the first hit ends both loops, so this always
                    // yields y.
                    relevantPointY = Math.max(relevantPointY, y);

                    foundPoint = true;
                    break;
                }
            }
            if (foundPoint) {
                break;
            }
        }

        // A fully transparent or empty bitmap yields (0,0), the same result as a hit on the
        // top-left pixel.
        return new Point(relevantPointX, relevantPointY);
    }

}
