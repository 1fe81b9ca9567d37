/*
 * Draws a small filled triangle, 16 by 8 density-independent pixels, pointing up, and always
 * measures itself to exactly that size. init builds the paint and the path once; setColour only
 * recolours the paint and asks for a redraw.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;

public class TriangleView extends View {
    /**
     * Read only by init, so the paint starts transparent; setColour does not update this field.
     */
    public int mColour = Color.TRANSPARENT;
    public Paint mOuterTrianglePaint;
    public Path mOuterPath;
    public int mWidth;
    public int mHeight;

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TriangleView(Context context) {
        super(context);

        init();
    }

    public final void init() {
        // Set up the fill paint
        mOuterTrianglePaint = new Paint();
        mOuterTrianglePaint.setColor(mColour);
        mOuterTrianglePaint.setAntiAlias(true);
        mOuterTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels and truncates the result: at a density of 2.0 this gives 32 by 16
        // pixels.
        mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        // Build the triangle path
        invalidateShape();
    }

    public void invalidateShape() {
        mOuterPath = new Path();
        mOuterPath.moveTo(0, mHeight);
        // The apex is two points one pixel apart, giving a one-pixel flat tip; at width 32 they
        // are (15, 0) and (16, 0).
        mOuterPath.lineTo((mWidth / 2) - 1, 0);
        mOuterPath.lineTo((mWidth / 2), 0);
        mOuterPath.lineTo(mWidth, mHeight);
        mOuterPath.lineTo(0, mHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(mOuterPath, mOuterTrianglePaint);
    }

    @Override
    public void onMeasure(int qualifierWidth, int qualiferHeight) {
        // Ignores the parent's measure specs, so layout sizes cannot stretch the view.
        setMeasuredDimension(mWidth, mHeight);
    }

    public void setColour(@ColorInt int colour) {
        mOuterTrianglePaint.setColor(colour);

        invalidate();
    }
}
