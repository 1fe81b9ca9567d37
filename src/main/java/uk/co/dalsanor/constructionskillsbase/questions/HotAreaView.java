/*
 * A FrameLayout that stacks a base picture under six tinted overlay masks, lets the user choose
 * one mask area by tapping or by long-pressing and dragging, and later shows marked feedback on
 * top. Images come from the app's assets through Picasso. When the base image loads, imageRect
 * records where its bitmap sits centred in the view, and touches are shifted into that rectangle
 * and passed with the overlay bitmaps to the area finder to get an area index. For each overlay
 * with no cached point, a background task finds a bottom-right point of its mask. That point is
 * stored in overlayBottomRightMostPoints under the view's lock, and dispatchDraw uses it to place
 * result icons. Callers set the icon resources, load the images after inflation, then call
 * setMarkedResult or enableViewMode, and they hear about selections through
 * OnAreaSelectedChangedListener.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea.BitmapMultipleAreaFinder;
import uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea.BitmapMultipleAreaFinderImpl;
import uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea.BitmapPointHelper;
import uk.co.dalsanor.draggableview.CustomLongClickGestureDetector;

/**
 * Touch handling, the Picasso callbacks and drawing share these public fields on the main thread;
 * only the point tasks' background step runs elsewhere, and it touches none of them.
 */
public class HotAreaView extends FrameLayout {

    /**
     * Raw view coordinates of the last drop, stored even when the drop hit no area; they are not
     * relative to imageRect.
     */
    public float markerX = 0, markerY = 0;

    public OnAreaSelectedChangedListener markerChangedListener;

    /**
     * Meaningful only once marked is true; getMarkedResult throws before then.
     */
    public boolean markedResult = false;

    public boolean marked = false; //Different to selectedArea > -1 because here we are really referring to when in "view" state where result is displayed

    /**
     * Set only by enableViewMode; it makes dispatchDraw skip the correct/wrong icons and show only
     * the expected-correct icon.
     */
    public boolean viewMode;

    public int green = Color.rgb(0, 255, 0);
    public int red = Color.rgb(255, 0, 0);
    public int blue = Color.rgb(0, 0, 255);
    public int yellow = Color.rgb(255, 255, 0);
    /**
     * Alpha 128 out of 255 makes this tint about half opaque; every overlay gets it when its load
     * starts.
     */
    public int lighterYellow = Color.argb(128, 255, 255, 0);

    /**
     * Given a point relative to imageRect and the mask bitmaps in overlay order, returns an area
     * index, and the callers treat -1 as no area.
     */
    public BitmapMultipleAreaFinder areaFinder = new BitmapMultipleAreaFinderImpl();

    /**
     * -1 means nothing is selected; otherwise an index into overlayImageViews, changed only
     * through setSelectedArea.
     */
    public int selectedArea = -1;

