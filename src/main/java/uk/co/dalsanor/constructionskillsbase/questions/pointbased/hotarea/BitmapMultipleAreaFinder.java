/*
 * Contract for finding which of several mask bitmaps covers a given point.
 */
package uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface BitmapMultipleAreaFinder {

    int getAreaAt(int relativeX, int relativeY, Rect rect, Bitmap... masks);

}
