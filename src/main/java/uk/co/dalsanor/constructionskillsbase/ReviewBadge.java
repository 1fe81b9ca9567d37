/*
 * Draws a circular badge behind a text label, for example a question number on a review screen. It
 * has an outer ring, an inner circle that is hollow until marked as viewed and then filled with
 * white text, and an optional flag or unanswered icon. init sets up paints and colours from the
 * BadgeView attributes. onSizeChanged works out the centre, radii, text size and icon bounds that
 * onDraw uses. The three setters change state and redraw only when the value actually changes.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class ReviewBadge extends AppCompatTextView {

    public DisplayMetrics mDisplayMetrics;

    public Paint mInnerCirclePaint;
    public Paint mOuterCirclePaint;

    public int mInnerCircleColor;
    public int mOuterCircleColor;
    public float mInnerCircleRadius;
    public int mOuterCircleRadius;
    public float mInnerCircleRadiusDelta;
    public float mTinyPadding;
    public Drawable mFlaggedDrawable;
    public Drawable mUnansweredDrawable;

    /**
     * At most one icon is drawn: mFlagged takes priority over mUnanswered in onDraw.
     */
    public boolean mIndicateViewed = false;
    public boolean mFlagged = false;
    public boolean mUnanswered = false;

    public int mCentreX;
    public int mCentreY;

    public int mPaddingLeft;
    public int mPaddingRight;
    public int mPaddingTop;
    public int mPaddingBottom;
    public int mContentWidth;
    public int mContentHeight;
    public int mWidth;
    public int mHeight;

    public ReviewBadge(final Context context) {
        super(context);
        init(null, 0);
    }

    public ReviewBadge(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ReviewBadge(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Called from every constructor; attrs may be null for the code-only constructor, in which
     * case both colours fall back to the defaults.
     */
    public final void init(AttributeSet attrs, int defStyle) {

        mInnerCirclePaint = new Paint();
        mOuterCirclePaint = new Paint();

        final Resources res = getResources();
        mDisplayMetrics = res.getDisplayMetrics();
        mFlaggedDrawable = res.getDrawable(R.drawable.ic_review_screen_flagged);
        mUnansweredDrawable = res.getDrawable(R.drawable.ic_review_screen_unanswered);

        final float innerCircleStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mDisplayMetrics);
        final float outerCircleStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mDisplayMetrics);

        // TEXT
        mTinyPadding = mInnerCircleRadiusDelta = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mDisplayMetrics);

        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, uk.co.dalsanor.constructionskillsbase.R.styleable.BadgeView, 0, 0);

        mInnerCirclePaint.setAntiAlias(true);
        mOuterCirclePaint.setAntiAlias(true);

        mInnerCirclePaint.setStrokeWidth(innerCircleStroke);
        mOuterCirclePaint.setStrokeWidth(outerCircleStroke);
        mOuterCirclePaint.setStyle(Paint.Style.STROKE);

        try {
            // Indexes 0 and 1 are the first two BadgeView attributes, inner then outer colour,
            // each defaulting to opaque grey 0xFF888888.
            mInnerCircleColor = a.getColor(0, 0xFF888888);
            mOuterCircleColor = a.getColor(1, 0xFF888888);

            mInnerCirclePaint.setColor(mInnerCircleColor);
            mOuterCirclePaint.setColor(mOuterCircleColor);
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading a colour
            // fails.
            a.recycle();
        }

        setGravity(Gravity.CENTER);

        invalidatePaint();
    }

    public final void invalidatePaint() {
        // A viewed badge has a filled inner circle with white text. Otherwise the circle is only
        // stroked and the text takes the circle colour, so it stays readable on the background.
        if(mIndicateViewed) {
            mInnerCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            setTextColor(0xFFFFFFFF);
        } else {
            mInnerCirclePaint.setStyle(Paint.Style.STROKE);
            setTextColor(mInnerCircleColor);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Circles are drawn before super.onDraw so the text appears on top of them, and the icons
        // are drawn last over both.
        canvas.drawCircle(mCentreX, mCentreY, mOuterCircleRadius, mOuterCirclePaint);
        canvas.drawCircle(mCentreX, mCentreY, mInnerCircleRadius, mInnerCirclePaint);

        super.onDraw(canvas);
        if( mFlagged )
            mFlaggedDrawable.draw( canvas );
        else if( mUnanswered )
            mUnansweredDrawable.draw( canvas );
    }

    @Override
    public void onSizeChanged( final int w, final int h, final int oldw, final int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );

        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
        mPaddingBottom = getPaddingBottom();

        mWidth = getWidth();
        mHeight = getHeight();
        // Radii come from the content width only, so height padding does not affect circle size.
        mContentWidth = mWidth - mPaddingLeft - mPaddingRight;
        mContentHeight = mHeight - mPaddingBottom - mPaddingTop;

        mCentreX = mWidth / 2;
        mCentreY = mHeight / 2;

        // set text size based on inner circle radius
        mOuterCircleRadius = mContentWidth / 2;
        // Example: 100px wide with 10px padding each side gives 80px content and outer radius 40.
        // At density 2 the 8dp delta is 16px, so the inner radius is 24.
        mInnerCircleRadius = mOuterCircleRadius - mInnerCircleRadiusDelta;
        // setTextSize takes sp, so dividing by scaledDensity makes the text height in pixels equal
        // the inner radius; 24px at scaledDensity 2 becomes 12sp.
        final float textSize = mInnerCircleRadius / mDisplayMetrics.scaledDensity;
        setTextSize( textSize );

        // insignia bounds
        mFlaggedDrawable.setBounds( mPaddingLeft, mPaddingTop, mCentreX, mCentreY );
        // Places the unanswered icon on the right half. At 100x100 with 16px padding, x=75 and
        // y=25, giving bounds 59,25 to 84,75.
        final int x = mCentreX + (mWidth / 4);
        final int y = (mHeight / 4);
        final int iconPadding = (int) mTinyPadding;
        mUnansweredDrawable.setBounds( x - iconPadding, y, mWidth - iconPadding, y + (mHeight / 2) );
    }

    @Override
    public void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        // height is the same as width
        final int calculatedWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        final int measuredWidth = resolveSize( calculatedWidth, widthMeasureSpec );
        setMeasuredDimension(
            measuredWidth,
            resolveSize(
                getPaddingBottom() + getPaddingTop() + MeasureSpec.getSize( measuredWidth ),
                heightMeasureSpec ) );
    }

    public void setIndicateViewed( final boolean indicateViewed ) {
        // The old value is kept so repaint and invalidate happen only on a real change.
        final boolean viewed = mIndicateViewed;
        mIndicateViewed = indicateViewed;

        if( viewed != indicateViewed ) {
            invalidatePaint();
            invalidate();
        }
    }

    public void setFlagged( final boolean flagged ) {
        final boolean wasFlagged = mFlagged;
        mFlagged = flagged;
        if( wasFlagged != flagged )
            invalidate();
    }

    public void setUnanswered( final boolean unanswered ) {
        final boolean wasUnanswered = mUnanswered;
        mUnanswered = unanswered;
        if( wasUnanswered != unanswered )
            invalidate();
    }
}