    /**
     * SRC_IN keeps each mask pixel's alpha but replaces its colour, so only the mask's shape is
     * painted in the filter colour.
     */
    public PorterDuffColorFilter blueFilter = new PorterDuffColorFilter(blue, PorterDuff.Mode.SRC_IN);
    public PorterDuffColorFilter greenFilter = new PorterDuffColorFilter(green, PorterDuff.Mode.SRC_IN);
    public PorterDuffColorFilter redFilter = new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN);
    public PorterDuffColorFilter yellowFilter = new PorterDuffColorFilter(yellow, PorterDuff.Mode.SRC_IN);
    public PorterDuffColorFilter lighterYellowFilter = new PorterDuffColorFilter(lighterYellow, PorterDuff.Mode.SRC_IN);

    public Bitmap markerCorrectIcon;
    public Bitmap markerWrongIcon;

    /**
     * Half the expected-correct icon's width and height, set only by setMarkExpectedCorrectIcon
     * and used to centre every drawn icon on its mask point.
     */
    public int markerCorrectWhenWrongIconCentreX;
    public int markerCorrectWhenWrongIconCentreY;
    /**
     * True after any drop, even one outside every area, or after restoreAreaSelected. While false
     * on a marked view, dispatchDraw puts the wrong icon in the top-left corner.
     */
    public boolean markerDropped;
    public int expectedCorrectAreaIndex = -1;

    /**
     * isLongClick is raised by the long-press callback and cleared on every down. isHovering stays
     * true while the finger drags after a long press, and it switches the selection tint from blue
     * to yellow.
     */
    public boolean isLongClick = false;
    public boolean isHovering = false;
    public GestureDetector gestureDetector;

    /**
     * Refreshed from every touch event so the long-press callback, which gets no MotionEvent, can
     * use the finger's latest position.
     */
    public final AtomicInteger lastX = new AtomicInteger();
    public final AtomicInteger lastY = new AtomicInteger();
    /**
     * One point per overlay in mask-bitmap coordinates; dispatchDraw adds imageRect's offset and
     * skips null entries. Reads and writes lock on this view because the point tasks finish
     * asynchronously.
     */
    public Point[] overlayBottomRightMostPoints;
    /**
     * Indexed like the overlays, so a task can be cancelled by mask index or on detach.
     */
    public BottomRightMaskPointTask[] bottomRightMaskPointTasks;
    /**
     * Bounds of the base bitmap in view coordinates; stays null until the base image loads, and
     * until then touches select nothing.
     */
    public Rect imageRect;
    public ImageView baseImageView;
    public List<ImageView> overlayImageViews;
    /**
     * Number of overlay paths given to the last load; selection and hit testing cover only this
     * many overlays, not all six.
     */
    public int maskCount;
    public Picasso picasso;
    public OnDoubleTapAreaListener doubleTapListener;

    public HotAreaView(Context context) {
        super(context);

        init();
    }

    public HotAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }


    public HotAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Clickable and focusable so the view takes part in touch and focus handling.
     */
    public void init() {
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Finds or builds the base view and six overlays, fixes their order in overlayImageViews, then
     * wires the gesture detector that turns touches into drops and hover selection.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();

        //If views haven't been already added from the view designer (rather than the constructor)
        // then add them
        baseImageView = findViewById(R.id.base_image);
        ImageView imageView1 = findViewById(R.id.overlay_image_1);
        ImageView imageView2 = findViewById(R.id.overlay_image_2);
        ImageView imageView3 = findViewById(R.id.overlay_image_3);
        ImageView imageView4 = findViewById(R.id.overlay_image_4);
        ImageView imageView5 = findViewById(R.id.overlay_image_5);
        ImageView imageView6 = findViewById(R.id.overlay_image_6);

        //Ensure ALL OverlayImageValues and the baseImageView can be found, otherwise views probably aren't defined in XML
        List<Integer> overlayImageViewIds = Arrays.asList(R.id.overlay_image_1, R.id.overlay_image_2,
                R.id.overlay_image_3,
                R.id.overlay_image_4,
                R.id.overlay_image_5,
                R.id.overlay_image_6);

        // All seven views came from the layout, so nothing is created.
        if (baseImageView != null && imageView1 != null && imageView2 != null && imageView3 != null && imageView4 != null && imageView5 != null && imageView6 != null) {
            //Views defined from XML initialized properly
        } else {
            // The base view is added first because FrameLayout draws its children in the order
            // they were added, which keeps it beneath the overlays.
            baseImageView = new ImageView(context);
            baseImageView.setId(R.id.base_image);
            baseImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(baseImageView);

            for (int i1 = 0; i1 < overlayImageViewIds.size(); i1++) {
                ImageView imageView = new ImageView(context);
                imageView.setId(overlayImageViewIds.get(i1));
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Only overlays built in code get this half transparency; overlays from the layout
                // keep their own alpha.
                imageView.setAlpha(0.5f);
                addView(imageView);
            }

            //Retrieve them by ID again
            imageView1 = findViewById(R.id.overlay_image_1);
            imageView2 = findViewById(R.id.overlay_image_2);
            imageView3 = findViewById(R.id.overlay_image_3);
            imageView4 = findViewById(R.id.overlay_image_4);
            imageView5 = findViewById(R.id.overlay_image_5);
            imageView6 = findViewById(R.id.overlay_image_6);
        }

        if (marked) {
            ImageView imageViewForThisArea = overlayImageViews.get(selectedArea);
            applyMarkedFilterToOverlay(imageViewForThisArea, markedResult);
        }

        // This order sets the area numbering: index 0 is overlay_image_1, and
        // getAreaSelectedAtPoint passes the masks to the finder in the same order.
        overlayImageViews = Arrays.asList(imageView1, imageView2, imageView3, imageView4, imageView5, imageView6);

        // A long press starts hovering only when the view is unmarked and the last touch lies
        // inside the image. It stops the parent from intercepting so a scrolling container doesn't
        // take the drag, then selects the area under the finger and notifies the listener.
        gestureDetector = new CustomLongClickGestureDetector(this, () -> {
            isLongClick = true;

            if (!marked) {
                if (imageRect != null && imageRect.contains(lastX.get(), lastY.get())) {
                    Timber.d("Start hovering");
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    isHovering = true;
                    setMarkerDroppedPositionInternal(lastX.get(), lastY.get(), true);
                }
            }
        }, new GestureDetector.SimpleOnGestureListener() {
            // Each gesture starts by clearing the long-press and hover flags. The result is true
            // only for a down inside imageRect, and false while the base image hasn't loaded.
            @Override
            public boolean onDown(MotionEvent e) {
                isLongClick = false;
                isHovering = false;

                if (imageRect != null) {
                    int x = (int) e.getX();
                    int y = (int) e.getY();
                    return imageRect.contains(x, y);
                }

                return false;
            }

            // A scroll is consumed only after a long press on an unmarked view, and otherwise
            // returns false. Each move inside the image re-selects the area under the finger;
            // moves outside leave the last selection as it was.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (!marked && isLongClick) {
                    isHovering = true;
                    int x = (int) e2.getX();
                    int y = (int) e2.getY();

                    if (imageRect != null && imageRect.contains(x, y)) {
                        Timber.d("Continue hovering");
                        setMarkerDroppedPositionInternal(x, y, true);
                        invalidate();
                    }

                    return true;
                }

                return false;
            }

            // A tap inside the image drops the marker there; a tap outside changes nothing but
            // still redraws and is consumed.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (marked) {
                    return false;
                }

                int x = (int) e.getX();
                int y = (int) e.getY();

                if (imageRect != null) {
                    if (imageRect.contains(x, y)) {
                        setMarkerDroppedPositionInternal(x, y, true);
                    }

                }

                invalidate();

                return true;
            }

            // Reports the area under the finger, which may be -1, whether or not the view is
            // marked, and the listener's answer becomes the handled result.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    int area = getAreaSelectedAtPoint((int) e.getX(), (int) e.getY());
                    return doubleTapListener.onDoubleTapArea(area);
                }
                return false;
            }
        }) {

            // When the finger lifts or the gesture is cancelled, hovering ends and the parent may
            // intercept again. On lift, calling setSelectedArea again with isHovering now false
            // turns the chosen overlay from the yellow hover tint to blue.
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP ||
                        ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    isHovering = false;
                    ViewParent parent = HotAreaView.this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }

                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (!marked && selectedArea > -1) {
                            HotAreaView.this.setSelectedArea(selectedArea);
                        }
                    }
                }
                return super.onTouchEvent(ev);
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Update these values also before long touch timer starts
        lastX.set((int) event.getX());
        lastY.set((int) event.getY());

        // The detector's result decides whether this view reports the event as handled.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first, so the icons below land above the base image and overlays.
        super.dispatchDraw(canvas);

        if (marked) {
            // Icons need both the mask points and imageRect, so nothing is drawn until the base
            // image has loaded and at least the array of points exists.
            if (overlayBottomRightMostPoints != null && imageRect != null) {
                int n = overlayBottomRightMostPoints.length;
                for (int i = 0; i < n; i++) {
                    //If it's the selected area, then draw an indicator
                    int x = (int) 0;
                    int y = (int) 0;

                    Bitmap drawIcon = null;
                    // Picks the icon per area. When not in view mode, the selected area gets the
                    // correct or wrong icon. The expected area gets the expected-correct icon in
                    // view mode or after a wrong answer. Other areas get none. For example, a
                    // wrong pick of area 2 with area 4 expected draws the wrong icon on 2 and the
                    // expected icon on 4.
                    if (!viewMode && (i == selectedArea)) {
                        if (markedResult) {
                            drawIcon = markerCorrectIcon;
                            //Put marker on top of the area selected
                        } else {
                            drawIcon = markerWrongIcon;
                        }
                    } else if (i == expectedCorrectAreaIndex && (viewMode || !markedResult)) {
                        //Not required if already marked correct
                        drawIcon = this.markerExpectedCorrectIcon;
                    } else {
                        continue;
                    }

                    Point overlayPoint = overlayBottomRightMostPoints[i];
                    if (overlayPoint != null) {
                        // Centres the icon on the mask point, moves it into view coordinates, and
                        // clamps it so its right and bottom edges stay inside the image. For a
                        // point (300,200), a 40x40 icon, and imageRect left 50, top 10, right 350,
                        // bottom 250: x = 300-20+50 = 330, clamped to 350-40 = 310, and y =
                        // 200-20+10 = 190, which stays under 210.
                        x = overlayPoint.x - markerCorrectWhenWrongIconCentreX;
                        x += imageRect.left;

                        //Also need to make sure at least marker icon can be shown when it's at the absolute limit
                        x = (int) Math.min(x, imageRect.right - markerExpectedCorrectIcon.getWidth());
                        y = overlayPoint.y - markerCorrectWhenWrongIconCentreY;
                        y += imageRect.top;

                        //Also need to make sure at least marker icon can be shown when it's at the absolute limit
                        y = Math.min(y, imageRect.bottom - markerExpectedCorrectIcon.getHeight());

                        // Save, translate and restore keep each icon's offset from shifting the
                        // later draws.
                        canvas.save();
                        canvas.translate(x, y);
                        canvas.drawBitmap(drawIcon, 0f, 0f, null);
                        canvas.restore();
                    }
                }

                //No marker was dropped, so show the wrong marker in the top left corner
                if (!markerDropped) {
                    // This corner is the view's own origin, not imageRect's.
                    if (!markedResult && !viewMode) {
                        canvas.save();
                        canvas.translate(0f, 0f);
                        canvas.drawBitmap(markerWrongIcon, 0f, 0f, null);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Only resources that inflate to a BitmapDrawable are accepted; a vector or shape drawable
     * throws with the resource's entry name.
     */
    public void setMarkCorrectIcon(@DrawableRes int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
        if (drawable instanceof BitmapDrawable) {
            markerCorrectIcon = ((BitmapDrawable) drawable).getBitmap();
        } else {
            throw new IllegalArgumentException(getResources().getResourceEntryName(drawableResId) + " could not be loaded");
        }
    }

    public void setMarkWrongIcon(@DrawableRes int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
        if (drawable instanceof BitmapDrawable) {
            markerWrongIcon = ((BitmapDrawable) drawable).getBitmap();
        } else {
            throw new IllegalArgumentException(getResources().getResourceEntryName(drawableResId) + " could not be loaded");
        }
    }

    public Bitmap markerExpectedCorrectIcon;

    /**
     * Also sets the centring offsets, and dispatchDraw uses this icon's size to place and clamp
     * every icon, so this must be set before a marked view draws.
     */
    public void setMarkExpectedCorrectIcon(@DrawableRes int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
        if (drawable instanceof BitmapDrawable) {
            markerExpectedCorrectIcon = ((BitmapDrawable) drawable).getBitmap();

            markerCorrectWhenWrongIconCentreX = (int) (markerExpectedCorrectIcon.getWidth() / 2.0f);
            markerCorrectWhenWrongIconCentreY = (int) (markerExpectedCorrectIcon.getHeight() / 2.0f);
        } else {
            throw new IllegalArgumentException(getResources().getResourceName(drawableResId) + " could not be loaded");
        }
    }

    //For each area, a corresponding overlay must be provided
    //If a point was not already provided for a given area, it will be calculated
    public void loadBaseImageAndOverlaysFromAssets(final String baseImagePath, String... overlayImagePaths) {
        // Picasso must be set here before loadAsset runs, since loadAsset uses it with no check of
        // its own.
        picasso = Picasso.with(getContext());
        loadAsset(baseImagePath, baseImageView, new Callback() {
            // Centres the bitmap in the view at its current size. For a 1080x800 view and a
            // 1000x750 bitmap, left = 40 and top = 25, giving imageRect (40,25,1040,775).
            @Override
            public void onSuccess() {
                Bitmap bitmap = ((BitmapDrawable) baseImageView.getDrawable()).getBitmap();
                //Align this to the center of the view since the view will be scaled without stretching on orientation changes
                Timber.d("loaded %s", baseImagePath);
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                Timber.d("bitmap size: (" + bitmapWidth + "," + bitmapHeight + ")");
                int viewWidth = HotAreaView.this.getWidth();
                int viewHeight = HotAreaView.this.getHeight();
                Timber.d("view size: (" + viewWidth + "," + viewHeight + ")");
                int left = (int) ((viewWidth - bitmapWidth) / 2f);
                int top = (int) ((viewHeight - bitmapHeight) / 2f);
                HotAreaView.this.imageRect = new Rect(left, top, left + bitmapWidth, top + bitmapHeight);
            }

            @Override
            public void onError() {
            }
        });
        // One overlay view per path, so n can't exceed the six overlays in overlayImageViews.
        int n = overlayImagePaths.length;

        // A points array already given through setOverlayBottomRightMostPoints is kept, so its
        // cached points are reused and only missing ones are computed.
        if (this.overlayBottomRightMostPoints == null) {
            //Create a new array
            Timber.d("No points detect so new array :(");
            overlayBottomRightMostPoints = new Point[n];
        }

        // A fresh task array each load; tasks from an earlier load stay in the old array.
        this.bottomRightMaskPointTasks = new BottomRightMaskPointTask[n];

        for (int i = 0;
             i < n;
             i++) {
            final String overlayImagePath = overlayImagePaths[i];
            final int finalMaskIndex = i;

            final Callback callback = new Callback() {
                // Runs on the main thread once an overlay's bitmap is in its ImageView, then finds
                // that mask's point if none is cached.
                @Override
                public void onSuccess() {
                    Timber.d("Finished loading mask: %s", finalMaskIndex);

                    //Cancel any other tasks running for the provided index
                    if (bottomRightMaskPointTasks != null) {
                        AsyncTask asyncTask = bottomRightMaskPointTasks[finalMaskIndex];
                        if (asyncTask != null) {
                            asyncTask.cancel(true);
                        }
                    }

                    ImageView imageView = overlayImageViews.get(finalMaskIndex);
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                    // Locks the view like the point getter, the setter and onPostExecute, so the
                    // check for a cached point and the start of a new task happen together.
                    synchronized (HotAreaView.this) {
                        Point point = overlayBottomRightMostPoints[finalMaskIndex];
                        if (point == null) {
                            Timber.d("no points found so finding point");
                            BottomRightMaskPointTask bottomRightMaskPointTask = new BottomRightMaskPointTask(HotAreaView.this, finalMaskIndex);
                            // THREAD_POOL_EXECUTOR lets the masks' tasks run in parallel instead
                            // of on AsyncTask's default serial executor.
                            bottomRightMaskPointTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
                            bottomRightMaskPointTasks[finalMaskIndex] = bottomRightMaskPointTask;
                        } else {
                            Timber.d("Found cached point for mask!");
                        }
                    }

                    Timber.d("Finished loading mask: %s", finalMaskIndex);

                    invalidate();
                }

                @Override
                public void onError() {

                }
            };

            ImageView overlay = overlayImageViews.get(i);
            loadAsset(overlayImagePath, overlay, callback);
            // Each overlay starts with the half-transparent yellow tint as its load begins.
            overlay.setColorFilter(lighterYellowFilter);
        }

        // All overlays start visible; a later selection hides all but one.
        showOverlays();

        this.maskCount = n;
    }

    public void loadAsset(String path, ImageView imageView, Callback callback) {
        picasso.load(Uri.parse("file:///android_asset/" + path))
                .fit()
                .centerInside()
                .into(imageView, callback);
    }

    public final void showOverlays() {
        setOverlaysVisible(true);
    }

    /**
     * Changes every overlay, including any beyond maskCount.
     */
    private void setOverlaysVisible(boolean visible) {
        int visibility = visible ? VISIBLE : INVISIBLE;

        for (ImageView imageView : overlayImageViews) {
            imageView.setVisibility(visibility);
        }
    }

    public Point getAbsoluteMarkerDroppedPosition() {
        return new Point((int) markerX, (int) markerY);
    }

    /**
     * Stops pending image loads and running point tasks when the view leaves the window. The
     * change listener is cleared too, so it must be set again if the view is reattached.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //Cancel any Picasso requests if view is detached
        if (picasso != null) {
            picasso.cancelRequest(baseImageView);

            for (ImageView imageView : overlayImageViews) {
                picasso.cancelRequest(imageView);
            }
        }

        if (bottomRightMaskPointTasks != null) {
            for (int i = 0; i < bottomRightMaskPointTasks.length; i++) {
                BottomRightMaskPointTask maskPointTask = bottomRightMaskPointTasks[i];
                if (maskPointTask != null) {
                    // Clearing each slot after cancelling lets a later load start fresh tasks.
                    maskPointTask.cancel(true);
                    bottomRightMaskPointTasks[i] = null;
                }
            }
        }

        markerChangedListener = null;
    }

    public void setMarkerChangedListener(OnAreaSelectedChangedListener listener) {
        this.markerChangedListener = listener;
    }

    //Show the correct or incorrect state
    public void setMarkedResult(boolean markedCorrect, int expectedCorrectAreaIndex) {
        // Sets the marked state and tints the overlays. showSelectedArea makes the chosen overlay
        // visible, and the green or red filter then replaces its blue. For a wrong pick of area 1
        // with area 3 expected, overlay 1 turns red and overlay 3 appears in yellow.
        this.expectedCorrectAreaIndex = expectedCorrectAreaIndex;
        Timber.d("setMarkedResult() called with: markedCorrect = [" + markedCorrect + "]");
        marked = true;
        this.markedResult = markedCorrect;

        showSelectedArea();

        if (selectedArea > -1) {
            ImageView imageViewForThisArea = overlayImageViews.get(selectedArea);
            applyMarkedFilterToOverlay(imageViewForThisArea, markedCorrect);
        }

        if (!markedCorrect) {
            showExpectedArea();
        }

        invalidate();
    }

    /**
     * Does nothing when no area is selected.
     */
    public final void showSelectedArea() {
        if (selectedArea > -1) {
            ImageView imageView = overlayImageViews.get(selectedArea);
            imageView.setVisibility(VISIBLE);
            imageView.setColorFilter(blueFilter);
        }
    }

    public final void showExpectedArea() {
        if (expectedCorrectAreaIndex > -1) {
            ImageView imageView = overlayImageViews.get(expectedCorrectAreaIndex);
            imageView.setVisibility(VISIBLE);
            imageView.setColorFilter(yellowFilter);
        }
    }

    /**
     * Tints the given view only while some area is selected, whichever view is passed in.
     */
    public void applyMarkedFilterToOverlay(ImageView imageView, boolean markedCorrect) {
        Timber.d("applyMarkedFilterToOverlay() called with: markedCorrect = [" + markedCorrect + "]");
        Timber.d("selectedArea: %d", selectedArea);

        if (overlayImageViews != null && selectedArea > -1) {
            imageView.setColorFilter(markedCorrect ? greenFilter : redFilter);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();

        return superState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Stores the position and marks a drop even when no area is found. Area lookup waits until
     * imageRect exists, and a point with no area keeps the previous selection and sends no
     * notification.
     */
    public final void setMarkerDroppedPositionInternal(int x, int y, boolean notify) {
        markerX = x;
        markerY = y;

        markerDropped = true;

        if (imageRect != null) {
            int areaSelected = getAreaSelectedAtPoint(x, y);
            Timber.d("Clicked area at: %d", areaSelected);
            //No area found at this point, don't continue
            if (areaSelected == -1) {
                return;
            }

            setSelectedArea(areaSelected);

            if (notify && markerChangedListener != null) {
                markerChangedListener.onAreaSelectedChanged(areaSelected);
            }
        }
    }

    /**
     * Gathers up to maskCount overlay bitmaps, with null where an overlay hasn't loaded, and
     * shifts the point into image coordinates. A touch at (140,125) with imageRect at left 40 and
     * top 25 becomes (100,100). This needs imageRect to be set.
     */
    public final int getAreaSelectedAtPoint(int x, int y) {
        int n = this.maskCount;
        Bitmap[] masks = new Bitmap[n];

        for (int i = 0; i < n; i++) {
            ImageView imageView = overlayImageViews.get(i);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                masks[i] = bitmap;
            }
        }

        int areaSelected = areaFinder.getAreaAt(x - imageRect.left, y - imageRect.top, imageRect, masks);
        return areaSelected;
    }

    /**
     * Returns the live array, which a caller can keep and later pass back through the setter to
     * skip recomputing points.
     */
    public synchronized Point[] getOverlayBottomRightMostPoints() {
        return overlayBottomRightMostPoints;
    }

    /**
     * A null argument keeps the current array.
     */
    public synchronized void setOverlayBottomRightMostPoints(Point[] bottomRightMostOverlayPoints) {
        Timber.d("setOverlayBottomRightMostPoints() called with: bottomRightMostOverlayPoints = [" + Arrays.toString(bottomRightMostOverlayPoints) + "]");

        if (bottomRightMostOverlayPoints != null) {
            Timber.d("restoring bottom right most points %s", Arrays.toString(bottomRightMostOverlayPoints));
            overlayBottomRightMostPoints = bottomRightMostOverlayPoints;
        } else {
            Timber.d("not restoring points as it's null");
        }
    }

    /**
     * Shows only the chosen overlay, tinted blue or yellow while hovering, and hides the rest with
     * their filters cleared; -1 hides them all. Only the first maskCount overlays are touched.
     */
    private void setSelectedArea(int areaIndex) {
        for (int i = 0; i < maskCount; i++) {
            ImageView imageView = overlayImageViews.get(i);
            int visibility;
            PorterDuffColorFilter colorFilter = null;
            if (areaIndex > -1 && i == areaIndex) {
                if (!isHovering) {
                    colorFilter = blueFilter;
                } else {
                    colorFilter = yellowFilter;
                }
                visibility = VISIBLE;
            } else {
                visibility = INVISIBLE;
            }
            imageView.setColorFilter(colorFilter);
            imageView.setVisibility(visibility);
        }
        this.selectedArea = areaIndex;
    }

    /**
     * Counts as a drop, so no wrong icon appears in the corner, and it notifies the listener with
     * the restored index.
     */
    public void restoreAreaSelected(int areaIdx) {
        Timber.d("restoreAreaSelected() called with: areaSelectedIdx = [" + areaIdx + "]");
        markerDropped = true;
        setSelectedArea(areaIdx);
        if (markerChangedListener != null) {
            markerChangedListener.onAreaSelectedChanged(areaIdx);
        }
        Timber.d("restoreAreaSelected() finished");
    }

    public boolean isMarkerDropped() {
        return markerDropped;
    }

    /**
     * Throws the unchecked NotMarkedException until setMarkedResult or enableViewMode has run.
     */
    public boolean getMarkedResult() throws NotMarkedException {
        if (!marked) {
            throw new NotMarkedException();
        } else {
            return markedResult;
        }
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Marks the view correct on the given area, then tints every area: the correct one green and
     * the rest red, all made visible. With maskCount 3 and correct index 1, overlays 0 and 2 are
     * red and 1 is green. With index -1 the tint step does nothing, because
     * applyMarkedFilterToOverlay needs a selected area.
     */
    public void enableViewMode(int correctAreaIndex) {
        viewMode = true;
        setMarkedResult(true, correctAreaIndex);
        setSelectedArea(correctAreaIndex);

        for (int i = 0; i < maskCount; i++) {
            boolean correctAreaSelected = expectedCorrectAreaIndex == i;
            ImageView imageViewForThisArea = overlayImageViews.get(i);
            applyMarkedFilterToOverlay(imageViewForThisArea, correctAreaSelected);
        }

        showOverlays();

        invalidate();
    }

    public int getSelectedArea() {
        return selectedArea;
    }

    public void setDoubleTapAreaListener(OnDoubleTapAreaListener listener) {
        this.doubleTapListener = listener;
    }

    /**
     * Receives the newly selected area index after a drop that hits an area, or from
     * restoreAreaSelected.
     */
    public interface OnAreaSelectedChangedListener {
        void onAreaSelectedChanged(int areaIndex);
    }

    /**
     * An IllegalStateException, so callers aren't forced to catch it.
     */
    public static class NotMarkedException extends IllegalStateException {
        public NotMarkedException() {
            super("Not marked yet");
        }
    }

    //Determine a bottom right point of a mask so we can place markers when giving feedback
    public static class BottomRightMaskPointTask extends AsyncTask<Bitmap, Void, Point> {

        /**
         * A weak reference, so a pending task doesn't keep a detached view alive; each step checks
         * whether the view is still there.
         */
        public final WeakReference<HotAreaView> wr_view;
        public final int maskIndex;

        public BottomRightMaskPointTask(HotAreaView view, int maskIndex) {
            this.wr_view = new WeakReference<>(view);
            this.maskIndex = maskIndex;
        }

        /**
         * Runs off the main thread and returns null at once if the view is gone; otherwise the
         * helper finds the point relative to the first bitmap.
         */
        @Override
        public Point doInBackground(Bitmap... bitmap) {
            HotAreaView hotAreaView = wr_view.get();
            if (hotAreaView == null) {
                return null;
            }
            Timber.d("doInBackground() called with: bitmaps = [" + Arrays.toString(bitmap) + "]");

            Point farthestPoint = BitmapPointHelper.getRelativeFirstBottomRightPoint(bitmap[0]);

            return farthestPoint;
        }

        /**
         * Runs on the main thread, and AsyncTask skips it for cancelled tasks. It stores the point
         * in its mask's slot under the view lock and then redraws, so icons appear as points
         * arrive.
         */
        @Override
        public void onPostExecute(Point point) {
            super.onPostExecute(point);

            Timber.d("onPostExecute() called with: point = [" + point + "]");

            HotAreaView mainThreadHotAreaView = wr_view.get();

            //View was unmounted so no view available
            if (mainThreadHotAreaView == null) {
                return;
            }

            synchronized (mainThreadHotAreaView) {
                mainThreadHotAreaView.overlayBottomRightMostPoints[this.maskIndex] = point;
            }

            mainThreadHotAreaView.invalidate();
        }

    }

    /**
     * The return value tells the gesture detector whether the double tap was handled.
     */
    public interface OnDoubleTapAreaListener {
        boolean onDoubleTapArea(int areaIndex);
    }
}
