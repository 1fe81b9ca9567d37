/*
 * Reports whether a point relative to a rectangle's origin falls outside its size, treating x
 * equal to width or y equal to height as outside.
 */
package uk.co.dalsanor.constructionskillsbase.questions.pointbased;

import android.graphics.Rect;

public class ImageOutOfBoundsDetector {

    public static boolean isOutOfBounds(int relativeX, int relativeY, Rect rect) {
        int width = rect.width();
        int height = rect.height();

        return relativeX < 0
                || relativeY < 0
                || relativeX >= width
                || relativeY >= height;
    }

}
