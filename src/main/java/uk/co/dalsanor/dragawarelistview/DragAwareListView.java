package uk.co.dalsanor.dragawarelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalsanor.constructionskillsbase.questions.QuestionFragment;
import uk.co.dalsanor.constructionskillsbase.questions.draganddroptext.DragAndDropTextAnswersAdapter;

/**
 * ListView whose items can be dragged with a long press onto the drop area or onto
 * already dropped items. Requires a SimpleDraggableAdapter.
 */
public class DragAwareListView extends ListView {
    /**
     * Re-syncs the checked rows whenever the adapter's data changes.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshItemSelectedStates();
        }
    };
    /**
     * Amount in dp the ListView is scrolled by when the dragged item reaches the list top or bottom edge.
     */
    public static float SMOOTH_SCROLL_AMOUNT_AT_EDGE = 16f;
    public int mSmoothScrollAmountAtEdge = 0;
    public OnDragListener alreadyDroppedItemDragListener;
    public OnDragListener dropAreaDragListener;
    public OnDragListener droppedItemDragListener;
    public OnDoubleTapItemListener doubleTapListener;

    public boolean isInAddingMode() {
        // Adding mode means the dragged row has not been dropped yet. Otherwise an already dropped
        // item is being moved.
        return !adapter.isAlreadyDropped(currentDraggedPosition);
    }

    /**
     * Requires draggedView to be set. Tests the touch point against the dragged row's current
     * rectangle.
     */
    public final boolean isDragInOriginalArea() {
        draggedView.getHitRect(recyclableRect);
        return recyclableRect.contains((int) touchX, (int) touchY);
    }

    /**
     * Replace targets carry the adapter position of an already dropped item. The other results
     * have index -1 and enableReplace false.
     */
    public enum DropResult {
        ADD_DROP_AREA(),
        ITEM_1(0),
        ITEM_2(1),
        ITEM_3(2),
        ORIGINAL_AREA(),
        NO_AREA();

        DropResult(int forIndex) {
            enableReplace = true;
            index = forIndex;
        }

        DropResult() {
            enableReplace = false;
            index = -1;
        }

        public final boolean enableReplace;
        public final int index;
    }

    public interface OnDoubleTapItemListener {
        /**
         * Called when a list item is double tapped.
         * @param index of item that was double tapped.
         */
        void onDoubleTapItem(int index);
    }

    public interface OnDragListener {
        /**
         * called when a the item is selected/hovered with the touch motion.
         */
        void onEnter(View view);

        /**
         * called when the item is de-selected/no longer hovered with the touch motion.
         */
        void onExit(View view);

        /**
         * called when the drop gesture is released.
         * @param originalView the view the item is dropped onto.
         * @param view the view instance that is being dropped.
         * @param inOriginalPosition whether the item was dropped onto its original area.
         * @return true if the drop was accepted.
         */
        boolean onDrop(View originalView, View view, boolean inOriginalPosition);

        /**
         * Called when the drag is reset.
         * @param view to reset.
         */
        void onReset(View view);
    }

    public DragAwareListView(Context context) {
        super(context);
        init(context);
    }

