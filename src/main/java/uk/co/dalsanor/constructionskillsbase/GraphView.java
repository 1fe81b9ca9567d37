/*
 * Draws a line chart of session percentages on a 0–100% grid, one marker per session, and a
 * details popup for the point nearest the last tap, widening the view to fit every session.
 * setData hands the list to the inner GraphAdapter, invalidatePointValues turns each session into
 * a pixel position using the vertical scale set in onSizeChanged, and onDraw paints the grid, the
 * line, the markers and any selected popup. A tap is located by onTouchEvent storing the last
 * finger position and onClick running invalidatePopupView, which finds a point near that position,
 * fills one of two reusable popup views through the adapter, places it above or below the point
 * and notifies the OnPointClickedListener. The point arrays, the selected index and the popup
 * position are shared state that these methods rebuild in that order before each draw.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

@SuppressWarnings("ALL")
public class GraphView extends RelativeLayout implements View.OnClickListener {

    public String mExampleString;
    public int mGridColor = Color.RED;
    public float mTextSize = 0;
    public Drawable mExampleDrawable;
    public int mWidth;
    public int mTextColour = Color.GREEN;
    public int mHeight;
    public TextPaint mTextPaint;
    public Rect mTextBounds;
    public Paint mGridPaint;
    public int mGraphPaddingX;
    public int mGraphPaddingY;
    public int mMinHeight;
    public int mGraphHeight;
    public String[] mTexts;
    /**
     * Pixels per percentage point on the vertical axis, set in onSizeChanged and zero before the
     * first size change.
     */
    public float mRatioY;
    public int mCircleSmallRadius;
    public int mCircleLargeRadius;
    public int mInnerCircleSmallRadius;
    public int mInnerCircleLargeRadius;
    public Paint mLinePaint;
    public Paint mCircleWrongPointPaint;
    public Paint mCircleRightPointPaint;
    public Paint mCircleWhiteFillPaint;
    public Paint mCircleWhiteLinePaint;
    public Paint mCircleNeutralFillPaint;
    public Paint mCircleNeutralLinePaint;
    public int mLineColour = Color.BLACK;
    public Paint mCircleOuterWrongPaint;
    public Paint mCircleOuterRightPaint;
    public DisplayMetrics mDisplayMetrics;
    /**
     * Last finger position in view pixels; -1 means no touch yet, which the hit test treats as no
     * selection.
     */
    public float mLastTouchX = -1;
    public float mLastTouchY = -1;
    public Path mPath;
    public View mPopupView;
    public boolean mShowPopup = false;
    /**
     * Horizontal pixel spacing between consecutive points; with mGraphIntervalY it also sets the
     * size of the tap hit box.
     */
    public int mGraphIntervalX;
    /**
     * Top-left of the popup in view pixels, where onDraw translates the canvas before drawing
     * mPopupView.
     */
    public int popupXPos;
    @SuppressWarnings("unused")
    public TextPaint mCentreText;
    public Rect mTextRect;
    public StaticLayout mSl_insufficientData;
    public int mGraphIntervalY;
    public int mGraphWidth;
    public GraphAdapter mGraphAdapter;
    public int popupYPos;
    /**
     * Pixel position, pass flag and session type of each point, built together so index i names
     * the same session in all three; all null when there is no data.
     */
    public PointF[] pointArray = null;
    public boolean[] passedArray = null;
    public int[] typeArray;
    public OnPointClickedListener mOnPointClickedListener;
    /**
     * Default left margin of the popup's pointer triangle, also subtracted from the popup's x so
     * the triangle sits over the point.
     */
    public float mPopupTriangleOffsetX;
    /**
     * Index of the session whose popup is showing, or -1 for none.
     */
    public int mCurrentPopupPos = -1;

    public String mTextPass;
    public String mTextFail;
    public int mColourGreen;
    public int mColourRed;

    public GraphView(Context context) {
        super(context);
        init(null, 0);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads colours and text size from the styled attributes, converts fixed dp sizes to pixels,
     * builds every Paint used by onDraw and creates the adapter, which also adds the two hidden
     * popup views as children. Runs from each constructor, so these fields are ready before the
     * first measure or draw.
     */
    public final void init(@SuppressWarnings("UnusedParameters") AttributeSet attrs, @SuppressWarnings("UnusedParameters") int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.GraphView, defStyle, 0);

        mTextBounds = new Rect();

        // Attributes are read by their position in the styleable; when one is absent the grid
        // colour keeps its Color.RED field default and the text size keeps 0.
        mGridColor = a.getColor(
                0,
                mGridColor);

        mLineColour = ContextCompat.getColor(getContext(), R.color.citb_dark_blue);

        mTextColour = a.getColor(2, Color.BLACK);

        mTextSize = a.getDimension(
                3,
                mTextSize);

        // The TypedArray must be released once the reads above are done and must not be used
        // afterwards.
        a.recycle();

        Resources resources = getResources();

        mDisplayMetrics = resources.getDisplayMetrics();

        // dp values become pixels for the current density; at density 2, 48dp gives 96px of side
        // padding and 16dp gives 32px above and below the grid.
        mGraphPaddingX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mDisplayMetrics);
        mGraphPaddingY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mDisplayMetrics);

        // Unselected markers use the small radii and the selected one the large; each inner size
        // is 1dp less so the outer shape shows as a ring around the inner fill.
        mCircleSmallRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mDisplayMetrics);
        mInnerCircleSmallRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mDisplayMetrics);
        mCircleLargeRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mDisplayMetrics);
        mInnerCircleLargeRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, mDisplayMetrics);

        mGraphIntervalX = mGraphIntervalY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mDisplayMetrics);

        int lineStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mDisplayMetrics);
        int gridStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mDisplayMetrics);

        mColourRed = resources.getColor(R.color.citb_graph_red);
        mColourGreen = resources.getColor(R.color.citb_graph_green);

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Right alignment lets onDraw anchor each percentage label by its right edge, just left of
        // where the grid lines start.
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColour);

        // Set up a default TextPaint object
        mCentreText = new TextPaint();
        mCentreText.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Lays out the insufficient-data message; left alignment is used since the StaticLayout in
        // onDraw does the centring.
        mCentreText.setTextAlign(Paint.Align.LEFT);
        mCentreText.setTextSize(mTextSize);
        mCentreText.setColor(mTextColour);

        // Set up grid lines paint.
        mGridPaint = new Paint();
        mGridPaint.setColor(mGridColor);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(gridStrokeWidth);

        // Stroke for the segments joining points; the neutral marker paints below share its
        // colour.
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(mLineColour);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(lineStrokeWidth);

        mCircleNeutralFillPaint = new Paint();
        mCircleNeutralFillPaint.setAntiAlias(true);
        mCircleNeutralFillPaint.setColor(mLineColour);
        mCircleNeutralFillPaint.setStyle(Paint.Style.FILL);

        mCircleNeutralLinePaint = new Paint();
        mCircleNeutralLinePaint.setAntiAlias(true);
        mCircleNeutralLinePaint.setColor(mLineColour);
        mCircleNeutralLinePaint.setStyle(Paint.Style.STROKE);
        mCircleNeutralLinePaint.setStrokeWidth(lineStrokeWidth);

        // Filled and outline versions of the pass and fail colours serve type 2 markers: outlines
        // for unselected points, fills for the selected one.
        mCircleWrongPointPaint = new Paint();
        mCircleWrongPointPaint.setAntiAlias(true);
        mCircleWrongPointPaint.setColor(mColourRed);
        mCircleWrongPointPaint.setStyle(Paint.Style.FILL);

        mCircleRightPointPaint = new Paint();
        mCircleRightPointPaint.setAntiAlias(true);
        mCircleRightPointPaint.setColor(mColourGreen);
        mCircleRightPointPaint.setStyle(Paint.Style.FILL);

        mCircleOuterWrongPaint = new Paint();
        mCircleOuterWrongPaint.setAntiAlias(true);
        mCircleOuterWrongPaint.setColor(mColourRed);
        mCircleOuterWrongPaint.setStyle(Paint.Style.STROKE);
        mCircleOuterWrongPaint.setStrokeWidth(lineStrokeWidth);

        mCircleOuterRightPaint = new Paint();
        mCircleOuterRightPaint.setAntiAlias(true);
        mCircleOuterRightPaint.setColor(mColourGreen);
        mCircleOuterRightPaint.setStyle(Paint.Style.STROKE);
        mCircleOuterRightPaint.setStrokeWidth(lineStrokeWidth);

        // White paints give unselected markers their hollow centre and the selected marker its
        // border.
        mCircleWhiteFillPaint = new Paint();
        mCircleWhiteFillPaint.setAntiAlias(true);
        mCircleWhiteFillPaint.setColor(Color.WHITE);
        mCircleWhiteFillPaint.setStyle(Paint.Style.FILL);

        mCircleWhiteLinePaint = new Paint();
        mCircleWhiteLinePaint.setAntiAlias(true);
        mCircleWhiteLinePaint.setColor(Color.WHITE);
        mCircleWhiteLinePaint.setStyle(Paint.Style.STROKE);
        mCircleWhiteLinePaint.setStrokeWidth(lineStrokeWidth);

        invalidateTextPaintAndMeasurements();

        mPath = new Path();

        if (mTextRect == null) {
            mTextRect = new Rect();
        }

        mGraphPaddingX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mDisplayMetrics);
        mGraphPaddingY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mDisplayMetrics);
        mMinHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, mDisplayMetrics);

        mPopupTriangleOffsetX = resources.getDimension(R.dimen.popup_triangle_initial_margin);

        // Building the adapter inflates both popup layouts and adds them to this view; its data
        // list stays null until setData.
        mGraphAdapter = new GraphAdapter(getContext(), null, R.layout.popup_window_below, R.layout.popup_window_above);

        // Popup labels, upper-cased with a fixed locale so the result does not depend on the
        // device language.
        mTextPass = resources.getString(R.string.pass).toUpperCase(Locale.US);
        mTextFail = resources.getString(R.string.fail).toUpperCase(Locale.US);

        // Registering a click listener makes the view clickable, so the default touch handling
        // reached from onTouchEvent turns taps into onClick calls.
        setOnClickListener(this);
    }

    /**
     * Paints the grid and labels, then, when points exist, the connecting line, the markers and
     * the popup; otherwise a translucent wash with a centred message. Reads the arrays and popup
     * state prepared by invalidatePointValues and invalidatePopupView and does no layout work of
     * its own.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft, paddingTop, paddingRight, paddingBottom;
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Six grid lines at 0, 20, … 100 percent down from the top; with mRatioY 3.68 and 16px
        // padding, i = 20 gives y = 16 + 73.6 = 89.6, labelled 80%.
        for (int i = 0; i <= 100; i += 20) {
            float linePosY = mGraphPaddingY + (mRatioY * i);
            float lineStartX, lineStopX, lineStartY, lineStopY;
            lineStartY = linePosY;
            lineStartX = mGraphPaddingX;
            lineStopX = getMeasuredWidth() - mGraphPaddingX;
            lineStopY = linePosY;
            canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, mGridPaint);

            String text = Integer.toString(100 - i) + "%";
            mTextPaint.getTextBounds(text, 0, text.length() - 1, mTextBounds);
            // Half the text's top offset is added so the label sits roughly centred on its line;
            // the 8px shift keeps it clear of the line start.
            canvas.drawText(text, lineStartX + -8, lineStartY + Math.abs(mTextBounds.top / 2), mTextPaint);
        }

        float lastX = 0;
        float lastY = 0;
        if (pointArray != null && pointArray.length > 0) {

            boolean currentSessionShowing = mShowPopup;

            // The first pass draws the line as separate segments from each point to the next, so
            // it lies beneath the markers drawn in the second pass.
            for (int i = 0; i < pointArray.length; i++) {
                float x = pointArray[i].x;
                float y = pointArray[i].y;

                if (i < 1) {
                    mPath.moveTo(x, y);

                } else {
                    mPath.lineTo(x, y);

                    canvas.drawLine(lastX, lastY, x, y, mLinePaint);
                }

                lastX = x;
                lastY = y;
            }

            for (int i = 0; i < pointArray.length; i++) {
                float x = pointArray[i].x;
                float y = pointArray[i].y;

                // The selected point gets the large marker: a white-bordered square filled with
                // the pass or fail colour for type 2, else a white-bordered circle filled with the
                // line colour.
                if (currentSessionShowing && mCurrentPopupPos == i) {
                    int r = mCircleLargeRadius;
                    int ir = mInnerCircleLargeRadius;

                    if (typeArray[i] == 2) {
                        Paint circlePaint = passedArray[i] ? mCircleRightPointPaint : mCircleWrongPointPaint;

                        canvas.drawRect(x - r, y - r, x + r, y + r, mCircleWhiteLinePaint);
                        canvas.drawRect(x - ir, y - ir, x + ir, y + ir, circlePaint);
                    } else {
                        canvas.drawCircle(x, y, r, mCircleWhiteLinePaint);
                        canvas.drawCircle(x, y, mInnerCircleLargeRadius, mCircleNeutralFillPaint);
                    }

                } else {
                    // Unselected markers are hollow: a square outline in the pass or fail colour
                    // for type 2, else a circle outline in the line colour, each with a white
                    // centre.
                    if (typeArray[i] == 2) {
                        Paint circlePaint = passedArray[i] ? mCircleOuterRightPaint : mCircleOuterWrongPaint;

                        int r = mCircleSmallRadius;
                        int ir = mInnerCircleSmallRadius;

                        canvas.drawRect(x - r, y - r, x + r, y + r, circlePaint);
                        canvas.drawRect(x - ir, y - ir, x + ir, y + ir, mCircleWhiteFillPaint);

                    } else {
                        canvas.drawCircle(x, y, mCircleSmallRadius, mCircleNeutralLinePaint);
                        canvas.drawCircle(x, y, mInnerCircleSmallRadius, mCircleWhiteFillPaint);

                    }

                }
            }

            // The popup child is drawn directly at the position found by invalidatePopupView; save
            // and restore stop the translation from affecting later drawing.
            if (mShowPopup) {
                canvas.save();

                canvas.translate(popupXPos, popupYPos);
                mPopupView.draw(canvas);

                //Reset the canvas (undo all translations)
                canvas.restore();
            }
        } else {
            // With no points, a half-transparent white layer covers the grid and the message is
            // wrapped to the width between the side paddings.
            canvas.drawARGB(128, 255, 255, 255);
            String textToPrint = "Graph could not be drawn. Insufficient data available.";
            mCentreText.getTextBounds(textToPrint, 0, textToPrint.length(), mTextRect);
            int drawnTextWidth = getWidth() - (mGraphPaddingX * 2);
            int drawnTextHeight = Math.abs(mTextRect.bottom - mTextRect.top);

            // The layout is built once, at the width in effect on first use, and reused on every
            // later draw.
            if (mSl_insufficientData == null) {
                mSl_insufficientData = new StaticLayout(textToPrint, mCentreText, drawnTextWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            }

            // Centres the text block horizontally in the full width and vertically in the padded
            // content height.
            int x = (getWidth() - mSl_insufficientData.getWidth()) / 2;
            int y = (contentHeight / 2) - (mSl_insufficientData.getHeight() / 2);

            canvas.save();

            canvas.translate(x, y);
            mSl_insufficientData.draw(canvas);

            //Reset the canvas (undo all translations)
            canvas.restore();
        }
    }

    /**
     * Height is at least 128dp of graph plus top and bottom padding, 160dp in all; width grows to
     * fit every point, so 5 sessions at density 1 need 48 × 4 + 48 × 2 = 288px, and the larger of
     * that and the offered width is used.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int preferredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int preferredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int measuredHeight = preferredHeight;
        int minHeight = mMinHeight + (mGraphPaddingY * 2);
        if (measuredHeight < minHeight) {
            measuredHeight = minHeight;
        }

        int measuredWidth;

        List<Session> dataList = mGraphAdapter.getDataList();
        if (dataList != null) {
            // n sessions span n − 1 intervals from first to last point, with the side padding
            // added on both ends.
            mGraphWidth = mGraphIntervalX * (dataList.size() - 1);
            int totalGraphWidth = mGraphWidth + mGraphPaddingX + mGraphPaddingX;
            measuredWidth = (totalGraphWidth > preferredWidth) ? totalGraphWidth : preferredWidth;

            measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.UNSPECIFIED);
        } else {
            measuredWidth = MeasureSpec.makeMeasureSpec(preferredWidth, MeasureSpec.UNSPECIFIED);
            mGraphWidth = preferredWidth;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Derives the vertical scale from the new height, then rebuilds points and popup placement,
     * both of which use mRatioY; h = 400 with 16px padding gives 368px of graph and 3.68px per
     * percent.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        mGraphHeight = h - (mGraphPaddingY * 2);
        mRatioY = mGraphHeight / 100.0f;

        invalidatePointValues();
        invalidatePopupView();
        invalidate();
    }

    /**
     * Stores the position of every event before the default handling, so when that handling turns
     * a tap into onClick the stored position is where the tap ended.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null && event.getPointerCount() > 0) {
            int action = event.getAction();

            mLastTouchX = event.getX();
            mLastTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Re-runs the hit test on the stored touch position and redraws, selecting the tapped point or
     * clearing the popup.
     */
    @Override
    public void onClick(View v) {


        invalidatePopupView();
        invalidate();
    }

    /**
     * Turns each session into a pixel point: x steps by the interval from the left padding and y
     * puts 100% at the top grid line, so 80% at ratio 3.68 and 16px padding lands at 16 + 20 ×
     * 3.68 = 89.6. An empty or null list clears all arrays and the selection, and the popup is
     * recomputed at the end either way.
     */
    public void invalidatePointValues() {
        List<Session> dataList = mGraphAdapter.getDataList();

        if (dataList != null && dataList.size() > 0) {
            pointArray = new PointF[dataList.size()];
            passedArray = new boolean[dataList.size()];
            typeArray = new int[dataList.size()];

            int pos = 0;
            for (Session s : dataList) {
                float x, y, pc;

                x = mGraphPaddingX + (mGraphIntervalX * pos);

                pc = s.getPercentage();

                y = mGraphPaddingY + ((100.0f - pc) * mRatioY);

                pointArray[pos] = new PointF(x, y);
                passedArray[pos] = s.isPassed();
                typeArray[pos] = s.getType();

                pos++;
            }

            // An index past the end of the new data no longer names a session, so the popup is
            // hidden.
            if (pointArray.length <= mCurrentPopupPos) {
                mShowPopup = false;
                mCurrentPopupPos = -1;
            }
        } else {
            pointArray = null;
            passedArray = null;
            typeArray = null;

            mShowPopup = false;
            mCurrentPopupPos = -1;
        }

        invalidatePopupView();

    }

    /**
     * Finds the first session whose point lies within half an interval of the last touch on both
     * axes, fills and places its popup and reports it to the listener; if none matches, the popup
     * is hidden. With 96px spacing, a tap at x = 230 selects the point at x = 192, since 38 < 48.
     * A null list returns without changing the current popup state.
     */
    public void invalidatePopupView() {

        List<Session> dataList = mGraphAdapter.getDataList();

        if (dataList == null) {
            return;
        }

        int i = 0;
        for (Session s : dataList) {
            float pc;

            pc = s.getPercentage();

            // Positions are recomputed here rather than read from pointArray, with y rounded down
            // to whole pixels.
            int x = mGraphPaddingX + (mGraphIntervalX * i);
            int y = (int) (mGraphPaddingY + ((100.0f - pc) * mRatioY));

            // Check to see if the last recorded finger contact is close enough to the data point to consider it selected.
            if (mLastTouchX >= 0 && Math.abs(mLastTouchX - x) < (mGraphIntervalX / 2) && Math.abs(mLastTouchY - y) < (mGraphIntervalY / 2)) {
                mCurrentPopupPos = i;
                // The below layout is filled and measured first to get the popup's size and the
                // triangle's width for placement.
                mPopupView = mGraphAdapter.getView(i, false);

                View triangle = mPopupView.findViewById(R.id.popup_triangle);

                int triangleHalfWidth = triangle.getMeasuredWidth() / 2;

                popupXPos = (int) (x - triangleHalfWidth - mPopupTriangleOffsetX);

                int popupViewWidth = mPopupView.getMeasuredWidth();
                int popupViewHeight = mPopupView.getMeasuredHeight();

                // A popup that would run past the bottom of the view is rebuilt from the above
                // layout and placed over the point; either way it is offset from the point by the
                // large marker radius.
                if (y + popupViewHeight > getHeight()) {
                    // Needs to go above the point
                    mPopupView = mGraphAdapter.getView(i, true);
                    popupYPos = y - popupViewHeight - mCircleLargeRadius;
                } else {
                    mPopupView = mGraphAdapter.getView(i, false);
                    popupYPos = y + mCircleLargeRadius;
                }

                // Looked up again because the chosen layout may be the other popup view.
                triangle = mPopupView.findViewById(R.id.popup_triangle);

                int parentWidth = getMeasuredWidth();

                // The cast needs the triangle's parent in both popup layouts to be a
                // RelativeLayout.
                LayoutParams lp = (LayoutParams) triangle.getLayoutParams();

                // A popup that would pass the right edge is pinned to that edge and the triangle's
                // left margin recomputed; otherwise the triangle goes back to its default margin,
                // which the earlier popupXPos offset assumes.
                if (popupXPos + popupViewWidth > parentWidth) {

                    popupXPos = parentWidth - popupViewWidth;

                    float triangleXRelative = x + popupViewWidth;

                    float rightGap = parentWidth - triangleXRelative;

                    float replacementMargin = Math.abs(rightGap);

                    lp.setMargins((int) replacementMargin - triangleHalfWidth, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                    triangle.setLayoutParams(lp);

                    mPopupView.requestLayout();

                } else {
                    lp.setMargins((int) mPopupTriangleOffsetX, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                    triangle.setLayoutParams(lp);

                    mPopupView.requestLayout();
                }

                mShowPopup = true;

                if (mOnPointClickedListener != null) {
                    mOnPointClickedListener.onPointSelected(i, popupXPos, popupYPos);
                }
                return;
            }
            i++;
        }

        if (mShowPopup) {
            mShowPopup = false;
        }
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getExampleString() {
        return mExampleString;
    }

    /**
     * Sets the view's example string attribute value.
     *
     * @param exampleString The example string attribute value to use.
     */
    @SuppressWarnings("unused")
    public void setExampleString(String exampleString) {
        mExampleString = exampleString;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    @SuppressWarnings("unused")
    public int getExampleColor() {
        return mGridColor;
    }

    /**
     * Sets the view's example color attribute value.
     *
     * @param exampleColor The example color attribute value to use.
     */
    @SuppressWarnings("unused")
    public void setExampleColor(int exampleColor) {
        mGridColor = exampleColor;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    @SuppressWarnings("unused")
    public float getExampleDimension() {
        return mTextSize;
    }

    /**
     * Sets the view's example dimension attribute value.
     *
     * @param exampleDimension The example dimension attribute value to use.
     */
    @SuppressWarnings("unused")
    public void setExampleDimension(float exampleDimension) {
        mTextSize = exampleDimension;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example drawable attribute value.
     *
     * @return The example drawable attribute value.
     */
    @SuppressWarnings("unused")
    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    /**
     * Sets the view's example drawable attribute value.
     *
     * @param exampleDrawable The example drawable attribute value to use.
     */
    @SuppressWarnings("unused")
    public void setExampleDrawable(Drawable exampleDrawable) {
        mExampleDrawable = exampleDrawable;
    }

    public final void invalidateTextPaintAndMeasurements() {
    }

    /**
     * OnPointClickedListener specifies an interface for a callback listener to be invoked
     * when the user clicks on a point in the graph.
     */
    @SuppressWarnings("unused")
    public interface OnPointClickedListener {
        /**
         * Called from invalidatePopupView with the selected session's index and the popup's
         * top-left corner in this view's pixels.
         */
        public void onPointSelected(int pos, int x, int y);
    }

    public void setStringValues(String[] texts) {
        mTexts = texts;
        this.invalidate();
    }

    /**
     * The adapter must hold the list before points are rebuilt, and requestLayout is needed
     * because the measured width depends on the session count. Points use the current mRatioY, and
     * are rebuilt again in onSizeChanged whenever the size changes.
     */
    public void setData(List<Session> dataMap) {
        mGraphAdapter.setDataList(dataMap);

        invalidatePointValues();
        this.invalidate();
        this.requestLayout();
    }

    public OnPointClickedListener getOnPointClickedListener() {
        return mOnPointClickedListener;
    }

    public void setOnPointClickedListener(OnPointClickedListener l) {
        mOnPointClickedListener = l;
    }

    /**
     * Holds the session list and two reusable popup views, one placed below a point and one above;
     * getView fills the chosen one with a session's details and measures it. Both views are added
     * to the enclosing GraphView as invisible children when the adapter is built, and a click on
     * either hides it.
     */
    public class GraphAdapter {

        public List<Session> dataList;
        public View belowView = null;
        public View aboveView = null;
        public LayoutInflater mLayoutInflater;
        public Context mContext;
        public int belowLayoutRes;
        public int aboveLayoutRes;

        public GraphAdapter(Context context, List<Session> list, int belowResId, int aboveResId) {
            mContext = context;
            dataList = list;
            belowLayoutRes = belowResId;
            aboveLayoutRes = aboveResId;

            String infService = Context.LAYOUT_INFLATER_SERVICE;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(infService);

            final View.OnClickListener dismiss = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.INVISIBLE);
                }
            };

            // Inflated without a parent and then added, so each popup exists once and is refilled
            // for every selection rather than inflated per tap.
            belowView = mLayoutInflater.inflate(belowResId, null, true);
            belowView.setOnClickListener(dismiss);
            GraphView.this.addView(belowView);
            belowView.setVisibility(View.INVISIBLE);

            aboveView = mLayoutInflater.inflate(aboveResId, null, true);
            aboveView.setOnClickListener(dismiss);
            GraphView.this.addView(aboveView);
            aboveView.setVisibility(View.INVISIBLE);

        }

        public List<Session> getDataList() {
            return dataList;
        }

        public void setDataList(List<Session> dataList) {
            this.dataList = dataList;
        }

        /**
         * Returns the above or below popup filled for the session at position, or null when the
         * list or that entry is null. The view is measured before returning so callers can read
         * its size straight away.
         */
        public View getView(int position, boolean aboveLayout) {
            View view;

            if (dataList == null) {
                return null;
            }

            Session s = dataList.get(position);

            if (s == null) {
                return null;
            }

            if (aboveLayout) {
                view = aboveView;
            } else {
                view = belowView;
            }

            String pass = s.isPassed() ? mTextPass : mTextFail;

            pass = pass.toUpperCase(Locale.US);

            TextView details = (TextView)view.findViewById(R.id.score_data);
            View label = view.findViewById(R.id.score_label);

            // Type 2 sessions are graded and show a score and pass/fail colour
            boolean isGraded = s.getType() == 2;

            if (isGraded) {
                // The percentage is truncated, not rounded: 72.9 for a passed session shows as
                // "72% [PASS]".
                details.setText((int)s.getPercentage() + "% [" + pass + "]");

                label.setVisibility(View.VISIBLE);
                details.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
                details.setVisibility(View.GONE);
            }

            details = (TextView)view.findViewById(R.id.answer_breakdown_data);
            // Shown as correct over total, such as "7/10".
            details.setText(s.getCorrectQuestions() + "/" + s.getTotalQuestions());

            details = (TextView)view.findViewById(R.id.time_taken_data);
            // formatElapsedTime takes seconds, so 65 shows as "01:05"; formatDateTime below takes
            // the date as epoch milliseconds.
            details.setText(DateUtils.formatElapsedTime(s.getTimeElapsed()));

            details = (TextView)view.findViewById(R.id.date_data);
            details.setText(DateUtils.formatDateTime(getContext(), s.getDate(), DateUtils.FORMAT_NUMERIC_DATE));

            ImageView triangle = (ImageView)view.findViewById(R.id.popup_triangle);

            boolean passed = s.isPassed();

            int resourceId;

            // Above popups use the upside-down triangle drawables and below popups the upright
            // ones; type 2 sessions take the pass or fail variant, others the third drawable.
            if (aboveLayout) {
                if (isGraded) {
                    resourceId = passed ? R.drawable.ic_upsidedown_green_triangle : R.drawable.ic_upsidedown_red_triangle;
                } else {
                    resourceId = R.drawable.ic_upsidedown_blue_triangle;
                }
            } else {
                if (isGraded) {
                    resourceId = passed ? R.drawable.ic_green_triangle : R.drawable.ic_red_triangle;
                } else {
                    resourceId = R.drawable.ic_blue_triangle;
                }
            }

            triangle.setImageResource(resourceId);
            triangle.setVisibility(View.VISIBLE);

            // measure(0, 0) passes UNSPECIFIED specs, letting the view take its natural size so
            // invalidatePopupView can read getMeasuredWidth and getMeasuredHeight.
            view.measure(0, 0);

            return view;
        }

    }

}
