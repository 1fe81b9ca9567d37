/*
 * Draws the parent's triangle upside down by rotating the canvas half a turn about the centre of
 * its measured size.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class UpsideDownTriangleView extends TriangleView {

    public UpsideDownTriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpsideDownTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpsideDownTriangleView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Save and restore confine the rotation to this draw.
        canvas.save();
        canvas.rotate(180f, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
