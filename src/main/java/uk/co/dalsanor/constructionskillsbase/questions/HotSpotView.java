/*
 * Shows a base image with a half-transparent overlay image stacked on it and lets the user place a
 * pin on the image, either by tapping or by long-pressing and dragging. Touches go from
 * onTouchEvent into a gesture detector whose callbacks move markerX/markerY through
 * setMarkerDroppedPositionInternal, notify the listener and redraw. dispatchDraw then paints the
 * pin, or after setMarkedResult the correct/wrong icon plus a hint icon at a point
 * BottomRightMaskPointTask finds in the overlay. loadBaseImageAndOverlayFromAssets relies on the
 * view already having its size, because imageRect is centred from the view's width and height at
 * that moment, and it bounds every touch and maps the pin to image coordinates.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Single;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea.BitmapPointHelper;
import uk.co.dalsanor.draggableview.CustomLongClickGestureDetector;

/**
 * A view which displays two images on top of each other, allowing a virtual 'pin' to be dropped
 * at any point on the image.
 */

public class HotSpotView extends FrameLayout {
    /**
     * Set by the Runnable handed to the gesture detector and cleared on each down event. onScroll
     * moves the pin only while it is true, and onTouchEvent stops updating lastX/lastY while it
     * holds.
     */
    public final AtomicBoolean isLongClick = new AtomicBoolean();
    public boolean isHovering;
    /**
     * Last touch position in view pixels, read by the detector's Runnable to place the pin.
     */
    public final AtomicInteger lastX = new AtomicInteger();
    public final AtomicInteger lastY = new AtomicInteger();

    public GestureDetector gestureDetector;

    public ImageView overlayImageView;
    public ImageView baseImageView;
    /**
     * Where the image sits inside the view, in view pixels. Touches outside it are ignored, and
     * getRelativeMarkerDroppedPosition subtracts its top-left corner. It is null until the overlay
     * has loaded.
     */
    public Rect imageRect;
    public boolean markerDropped;
    /**
     * Pin position in view pixels, not image pixels.
     */
    public float markerX = 0;
    public float markerY = 0;

    /**
     * Half the icon's width and height, so the icon is drawn centred on its point; each pair is
     * set by the matching icon setter.
     */
    public int droppedMarkerIconCentreX;
    public int droppedMarkerIconCentreY;

    public int markerCorrectIconCentreX;
    public int markerCorrectIconCentreY;
    public int markerWrongIconCentreX;
    public int markerWrongIconCentreY;
    public int markerCorrectWhenWrongIconCentreX;
    public int markerCorrectWhenWrongIconCentreY;

    public Bitmap droppedMarkerIcon;
    public Bitmap markerCorrectIcon;
    public Bitmap markerWrongIcon;
    public Bitmap markerCorrectWhenWrongIcon;

    public OnMarkerChangedListener markerChangedListener;
    /**
     * marked becomes true in setMarkedResult and blocks new touches, because onDown returns false.
     * markedResult holds whether the answer was correct.
     */
    public boolean marked = false;
    public boolean markedResult = false;
    public Picasso picasso;
    public int yellow;
    public int green;
    /**
     * Point found in the overlay bitmap by BottomRightMaskPointTask, in bitmap pixels; the hint
     * icon is drawn only once it is non-null.
     */
    public Point overlayBottomRightMostPoint;
    public boolean overlayVisible;
    public BottomRightMaskPointTask bottomRightMaskPointTask;
    public boolean viewMode;
    /**
     * Image size used by getRelativeMarkerDroppedPosition to rebuild imageRect when it is missing
     * or empty; left at zero, that path throws ImageNotReadyException.
     */
    public int cachedImageWidth;
    public int cachedImageHeight;

    public HotSpotView(Context context) {
        super(context);
        yellow = Color.rgb(255,255,0);
        green = Color.rgb(0, 255,0);
        overlayVisible = false;
        init();
    }