    public DragAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragAwareListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts dp to whole pixels. At density 2.0, 16 dp gives 32 px per scroll step.
        mSmoothScrollAmountAtEdge = (int)(SMOOTH_SCROLL_AMOUNT_AT_EDGE * metrics.density);
        draggedImagePaint = new Paint();
        setOnScrollListener(scrollListener);
        ViewConfiguration vc = ViewConfiguration.get(context);
        scaledTouchSlop = vc.getScaledTouchSlop();
    }

    public boolean startItemDrag(AdapterView<?> parent, View view, int position) {
        boolean itemDraggable = true;

        // Returns true even when no drag starts.
        if (!dragEnabled) {
            return true;
        }

        // Items of view type 0 and 2 cannot be dragged.
        if (adapter.getItemViewType(position) == 0 ||
                adapter.getItemViewType(position) == 2)
            itemDraggable = false;
        if (!itemDraggable)
            return true;

        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);

        // A row still held by an earlier drag's return animation is released first.
        if (draggedView != null) {
            draggedView.setHasTransientState(false);
        }
        // Marking the row as having transient state stops the ListView from recycling it while
        // draggedView still refers to it.
        view.setHasTransientState(true);
        currentDraggedPosition = position;
        draggedView = view;
        draggedViewImage = new BitmapDrawable(getResources(), Bitmap.createBitmap(b));
        view.getHitRect(draggedItemOriginalBounds);

        // The offsets are the grab point inside the row. For bounds left 0, top 120 and a down at
        // (50, 150), offsetX is -50 and offsetY is -30, so dragViewX/Y start at the row's corner.
        offsetX = (int) (draggedItemOriginalBounds.left - downX);
        offsetY = (int) (draggedItemOriginalBounds.top - downY);

        dragViewX = downX + offsetX;
        dragViewY = downY + offsetY;
        draggedItemCurrentBounds = new Rect(draggedItemOriginalBounds);
        // Store start scroll offset so the return animation can be played.
        originalVerticalScrollOffset = getCurrentScrollOffset();

        draggingInProgress = true;
        // This places the image and sends the first enter/exit callbacks before any move event
        // arrives.
        handleMoveTouchEvent();
        return true;
    }

    /**
     * Draws the image of the view being dragged on top of all the children views.
     * @param canvas the canvas you are drawing onto.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (draggedViewImage != null) {
            draggedViewImage.draw(canvas);
        }
    }

    public boolean dragEnabled = true;

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * @return listener
     */
    public OnDragListener getAlreadyDroppedItemDragListener() {
        return alreadyDroppedItemDragListener;
    }

    /**
     * Set the drag listener for the already dropped items of this DragAwareListView.
     * @param alreadyDroppedItemDragListener the implementation of OnDragListener to wire up.
     */
    public void setAlreadyDroppedItemDragListener(OnDragListener alreadyDroppedItemDragListener) {
        this.alreadyDroppedItemDragListener = alreadyDroppedItemDragListener;
    }

    public void setOnDropAreaListener(OnDragListener dragListener) {
        dropAreaDragListener = dragListener;
    }

    /**
     * Wire up the listener for when the original area of the dragged item is hovered/dropped over.
     * @param dragListener
     */
    public void setOnDroppedItemListener(OnDragListener dragListener) {
        droppedItemDragListener = dragListener;
    }

    public OnDragListener getOnDropAreaListener() {
        return dropAreaDragListener;
    }

    public void setDoubleTapListener(OnDoubleTapItemListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isLongPress = false;
                touchX = event.getX();
                dragViewX = touchX;
                downX = touchX;
                touchY = event.getY();
                dragViewY = touchY;
                downY = touchY;

                activePointerId = event.getPointerId(/*pointerIndex*/ 0);
                if (!draggingInProgress) {
                    // A drag starts only if the finger stays put for 200 ms. The check is removed
                    // on ACTION_UP or on movement beyond the slop.
                    postDelayed(longClickCheck, /*longPressTimeout*/200);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // activePointerId is cleared when a drag ends or is cancelled, so moves are
                // ignored until the next ACTION_DOWN.
                if (activePointerId == INVALID_POINTER_ID) break;

                if (draggingInProgress) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    handleMoveTouchEvent();
                    // Consuming the move keeps ListView from scrolling the list under the finger
                    // while an item is dragged.
                    return true;
                }
                if (!dragEnabled) {
                    break;
                }
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                if (dx > scaledTouchSlop || dy > scaledTouchSlop) {
                    // Movement beyond the touch slop cancels the pending long press, so a scroll
                    // never turns into a drag.
                    removeCallbacks(longClickCheck);
                } else if (isLongPress) {
                    // Gesture is consumed after a long press.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                isLongPress = false;
                removeCallbacks(longClickCheck);
                if (!draggingInProgress) {
                    break;
                }
                boolean itemDropped = false;
                DropResult result = getCurrentDragResult();


                // Drop precedence is the empty drop area, then a replace target, then
                // droppedItemDragListener as a fallback. Only that fallback reports whether the
                // drop was in the original area.
                if (result == DropResult.ADD_DROP_AREA) {
                    if (dropAreaDragListener != null) {
                        itemDropped = dropAreaDragListener.onDrop(getDropAreaView(), draggedView, true);
                    }
                } else {
                    if (result.enableReplace) {
                        int indexToReplace = result.index;
                        View viewToReplace = getViewByPositionIfVisible(indexToReplace, this);
                        if (alreadyDroppedItemDragListener != null) {
                            itemDropped = alreadyDroppedItemDragListener.onDrop(viewToReplace, draggedView, true);
                        }
                    }
                }

                if (!itemDropped) {
                    if (droppedItemDragListener != null) {
                        itemDropped = droppedItemDragListener.onDrop(draggedView, draggedView, ( result == DropResult.ORIGINAL_AREA ));
                    }
                }
                if (itemDropped) {
                    refreshItemSelectedStates();
                }
                // The bounce-back animation runs only when no listener accepted the drop.
                touchEventsEnded(!itemDropped);
                // Send a cancel event to ListView onTouchEvent so it ends its own handling of the gesture.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchEventsCancelled();
                break;
        } // end of switch

        // Every event not consumed above also goes to ListView's own handling.
        return super.onTouchEvent(event);
    }

    public final void refreshItemSelectedStates() {
        int count = adapter.getCount();
        int drops = adapter.getSelectedOrder().length;
        // getCheckedItemPositions returns null when the list has no choice mode, and then there is
        // nothing to update.
        if (getCheckedItemPositions() == null) {
            return;
        }

        boolean linkedView = false;
        if (adapter instanceof DragAndDropTextAnswersAdapter) {
            ListAdapter originalAdaptarBeforeWrapping = ((DragAndDropTextAnswersAdapter) adapter).getWrappedAdapter();
            if (originalAdaptarBeforeWrapping instanceof QuestionFragment.MarkableAnswersAdapter) {
                // When the wrapped adapter's question state equals 2, every row is unchecked.
                linkedView = (((QuestionFragment.MarkableAnswersAdapter) originalAdaptarBeforeWrapping).questionFragment.mQuestionState ==
                    2);
            }
        }

        for (int i = 0; i < count; i++) {
            if (linkedView) {
                setItemChecked(i, false);
            } else {
                int viewType = adapter.getItemViewType(i);
                // Among view type 1 rows, only positions below the number of drops are checked.
                // With 2 drops, positions 0 and 1 are checked.
                if (viewType == 1) { // only the first selected ones are checked.
                    if (i < drops) {
                        setItemChecked(i, true);
                    } else {
                        setItemChecked(i, false);
                    }
                } else {
                    setItemChecked(i, false);
                }
            }
        }
    }

    public final void handleResetDrag() {
        // Visibility is checked first because getDropAreaView indexes the on-screen children.
        if (isInAddingMode() && isDropAreaVisible()) {
            if (dropAreaDragListener != null) {
                dropAreaDragListener.onReset(getDropAreaView());
            }
        }
        if (droppedItemDragListener != null && draggedView != null) {
            droppedItemDragListener.onReset(draggedView);
        }
        if (alreadyDroppedItemDragListener != null) {
            int count = adapter.getDroppedCount();
            for (int i = 0; i < count; i++) {
                View dropAreaView = getViewByPositionIfVisible(i, this);
                // Only already dropped rows of view type 0 are reset.
                if (dropAreaView != null && adapter.getItemViewType(i) == 0)
                    alreadyDroppedItemDragListener.onReset(dropAreaView);
            }
        }
    }


    /**
     * Called when the touch position moves during a drag.
     */
    public final void handleMoveTouchEvent() {
        float initialX = downX;
        float updatedX = touchX;
        float initialY = downY;
        float updatedY = touchY;
        dragViewX = updatedX + offsetX;
        dragViewY = updatedY + offsetY;
        // Current bounds are the original bounds moved by the finger's displacement. Original top
        // 120, down y 150 and touch y 200 give top 170.
        draggedItemCurrentBounds.offsetTo(
                (int) (draggedItemOriginalBounds.left - (initialX - updatedX)),
                (int) (draggedItemOriginalBounds.top - (initialY - updatedY)));
        draggedViewImage.setBounds(draggedItemCurrentBounds);
        dispatchDragEvent();
        invalidate();
        // The auto-scroll flag is recomputed on every move, so it stays true only while the image
        // touches an edge.
        draggingAutoScroll = false;
        handleMobileCellScroll();
    }

    /**
     * Called when dragging state changes.
     * Updates the highlight state of the drop area, the original area of the dragged item and
     * the already dropped items.
     */
    public final void dispatchDragEvent() {

        // In adding mode, only the drop area is highlighted. When moving a dropped item, only its
        // original area is.
        if (isInAddingMode() ) {
            if (dropAreaDragListener != null) {
                if (isDropAreaVisible()) {
                    View dragToView = getDropAreaView();
                    if (isDragInEmptyDropArea()) {
                        dropAreaDragListener.onEnter(dragToView);
                    } else {
                        dropAreaDragListener.onExit(dragToView);
                    }
                }
            }
        } else {
            if (droppedItemDragListener != null) {
                if (isDragInOriginalArea()) {
                    droppedItemDragListener.onEnter(draggedView);
                } else {
                    droppedItemDragListener.onExit(draggedView);
                }
            }
        }

        int dropped  = adapter.getDroppedCount();
        if (dropped > 0) {
            List<View> views = new ArrayList<>();
            for (int i = 0; i < dropped; i++) {
                View v = getViewByPositionIfVisible(i, this);
                views.add(v); // these might be null in which they are not visible.
            }

            View viewToHighlight = null;
            DropResult result = getCurrentDragResult();
            // At most one dropped view is highlighted. Every other visible dropped view gets
            // onExit.
            if (result.enableReplace) {
                int replaceIndex = result.index;
                viewToHighlight = views.get(replaceIndex);
            }

            for (int i = 0; i < dropped; i++) {
                View view = views.get(i);
                if (view != null && alreadyDroppedItemDragListener != null) {
                    if (viewToHighlight == view) {
                        alreadyDroppedItemDragListener.onEnter(view);
                    } else {
                        alreadyDroppedItemDragListener.onExit(view);
                    }
                }
            }
        }
    }

    /**
     * @param adapter see ListView.setAdapter()
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The observer is removed from the previous adapter before being added to the new one, so
        // only one adapter drives refreshes.
        if (this.adapter != adapter) {
            // We were wired to a different adapter beforehand and no longer care.
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            }
        }
        if(this.adapter != adapter) {
            // Need to wire up listener class to this adapter.
            this.adapter = (SimpleDraggableAdapter) adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(dataSetObserver);
            }
        }
        if (this.adapter != null) {
            refreshItemSelectedStates();
        }
    }

    /**
     * @return boolean to determine if drop area is displayed.
     */
    public boolean isDropAreaVisible() {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        int dropping = adapter.getCurrentDropAreaStart();

        boolean visible = false;
        // The drop area counts as visible when its start position lies in the visible range, both
        // ends included.
        if ((first <= dropping) && (dropping <= last)) {
            visible = true;
        }
        return visible;
    }

    public Rect draggedItemOriginalBounds = new Rect();

    /**
     * Called on every move during drag.
     * This determines if we should automatically scroll the list of items so the user can see items
     * below and above the current visible window.
     */
    public void handleMobileCellScroll() {
        draggingAutoScroll = handleMobileCellScroll(draggedItemCurrentBounds);
    }

    /**
     * If the dragged item is adjacent to the top (or bottom) of the ListView scroll in this direction.
     * @return true if a scroll was started.
     **/
    public boolean handleMobileCellScroll(Rect r) {
        int offset = computeVerticalScrollOffset();
        int height = getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int hoveredOverTop = r.top;
        int draggerHeight = r.height();

        // Scroll up only when the image's top reaches the list top and content exists above.
        // Scroll down only when its bottom reaches the list bottom and content remains below.
        if (hoveredOverTop <= 0 && offset > 0) {
            smoothScrollBy(-mSmoothScrollAmountAtEdge, 0);
            return true;
        }
        if (hoveredOverTop + draggerHeight >= height && (offset + extent) < range) {
            smoothScrollBy(mSmoothScrollAmountAtEdge, 0);
            return true;
        }
        return false;
    }

    /**
     * A Property wrapper around the <code>bounds</code> functionality of the BitmapDrawable class.
     */
    public static class BitmapDrawableBoundsProperty extends Property<BitmapDrawable, Rect> {
        public BitmapDrawableBoundsProperty() {
            // The name only labels the property. Reads return a copy of the drawable's bounds and
            // writes go straight to them.
            super(Rect.class, "bounds");
        }

        @Override
        public Rect get(BitmapDrawable object) {
            return new Rect(object.getBounds());
        }

        @Override
        public void set(BitmapDrawable object, Rect value) {
            object.setBounds(value);
        }
    }

    public final void touchEventsEnded(boolean reset) {
        if (draggingInProgress) {
            draggingInProgress = false;
            draggingAutoScroll = false;
            activePointerId = INVALID_POINTER_ID;
            downX = 0;
            downY = 0;
            dragViewX = 0;
            dragViewY = 0;
            offsetX = 0;
            offsetY = 0;
            touchX = 0;
            touchY = 0;

            if (reset) {
                // Use an animation to move the dragged view back to its original place in the list.
                int currentScrollOffset = getCurrentScrollOffset();
                // The list may have scrolled during the drag. Shifting the target by the scroll
                // change makes the image return to where the row now sits. For example, original
                // offset 300 and current offset 340 shift the target up by 40 px.
                int offsetDifference = originalVerticalScrollOffset - currentScrollOffset;
                draggedItemOriginalBounds.offset(0, offsetDifference);

                // With a single target value, the start value is read through the property, so the
                // image animates from its current bounds to the adjusted original bounds.
                ObjectAnimator bounceBackAnimator = ObjectAnimator.ofObject(draggedViewImage, new BitmapDrawableBoundsProperty(), sBoundEvaluator, draggedItemOriginalBounds);
                bounceBackAnimator.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The image is drawn in dispatchDraw rather than by a child view,
                                // so every frame needs an explicit redraw.
                                invalidate();
                            }
                        });
                final BitmapDrawable animatedImage = draggedViewImage;
                bounceBackAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Cleanup is deferred until the animation ends, so the bitmap stays
                        // visible and is not recycled while it moves back. A newer drag that has
                        // since replaced the image is left alone.
                        if (draggedViewImage == animatedImage) {
                            touchEventsCancelled();
                        }
                    }
                });
                bounceBackAnimator.setInterpolator(dragViewBackInterpolator);
                bounceBackAnimator.start();
            } else {
                touchEventsCancelled();
            }
        } else {
            touchEventsCancelled();
        }
    }


    /**
     * @return the pixel offset the list view has been scrolled by, so that the draw position can be
     * adjusted during the return animation.
     */
    private int getCurrentScrollOffset() {
        View firstChild = getChildAt(0);
        if (firstChild == null) return 0;
        int top = firstChild.getTop();
        return -top + getFirstVisiblePosition() * firstChild.getHeight();
    }

    public final Runnable longClickCheck = new Runnable() {
        @Override
        public void run() {
            if (!dragEnabled) {
                return;
            }

            // touchX and touchY are zeroed when a gesture ends, so a touch exactly on the left or
            // top edge never starts a drag.
            if (touchX > 0 && touchY > 0) {
                int position = pointToPosition((int)touchX, (int)touchY);
                // pointToPosition returns -1 when no row is under the point.
                if (position < 0) {
                    return;
                }
                View draggedView1 = getViewByPosition(position, DragAwareListView.this);
                startItemDrag(DragAwareListView.this, draggedView1, position);
                // Set after the drag starts, so later moves within the slop are consumed.
                isLongPress = true;
            }
        }
    };

    public boolean isLongPress;

    public final void touchEventsCancelled() {
        if (draggingInProgress) {
            // When this is reached from touchEventsEnded, draggingInProgress is already false, so
            // the listeners are reset here only when ACTION_CANCEL arrives mid-drag.
            handleResetDrag();
        }
        if (draggedView != null) {
            draggedView.setHasTransientState(false);
        }
        draggedView = null;
        draggingInProgress = false;
        draggingAutoScroll = false;
        activePointerId = INVALID_POINTER_ID;
        downX = 0;
        downY = 0;
        dragViewX = 0;
        dragViewY = 0;
        offsetX = 0;
        offsetY = 0;
        touchX = 0;
        touchY = 0;
        if (draggedViewImage != null) {
            Bitmap b = draggedViewImage.getBitmap();
            if (b != null) {
                // The copied bitmap is recycled, so the drawable is dropped and a redraw is
                // requested to stop it being drawn again.
                b.recycle();
            }

            draggedViewImage = null;
            invalidate();
        }
    }

    public float downX; // the X co-ordinate of the touch down.
    public float downY; // the Y co-ordinate of the touch down.
    public float touchX;
    public float touchY;
    public float dragViewX;
    public float dragViewY;

    public View draggedView;
    public Rect draggedItemCurrentBounds;
    public BitmapDrawable draggedViewImage;
    public SimpleDraggableAdapter adapter;

    // Offset of grabbed position within view compared to touch point.
    public int offsetX;
    public int offsetY;

    public int originalVerticalScrollOffset;


    public Paint draggedImagePaint;


    // Interpolates between two rectangles for the return animation.
    public static class RectEvaluator implements TypeEvaluator<Rect> {
        private RectEvaluator() {
        }

        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return new Rect(interpolate(startValue.left, endValue.left, fraction),
                    interpolate(startValue.top, endValue.top, fraction),
                    interpolate(startValue.right, endValue.right, fraction),
                    interpolate(startValue.bottom, endValue.bottom, fraction));
        }

        public int interpolate(int start, int end, float fraction) {
            // Truncates toward zero. Start 100, end 200 and fraction 0.25 give 125.
            return (int)(start + fraction * (end - start));
        }
    }

    /**
     * @return one of the Drop results constants above - for the current state of the drag.
     */
    public DropResult getCurrentDragResult() {
        DropResult result = DropResult.NO_AREA;
        // ITEM_1 to ITEM_3 cover only adapter positions 0 to 2, checked in that order before the
        // original area.
        if (isInAddingMode() && isDragInEmptyDropArea()) {
            result = DropResult.ADD_DROP_AREA;
        } else {
            if (isDragInAlreadyDroppedAnswer(DropResult.ITEM_1.index)) {
                result = DropResult.ITEM_1;
            } else if (isDragInAlreadyDroppedAnswer(DropResult.ITEM_2.index)) {
                result = DropResult.ITEM_2;
            } else if (isDragInAlreadyDroppedAnswer(DropResult.ITEM_3.index)) {
                result =  DropResult.ITEM_3;
            } else if (isDragInOriginalArea()) {
                result = DropResult.ORIGINAL_AREA;
            }
        }
        return result;
    }

    public boolean isDragInEmptyDropArea() {
        View dropView = getDropAreaView();
        if (dropView == null) {
            return false;
        }
        dropView.getHitRect(recyclableRect);

        // The hit rect is in ListView coordinates, the same space as touchX and touchY.
        if (recyclableRect.contains((int)touchX, (int)touchY))
            return true;
        else
            return false;
    }

    public final boolean isDragInAlreadyDroppedAnswer(int index) {
        boolean isDragOverChildView = false;
        if (adapter.isAlreadyDropped(index)) {
            View alreadyDroppedView = getViewByPositionIfVisible(index, this);
            if (alreadyDroppedView != null) {
                alreadyDroppedView.getHitRect(recyclableRect);

                if (recyclableRect.contains((int) touchX, (int) touchY)) {
                    isDragOverChildView = true;
                }
            }
        }
        return isDragOverChildView;
    }

    public View getDropAreaView() {
        int first = getFirstVisiblePosition();
        if (adapter.isShowingAllRequiredDropAreas()) {
            // getDropAreaView must not be called while the adapter shows all required drop areas.
            throw new UnsupportedOperationException("Does not support tracking of multiple drop areas yet.");
        } else {
            // Child indexes are relative to the first visible position. getChildAt returns null
            // when the drop area is off screen.
            View currentItem = getChildAt(adapter.getCurrentDropAreaStart() - first);
            return currentItem;
        }
    }


    /**
     * If the item is not visible, the view is taken from the adapter instead.
     * @param dropAreaPosition position of the item
     * @param listView the list view
     * @return view instance for adapter at position
     */
    public static View getViewByPosition(int dropAreaPosition, ListView listView) {
        View dropAreaView = getViewByPositionIfVisible(dropAreaPosition, listView);

        if (dropAreaView != null) return dropAreaView;

        ListAdapter adapter = listView.getAdapter();
        // A view built here has no convertView. It is not attached to the list and has not been
        // laid out.
        dropAreaView = adapter.getView(dropAreaPosition, null, listView);
        return dropAreaView;
    }

    public static View getViewByPositionIfVisible(int dropAreaPosition, ListView listView) {
        View dropAreaView = null;
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = listView.getLastVisiblePosition();

        if (dropAreaPosition < firstListItemPosition || dropAreaPosition > lastListItemPosition ) {
            dropAreaView = null;
        } else {
            final int childIndex = dropAreaPosition - firstListItemPosition;
            dropAreaView  = listView.getChildAt(childIndex);
        }
        return dropAreaView;
    }

    ///////////////////////////////////////////////
    // AutoScroll / OnScrollListener
    ///////////////////////////////////////////////

    public final int INVALID_POINTER_ID = -1;
    public int activePointerId = INVALID_POINTER_ID;

    public AccelerateDecelerateInterpolator dragViewBackInterpolator = new AccelerateDecelerateInterpolator();

    // Continues the auto scroll while dragging once a scroll has come to rest.
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public int mCurrentVisibleItemCount;
        public int mCurrentScrollState;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.mCurrentVisibleItemCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            this.mCurrentScrollState = scrollState;
            this.isScrollCompleted();
        }

        public final void isScrollCompleted() {
            // smoothScrollBy moves a fixed amount once. Restarting it when the list comes to rest
            // keeps the list scrolling while the image stays at an edge.
            if (this.mCurrentVisibleItemCount > 0
                    && this.mCurrentScrollState == SCROLL_STATE_IDLE
                    && draggingInProgress) {
                if (draggingAutoScroll) {
                    handleMobileCellScroll();
                }
            }
        }
    };

    /**
     * Whether the list is scrolling automatically during a drag.
     */
    public boolean draggingAutoScroll;
    public GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            final int numericPosition = pointToPosition((int) downX, (int) downY);

            // The detector runs before the switch in onTouchEvent updates downX and downY, so this
            // hit test uses the down point of the first tap, not the second.
            if (numericPosition > -1) {
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTapItem(numericPosition);
                }

            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Needed so the gesture detector receives the rest of the gesture.
            return true;
        }
    });
    public static final TypeEvaluator<Rect> sBoundEvaluator = new RectEvaluator();
    public final Rect recyclableRect = new Rect();
    public int currentDraggedPosition;

    public boolean draggingInProgress;
    public int scaledTouchSlop;

}
