/*
 * Finds which mask bitmap covers a point. After a bounds check against the rectangle, the masks
 * are tested in order, and the first whose pixel there is not fully transparent wins.
 */
package uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.questions.pointbased.ImageOutOfBoundsDetector;

public class BitmapMultipleAreaFinderImpl implements BitmapMultipleAreaFinder {

    @Override
    public int getAreaAt(int relativeX, int relativeY, Rect rect, Bitmap... masks) {

        // If outside bounds, no area is found
        if (ImageOutOfBoundsDetector.isOutOfBounds(relativeX, relativeY, rect)) {
            Timber.w("Out of bounds coord (" + relativeX + "," + relativeY + ") given");
            int output = -1;
            return output;
        }

        // Try finding a hot area for the given point
        int hotAreaNumber = -1;
        // Where masks overlap, the lower index wins; with no masks, or none opaque at the point,
        // the result stays -1.
        for (int i = 0; i < masks.length; i++) {
            Bitmap mask = masks[i];
            int color = mask.getPixel(relativeX, relativeY);
            if (Color.alpha(color) > 0) {
                hotAreaNumber = i;
                break;
            }
        }

        return hotAreaNumber;
    }

}