    public HotSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        yellow = Color.rgb(255,255,0);
        green = Color.rgb(0, 255,0);
        overlayVisible = false;
        init();
    }

    public HotSpotView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        yellow = Color.rgb(255,255,0);
        green = Color.rgb(0, 255,0);
        overlayVisible = false;
        init();
    }

    /**
     * Clickable and focusable so the view receives touch streams itself.
     */
    public void init() {
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        baseImageView = (ImageView)this.findViewById(R.id.base_image);
        overlayImageView = (ImageView) this.findViewById(R.id.overlay_image);
        // If the layout did not provide both children, both are created here with the same IDs.
        // The base is added first so the overlay draws above it, and the overlay is at half alpha
        // so the base shows through.
        if (baseImageView == null || overlayImageView == null) {
            baseImageView = new ImageView(context);
            baseImageView.setId(R.id.base_image);
            overlayImageView = new ImageView(context);
            overlayImageView.setId(R.id.overlay_image);
            overlayImageView.setAlpha(0.5f);

            FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            baseImageView.setLayoutParams(layoutParams);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            overlayImageView.setLayoutParams(layoutParams);
            this.addView(baseImageView);
            this.addView(overlayImageView);
        }
        // Reapplies the tint in case setMarkedResult ran before the children existed, when
        // applyFilterToOverlay had nothing to tint.
        if (marked){
            applyFilterToOverlay(markedResult);
        }

        // When the detector runs this Runnable, it flags a long click. If the view is unmarked and
        // the last touch is inside the image, it stops the parent intercepting the following
        // moves, drops the pin there and notifies the listener.
        gestureDetector = new CustomLongClickGestureDetector(this, new Runnable() {
            @Override
            public void run() {
                isLongClick.set(true);
                int x = lastX.get();
                int y = lastY.get();
                if (!marked && imageRect != null && imageRect.contains(x,y)){
                    Timber.d("Start hovering");
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isHovering = true;
                    setMarkerDroppedPositionInternal(x, y, true);
                    HotSpotView.this.invalidate();
                }
            }
        },
                new GestureDetector.SimpleOnGestureListener(){
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning false once marked reports the down event as unhandled, so the
                        // rest of that gesture is not delivered and the pin cannot move.
                        isLongClick.set(false);
                        return !marked;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // Without a preceding long click, drags are not consumed, which leaves
                        // scrolling to the parent. With one, the pin follows the finger but stays
                        // at its last position inside the image when the finger leaves it.
                        if (!isLongClick.get()) {
                            return false;
                        }
                        int x = (int) e2.getX();
                        int y = (int) e2.getY();
                        if (imageRect != null && imageRect.contains(x,y)){

                            setMarkerDroppedPositionInternal(x, y, true);
                            HotSpotView.this.invalidate();
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A plain tap inside the image places the pin at once; taps outside are
                        // still consumed but change nothing.
                        int x = (int) e.getX();
                        int y = (int) e.getY();
                        if (imageRect != null && imageRect.contains(x,y)){
                            setMarkerDroppedPositionInternal(x, y, true);
                            HotSpotView.this.invalidate();
                        }
                        return true;
                    }
                }) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Ending the gesture undoes the requestDisallowInterceptTouchEvent(true) from the
                // Runnable, so the parent can intercept again.
                if(ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL){
                    isHovering = false;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }

                return super.onTouchEvent(ev);
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are recorded on every event until a long click starts and then only on a new
        // down. This way the Runnable reads the finger's latest position from before the long
        // click.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || !isLongClick.get()) {
            lastX.set((int) event.getX());
            lastY.set((int) event.getY());
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);

        // Once marked, the result icon replaces the user's pin, except in view mode, where the pin
        // stays and no result icon is drawn.
        boolean showResultMarker = marked && !viewMode;

        // Draw the user's marker but only if the result isn't being show yet.
        if (markerDropped && droppedMarkerIcon != null && !showResultMarker){
            canvas.save();
            canvas.translate(markerX - (droppedMarkerIconCentreX), markerY - droppedMarkerIconCentreY);
            canvas.drawBitmap(droppedMarkerIcon, 0,0, null);
            canvas.restore();
        }

        if (marked && overlayBottomRightMostPoint != null) {
            canvas.save();
            int iconCentreX = markerCorrectWhenWrongIconCentreX;
            int iconCentreY = markerCorrectWhenWrongIconCentreY;

            if (imageRect != null && (!markedResult || viewMode)) {

                Bitmap marker =  markerCorrectWhenWrongIcon;

                // Draw hint marker (if the user got it correct, the overlay will be green anyway so don't bother)

                /**
                 * We use this to make sure the icon is always fully in-bounds.
                 */
                int edgeInset = marker.getWidth();
                // The hint icon is offset so its centre falls on the overlay point, then clamped
                // inside the image's right and bottom edges. For example, point x 300, centre 16,
                // left 10, right 320 and icon width 32 give min(294, 288) = 288.
                int x = Math.min(overlayBottomRightMostPoint.x - iconCentreX + imageRect.left, imageRect.right - edgeInset);
                int y = Math.min(overlayBottomRightMostPoint.y - iconCentreY + imageRect.top, imageRect.bottom - marker.getHeight());
                canvas.translate(x,y);
                canvas.drawBitmap(marker, 0,0, null);
                canvas.restore();
            }

            if (showResultMarker) {
                // Draw mark icon
                Bitmap markerHint;
                // The result icon is centred on the pin; the centre offsets picked here match the
                // icon picked below.
                int gx = (int)(markerX - (markedResult ? markerCorrectIconCentreX : markerWrongIconCentreX));
                int gy = (int)(markerY - (markedResult ? markerCorrectIconCentreY : markerWrongIconCentreY));
                canvas.save();
                canvas.translate(gx,gy);
                markerHint = markedResult ? markerCorrectIcon : markerWrongIcon;
                canvas.drawBitmap(markerHint,0,0,null);
                canvas.restore();
            }

        }
    }

    public void setDroppedMarkerIcon(@DrawableRes int droppedMarkerIcon) {
        // The drawable must be a BitmapDrawable or the cast fails. The centre is half the size,
        // truncated: a 33-pixel-wide icon gives 16. The redraw makes a visible pin change icon at
        // once.
        this.droppedMarkerIcon = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), droppedMarkerIcon)).getBitmap();
        droppedMarkerIconCentreX = (int)(this.droppedMarkerIcon.getWidth() / 2.0f);
        droppedMarkerIconCentreY = (int)(this.droppedMarkerIcon.getHeight() / 2.0f);
        invalidate();
    }

    public void setMarkCorrectIcon(@DrawableRes int markCorrectIcon) {
        // Same as setDroppedMarkerIcon but with no redraw; the icon shows on the next draw after
        // setMarkedResult.
        this.markerCorrectIcon = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), markCorrectIcon)).getBitmap();
        markerCorrectIconCentreX = (int)(this.markerCorrectIcon.getWidth() / 2.0f);
        markerCorrectIconCentreY = (int)(this.markerCorrectIcon.getHeight() / 2.0f);
    }

    public void setMarkWrongIcon(@DrawableRes int markWrongIcon) {
        this.markerWrongIcon = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), markWrongIcon)).getBitmap();
        markerWrongIconCentreX = (int)(this.markerWrongIcon.getWidth() / 2.0f);
        markerWrongIconCentreY = (int)(this.markerWrongIcon.getHeight() / 2.0f);
    }

    public void setMarkCorrectWhenWrongIcon(@DrawableRes int markCorrectWhenWrongIcon) {
        this.markerCorrectWhenWrongIcon = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), markCorrectWhenWrongIcon)).getBitmap();
        markerCorrectWhenWrongIconCentreX = (int)(this.markerCorrectWhenWrongIcon.getWidth() / 2.0f);
        markerCorrectWhenWrongIconCentreY = (int)(this.markerCorrectWhenWrongIcon.getHeight() / 2.0f);
    }

    public Single<Bitmap> loadBaseImageAndOverlayFromAssets(final String baseImagePath, final String overlayImagePath) {
        // loadAsset uses this Picasso instance, so it must be set before any load.
        this.picasso = Picasso.with(getContext());

        // Nothing loads until the Single is subscribed. The base image loads without a callback,
        // so the Single succeeds once the overlay alone has loaded.
        Single<Bitmap> result = Single.fromEmitter(emitter -> {
            HotSpotView.this.loadAsset(baseImagePath, HotSpotView.this.baseImageView, null);
            HotSpotView.this.loadAsset(overlayImagePath, HotSpotView.this.overlayImageView, new Callback() {
                @Override
                public void onSuccess() {
                    Bitmap overlay = ((BitmapDrawable) overlayImageView.getDrawable()).getBitmap();
                    Timber.d("loaded " + overlayImagePath);
                    // The overlay was loaded with fit().centerInside(), so its bitmap has the
                    // displayed size, and centring it in the view gives the image's on-screen
                    // rect.
                    HotSpotView.this.calculateImageBounds(overlay.getWidth(), overlay.getHeight());

                    // A search still running from an earlier load is cancelled so its result
                    // cannot overwrite the new one.
                    if (bottomRightMaskPointTask != null) {
                        bottomRightMaskPointTask.cancel(true);
                    }
                    bottomRightMaskPointTask = new BottomRightMaskPointTask(HotSpotView.this);
                    bottomRightMaskPointTask.execute(overlay);

                    applyFilterToOverlay(markedResult);
                    HotSpotView.this.invalidate();
                    emitter.onSuccess(overlay);
                }

                @Override
                public void onError() {
                    emitter.onError(new IOException("Couldn't load image"));
                }
            });

        });

        // Ensure only one subscriber can trigger the image load and all subsequent subscribers
        // will use the cached result below
        return result.cache();
    }

    /**
     * Searches the overlay bitmap off the main thread for the point where the hint icon is drawn,
     * then stores it on the view and redraws. The view is held weakly so a running search does not
     * keep a discarded view alive; if the view has gone, the result is dropped.
     */
    public static class BottomRightMaskPointTask extends AsyncTask<Bitmap, Void, Point> {
        public final WeakReference<HotSpotView> wr_view;

        public BottomRightMaskPointTask(HotSpotView view) {
            wr_view = new WeakReference<>(view);
        }

        @Override
        public Point doInBackground(Bitmap... bitmaps) {
            HotSpotView view = wr_view.get();
            if (view == null) return null;

            return BitmapPointHelper.getRelativeFirstBottomRightPoint(bitmaps[0]);
        }

        @Override
        public void onPostExecute(Point point) {
            super.onPostExecute(point);
            HotSpotView view = wr_view.get();
            if (view == null) return;

            view.overlayBottomRightMostPoint = point;
            view.invalidate();
        }

    }

    /**
     * Centres a bitmap-sized rect in the view. For example, a 400x300 view and a 200x100 bitmap
     * give x = 100, y = 100 and the rect (100,100)-(300,200). A bitmap larger than the view gives
     * negative offsets.
     */
    public final void calculateImageBounds(int bitmapWidth, int bitmapHeight){
        Timber.d("bitmap size: (" + bitmapWidth + "," + bitmapHeight + ")");
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Timber.d("view size: (" + viewWidth + "," + viewHeight + ")");

        int x = (int)((viewWidth - bitmapWidth) / 2.0f);
        int y = (int)((viewHeight - bitmapHeight) / 2.0f);
        this.imageRect = new Rect(x,y, x + bitmapWidth, y +bitmapHeight);
    }

    public final void loadAsset(String imagePath, ImageView imageView, Callback callback) {
        // Loads from the app's assets folder through a file URI; fit() scales to the target
        // ImageView's size.
        RequestCreator request = this.picasso.load(Uri.parse("file:///android_asset/" + imagePath)).fit().centerInside();
        request.into(imageView, callback);
    }

    public void setOverlayVisible(boolean overlayVisible) {
        // INVISIBLE rather than GONE, so the overlay keeps its layout space.
        int visibility = (overlayVisible? View.VISIBLE : View.INVISIBLE);
        overlayImageView.setVisibility(visibility);
        this.overlayVisible = overlayVisible;
    }

    /**
     * Returns the pin relative to the image's top-left corner: a pin at (150,120) with the image
     * rect at left 100, top 100 gives (50,20). It throws when no pin is placed, and also when
     * imageRect is unusable and rebuilding it from cachedImageWidth/Height still gives an empty
     * rect.
     */
    public Point getRelativeMarkerDroppedPosition() throws MarkerNotPlacedException, ImageNotReadyException {
        if (!markerDropped) throw new MarkerNotPlacedException();
        if (!isImageReady()) {
            // Recalculate the bounds from the cached image size.
            calculateImageBounds(cachedImageWidth, cachedImageHeight);
            if (imageRect.width() == 0 || imageRect.height() == 0) {
                Timber.w("Image not loaded yet so can't get accurate relative marker position.");
                throw new ImageNotReadyException();
            }
        }

        return new Point((int)this.markerX - imageRect.left, (int)this.markerY - imageRect.top);
    }

    public boolean isImageReady() {
        return imageRect != null && imageRect.width() > 0 && imageRect.height() > 0;
    }

    /**
     * In view pixels, unlike getRelativeMarkerDroppedPosition.
     */
    public Point getAbsoluteMarkerDroppedPosition() {
        return new Point((int)this.markerX, (int)this.markerY);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.picasso != null) {
            this.picasso.cancelRequest(baseImageView);
            this.picasso.cancelRequest(overlayImageView);
        }

        if (bottomRightMaskPointTask != null) {
            bottomRightMaskPointTask.cancel(true);
        }

        // Drop the listener so the detached view does not keep it. The gesture detector stays for
        // when the view is attached again.
        markerChangedListener = null;
    }

    /**
     * Returns null before the overlay has any drawable; a drawable that is not a BitmapDrawable
     * would fail the cast.
     */
    public Bitmap getOverlayImage() {
        if (overlayImageView != null && overlayImageView.getDrawable() != null) {
            return ((BitmapDrawable) overlayImageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
    }

    public interface OnMarkerChangedListener {
        void onMarkerChanged(int x, int y);
    }

    public void setMarkerChangedListener(OnMarkerChangedListener onMarkerChangedListener){
        this.markerChangedListener = onMarkerChangedListener;
    }

    /**
     * Blocks further touches, shows the overlay tinted green when correct or yellow otherwise, and
     * redraws with the result icons.
     */
    public void setMarkedResult(boolean markedCorrect) {
        Timber.d("setMarkedResult() called with: markedCorrect = [" + markedCorrect + "]");
        marked = true;
        markedResult = markedCorrect;
        setOverlayVisible(true);
        applyFilterToOverlay(markedCorrect);
        invalidate();
    }

    public void applyFilterToOverlay(boolean markedCorrect) {
        if (overlayImageView != null) {
            int color = markedCorrect ? green : yellow;
            // SRC_IN keeps the overlay's own alpha and replaces its colours, so only the overlay's
            // drawn shape shows, in the flat tint. The null check lets this run before
            // onFinishInflate.
            overlayImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * With shouldNotify true the listener is called directly, so one must be set first, and
     * detaching clears it. The touch paths pass true; restoreMarkerDroppedPosition passes false.
     */
    public final void setMarkerDroppedPositionInternal(int x, int y, boolean shouldNotify) {
        this.markerX = x;
        this.markerY = y;
        this.markerDropped =  true;
        if (shouldNotify) {
            markerChangedListener.onMarkerChanged(x,y);
        }
    }

    /**
     * Puts a pin back without calling the listener, so no listener is needed.
     */
    public void restoreMarkerDroppedPosition(int x, int y){
        setMarkerDroppedPositionInternal(x, y, false);
    }

    public boolean isMarkerDropped() {
        return markerDropped;
    }

    public boolean getMarkedResult() throws NotMarkedException {
        if (!marked) throw new NotMarkedException();
        return markedResult;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Shows the answer with the correct tint while keeping the user's pin and the hint icon and
     * hiding the result icon (see dispatchDraw). Touches stay blocked because setMarkedResult
     * marks the view.
     */
    public void enableViewMode() {
        viewMode = true;
        setMarkedResult(true);
        invalidate();
    }

    /**
     * Returns the view's own Rect, not a copy, so changes made by the caller move the touch area
     * and the marker mapping.
     */
    public Rect getImageBounds() throws ImageNotReadyException {
        if (!isImageReady()) throw new ImageNotReadyException();
        return this.imageRect;
    }

    /**
     * All three exceptions are unchecked IllegalStateExceptions, so callers are not forced to
     * catch them.
     */
    public static class MarkerNotPlacedException extends IllegalStateException {
        public MarkerNotPlacedException() {
            super("Marker not placed yet");
        }
    }

    public static class ImageNotReadyException extends IllegalStateException {
        public ImageNotReadyException() {
            super("Image not ready to be marked yet");
        }
    }

    public static class NotMarkedException extends IllegalStateException {
        public NotMarkedException() {
            super("Not marked yet");
        }
    }
}
