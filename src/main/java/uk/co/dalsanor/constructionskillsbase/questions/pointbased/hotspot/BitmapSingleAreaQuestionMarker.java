package uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotspot;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.questions.pointbased.ImageOutOfBoundsDetector;

public class BitmapSingleAreaQuestionMarker {

    /**
     * The point is correct when it lies within rect's size and the bitmap pixel there has any
     * non-zero alpha. Checking bounds first keeps getPixel from throwing.
     */
    public boolean isCorrect(int relativeX, int relativeY, Rect rect, Bitmap bitmap) {
        // If outside bounds, return false
        if (ImageOutOfBoundsDetector.isOutOfBounds(relativeX, relativeY, rect)) {
            Timber.w("Point out of bounds");
            return false;
        }

        // Get the pixel at the input point
        int pixel = bitmap.getPixel(relativeX, relativeY);

        // See if the pixel is "on", in which case the input point is correct
        return (Color.alpha(pixel) > 0);
    }

}
