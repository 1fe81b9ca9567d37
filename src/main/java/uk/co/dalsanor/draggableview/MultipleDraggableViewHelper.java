/*
 * Lets a fixed set of draggable views be dragged into target groups and keeps a record of which
 * target holds which draggable. In start, scroll, fling or the runnable handed to the long-click
 * detector calls startDrag, and each target forwards its drag events to onDrag. moveViewToTarget
 * and moveViewBackToOrigin keep the view tree, the selection map and the OnViewSelectionListener
 * callbacks in step. Each target must be a FrameLayout whose child at index 1 is an ImageView;
 * that view shows the overlay for the target's state. The overlays are loaded only in startDrag,
 * and release removes the listeners that start installed.
 */
package uk.co.dalsanor.draggableview;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/**
 * Helper object for make available multiple image views for drag and drop into multiple target views
 */
@SuppressWarnings("WeakerAccess") public class MultipleDraggableViewHelper implements View.OnDragListener {
    /**
     * Receives target indexes, the positions in targets, whenever a draggable is added to or
     * removed from a target.
     */
    public OnViewSelectionListener selectionListener;
    /**
     * A position in this list identifies a draggable everywhere in the helper: it is a key of
     * selection, and the view at position i starts in sources.get(i).
     */
    public ArrayList<View> draggableViews;
    public List<ViewGroup> sources;
    public List<ViewGroup> targets;
    /**
     * Maps a draggable's index to the index of the target holding it. For example, draggable 2
     * sitting in target 0 is stored as 2 -> 0. Lookups by value with indexOfValue return only the
     * first match, so each target is expected to hold at most one draggable.
     */
    public final SparseIntArray selection = new SparseIntArray();
    public OnTouchItemListener doubleTapListener;
    /**
     * The target the drag is currently over. ACTION_DRAG_ENTERED sets it and ACTION_DRAG_EXITED
     * clears it, always while holding lock.
     */
    public View activeDropTarget;
    public final Object lock = new Object();

    public Drawable targetSelectedOverlay;
    public Drawable targetDefaultOverlay;
    public Drawable viewDraggedOverlay;
    public Drawable targetDroppedOverlay;

    /**
     * Set when startDrag begins and cleared by the first drag event a target accepts. Repeated
     * scroll or fling callbacks within one gesture therefore start only one drag.
     */
    public AtomicBoolean startDragRequestInProgress = new AtomicBoolean(false);

    /**
     * Helper object for make available multiple image views for drag and drop into multiple target views
     * @param draggedViews - the views that can be dragged
     * @param startingTargets - the viewgroups in which the draggables views initially reside
     * @param destinations - the viewgroups on which a drop will be expected to happen
     */
    @SuppressLint("ClickableViewAccessibility")
    public MultipleDraggableViewHelper(OnViewSelectionListener onViewSelectionListener, List<? extends View> draggedViews, List<ViewGroup> startingTargets, List<? extends ViewGroup> destinations) {
        // draggedViews is copied. startingTargets and destinations are only wrapped, so later
        // changes to the caller's lists show through sources and targets.
        this.draggableViews = new ArrayList<>(6);
        this.sources = Collections.unmodifiableList(startingTargets);
        this.targets = Collections.unmodifiableList(destinations);
        this.selectionListener = onViewSelectionListener;
        this.draggableViews.addAll(draggedViews);

    }

    /**
     * May be null. The gesture callbacks read this field on each event, so it can be set before or
     * after start.
     */
    public void setDraggablesTouchItemListener(OnTouchItemListener draggablesDoubleTap) {
        this.doubleTapListener = draggablesDoubleTap;
    }

    /**
     * For each draggable, builds a detector whose callbacks capture that view and its index, then
     * registers this helper as the drag listener of every target.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void start() {

        for (int i = 0; i < draggableViews.size(); i++) {
            final View view = draggableViews.get(i);
            // The same runnable is given to the detector and to removeCallbacks. This lets scroll
            // and fling cancel a pending long-click start before they start the drag themselves.
            final Runnable longClickCheck = () -> {
                Timber.d("start drag by onLongClick");
                startDrag(view);
            };
            final int finalDraggableIndex = i;
            GestureDetector.SimpleOnGestureListener o = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    view.removeCallbacks(longClickCheck);
                    Timber.d("start drag by onScroll");
                    startDrag(view);
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    view.removeCallbacks(longClickCheck);
                    Timber.d("start drag by onFling");
                    startDrag(view);
                    return true;
                }

                // Returns false when no listener is set, which leaves the tap unconsumed.
                @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                    return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(finalDraggableIndex);
                }

                @Override public boolean onDoubleTap(MotionEvent e) {
                    if (doubleTapListener != null) {
                        doubleTapListener.onDoubleTapDraggable(finalDraggableIndex);
                        return true;
                    }
                    return false;
                }
            };
            final GestureDetector detector = new CustomLongClickGestureDetector(view, longClickCheck, o) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // When the finger lifts or the gesture is cancelled, the view is made
                            // visible again, reversing the INVISIBLE that startDrag sets.
                            view.setVisibility(View.VISIBLE);
                            break;
                    }
                    return super.onTouchEvent(event);
                }
            };
            view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
        for (int i = 0; i < targets.size(); i++) {
            ViewGroup vp = targets.get(i);
            vp.setOnDragListener(this);
        }

    }

    /**
     * The platform calls this for each registered target; the parameter is the target, not the
     * dragged view. The dragged view arrives as the local state that startDrag passed in.
     */
    @Override public boolean onDrag(View draggableView, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        View draggedView = null;
        Object localState = dragEvent.getLocalState();
        if (localState instanceof View) {
            draggedView = (View) localState;
        } else {
            Timber.w("onDrag: draggedView is null");
        }

        View dropTargetView = draggableView;
        boolean validTarget = false;
        for (ViewGroup target : targets) {
            // Targets are matched by id rather than by reference.
            if (dropTargetView.getId() == target.getId()) {
                validTarget = true;
                break;
            }
        }

        if (!validTarget) {
            Timber.d("onDrag: No match");
            return false;
        }

        // The cast requires every target to be a FrameLayout.
        final FrameLayout vp = (FrameLayout) dropTargetView;

        // Any event that reaches a valid target clears the in-progress flag, so a later startDrag
        // call is accepted.
        startDragRequestInProgress.compareAndSet(true, false);

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                Timber.d("onDrag: ACTION_DRAG_STARTED");
                startDragRequestInProgress.set(false);
                // Returning true here registers this target to receive the rest of this drag's
                // events.
                return true;

            case DragEvent.ACTION_DRAG_ENTERED:
                Timber.d("onDrag: ACTION_DRAG_ENTERED");
                synchronized (lock) {
                    activeDropTarget = draggableView;
                }
                onTargetInsideBounds(vp);
                return true;

            case DragEvent.ACTION_DRAG_LOCATION:
                Timber.d("onDrag: ACTION_DRAG_LOCATION");
                return true;

            case DragEvent.ACTION_DRAG_EXITED:
                Timber.d("onDrag: ACTION_DRAG_EXITED");
                synchronized (lock) {
                    // Clears only if this target is still the active one, so the exit cannot erase
                    // a target that another ACTION_DRAG_ENTERED has already set.
                    if (activeDropTarget == draggableView) {
                        activeDropTarget = null;
                    }
                }
                Timber.d("onDrag outside: target: %s",
                        vp.getContext().getResources().getResourceEntryName(vp.getId()));
                // The target shows the dropped overlay while it still holds a draggable, and the
                // default overlay otherwise.
                if (!hasAnyDroppedItems(vp)) {
                    Timber.d("onDrag: has no dropped items so applying outside bounds");
                    onTargetOutsideBounds(vp);
                } else {
                    onTargetDroppedInBounds(vp);
                }
                return true;

            case DragEvent.ACTION_DROP:
                Timber.d("onDrag: ACTION_DROP");
                return true;

            // Every target that accepted ACTION_DRAG_STARTED receives this event, so the branch
            // runs once per target for a single drag. Only the target that is still active moves
            // any views.
            case DragEvent.ACTION_DRAG_ENDED:
                Timber.d("onDrag: ACTION_DRAG_ENDED");
                if (draggedView != null) {
                    draggedView.setVisibility(View.VISIBLE);
                }
                // ACTION_DROP always returns true, so a false result means the drop did not land
                // on any target. In that case the view returns to its source.
                if (dropEventNotInAnyArea(dragEvent)) {
                    Timber.d("onDrag: drag not in any area");
                    if (draggedView != null) {
                        moveViewBackToOrigin(draggedView);
                    }
                    // Posted so that the overlay check runs after the current event finishes and
                    // sees the view tree after the move.
                    vp.post(() -> {
                        boolean droppedItems = hasAnyDroppedItems(vp);
                        Timber.d("onDrag outside: target: %s",
                                vp.getContext().getResources().getResourceEntryName(vp.getId()));
                        if (!droppedItems && activeDropTarget != draggableView) {
                            Timber.d("onDrag: has no dropped items so applying outside bounds");
                            onTargetOutsideBounds(vp);
                        } else {
                            onTargetDroppedInBounds(vp);
                        }
                    });
                    return true;
                } else {
                    synchronized (lock) {
                        if (activeDropTarget == draggableView) {
                            Timber.d("onDrag drop inside: target: %s",
                                    vp.getContext().getResources().getResourceEntryName(vp.getId()));
                            onTargetDroppedInBounds(vp);
                            Timber.d("onDrag: got drop target view");
                            // Example: draggable 1 is dropped on target 2 while selection holds 0
                            // -> 2. indexOfValue(2) finds key 0, so draggable 0 goes back to its
                            // source. moveViewToTarget then stores 1 -> 2.
                            int index = getIndexFromViewsSafely(vp, targets);
                            int positionInSelection = selection.indexOfValue(index);
                            if (positionInSelection > -1) {
                                int positionInLeft = selection.keyAt(positionInSelection);
                                View prev = draggableViews.get(positionInLeft);
                                // When a view is dropped back on the target it already occupies,
                                // it is not sent home first.
                                if (draggedView != null && prev != draggedView) {
                                    moveViewBackToOrigin(prev);
                                }
                            }
                            if (draggedView != null) {
                                moveViewToTarget(draggedView, vp);
                            } else {
                                Timber.d("onDrag: draggedView is null so not moving view to new target");
                            }
                            vp.post(() -> {
                                boolean droppedItems = hasAnyDroppedItems(vp);
                                Timber.d("onDrag outside: target: %s",
                                        vp.getContext().getResources().getResourceEntryName(vp.getId()));
                                if (!droppedItems && activeDropTarget != draggableView) {
                                    Timber.d("onDrag: has no dropped items so applying outside bounds");
                                    onTargetOutsideBounds(vp);
                                } else {
                                    onTargetDroppedInBounds(vp);
                                }
                            });
                            return true;
                        }
                    }
                }
                // Reached by targets that were not active when the drag ended after a successful
                // drop. These only refresh their overlay.
                Timber.d("onDrag: no active drop target");
                vp.post(() -> {
                    boolean droppedItems = hasAnyDroppedItems(vp);
                    Timber.d("onDrag outside: target: %s",
                            vp.getContext().getResources().getResourceEntryName(vp.getId()));
                    if (!droppedItems && activeDropTarget != draggableView) {
                        Timber.d("onDrag: has no dropped items so applying outside bounds");
                        onTargetOutsideBounds(vp);
                    } else {
                        onTargetDroppedInBounds(vp);
                    }
                });
                return false;
            default:
                Timber.i("onDrag: undefined event: %d", action);
        }
        return false;
    }

    /**
     * Returns true if any child of the target has the same id as any draggable. The match is by
     * id, not by reference.
     */
    public boolean hasAnyDroppedItems(FrameLayout vp) {
        long[] originalIds = new long[draggableViews.size()];
        for (int i = 0; i < draggableViews.size(); i++) {
            View originalDraggable = draggableViews.get(i);
            originalIds[i] = originalDraggable.getId();
        }
        for (int i = 0; i < vp.getChildCount(); i++) {
            View child = vp.getChildAt(i);
            int childId = child.getId();
            for (long draggableId : originalIds) {
                if (childId == draggableId) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void onTargetDroppedInBounds(FrameLayout vp) {
        ImageView stateView = getTargetStateView(vp);
        stateView.setImageDrawable(targetDroppedOverlay);
    }

    public void onTargetOutsideBounds(FrameLayout vp) {
        ImageView stateView = getTargetStateView(vp);
        stateView.setImageDrawable(targetDefaultOverlay);
    }

    /**
     * Callers use the result without a null check, so child index 1 must be an ImageView. addView
     * appends dropped views at the end, which keeps them from shifting this index.
     */
    public ImageView getTargetStateView(FrameLayout vp) {
        View activeStateView = vp.getChildAt(1);
        return activeStateView instanceof ImageView ? (ImageView) activeStateView : null;
    }

    public void onTargetInsideBounds(FrameLayout vp) {
        ImageView stateView = getTargetStateView(vp);
        stateView.setImageDrawable(targetSelectedOverlay);
    }

    /**
     * The child must already have a parent. If that parent is a target, the old entry is dropped
     * and that target is told of the removal before the new pair is stored. Example: draggable 3
     * moving from target 1 to target 0 gives onItemRemovedFromTarget(1), then selection 3 -> 0,
     * then onItemAddedToTarget(0). Re-dropping a view on its own target also fires both callbacks.
     */
    public final void moveViewToTarget(View child, ViewGroup vp) {
        int index = getIndexFromViewsSafely(vp, targets);
        int indexInLeft = getIndexFromViewsSafely(child, draggableViews);
        if (indexInLeft < 0) {
            Timber.wtf("Draggable view couldn't be found while moving view to target");
            return;
        }
        ViewGroup parent = (ViewGroup) child.getParent();
        int indexInRight = getIndexFromViewsSafely(parent, targets);
        if (indexInRight >= 0) {
            selection.delete(indexInLeft);
            selectionListener.onItemRemovedFromTarget(indexInRight);
        }
        selection.put(indexInLeft, index);
        parent.removeView(child);
        vp.addView(child);
        selectionListener.onItemAddedToTarget(index);
    }

    /**
     * A reference match wins. Otherwise the first element with the same id is used, and -1 is
     * returned if there is neither.
     */
    public static int getIndexFromViewsSafely(View child, List<? extends View> targets) {
        int index = targets.indexOf(child);
        if (index < 0) {
            for (int i = 0; i < targets.size(); i++) {
                View view = targets.get(i);
                if (child.getId() == view.getId()) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * Does nothing for views that are not draggables. The selection entry is always cleared, and
     * the former target is notified only if one was recorded.
     */
    public final void moveViewBackToOrigin(View child) {
        int index = getIndexFromViewsSafely(child, draggableViews);
        if (index < 0) {
            return;
        }
        ViewGroup leftGroup = sources.get(index);
        int indexInRight = selection.get(index, -1);
        selection.delete(index);
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != leftGroup) {
            if (parent != null) {
                parent.removeView(child);
            }
            // The view is added back only when its source group has no children.
            if (leftGroup.getChildCount() == 0) {
                leftGroup.addView(child);
            }
        }
        if (indexInRight > -1) {
            selectionListener.onItemRemovedFromTarget(indexInRight);
        }
    }

    /**
     * getResult is meaningful only for ACTION_DRAG_ENDED. It is false when no listener returned
     * true for ACTION_DROP.
     */
    public final boolean dropEventNotInAnyArea(DragEvent event) {
        return !event.getResult();
    }

    /**
     * Returns the live array, not a copy, so a caller's changes alter the helper's state.
     */
    public SparseIntArray getSelection() {
        return selection;
    }

    @SuppressWarnings("SuspiciousNameCombination") public final void startDrag(final View draggableView) {

        // Any request made while the flag is set is ignored until a target sees a drag event.
        if (startDragRequestInProgress.get()) {
            Timber.d("startDrag(): Start drag request in process so ignoring");
            return;
        }
        startDragRequestInProgress.set(true);

        Timber.d("startDrag() called with: view = [" + draggableView.getId() + "]");
        final int h = draggableView.getHeight();
        final int w = draggableView.getWidth();
        // The overlays are reloaded on every drag and sized to the dragged view. All targets share
        // these same drawable instances.
        viewDraggedOverlay = draggableView.getContext().getResources().getDrawable(R.drawable.drag_and_drop_image_dragged);

        targetSelectedOverlay = draggableView.getContext()
                .getResources().getDrawable(R.drawable.drag_and_drop_image_target_selected_active);
        targetDefaultOverlay = draggableView.getContext()
                .getResources().getDrawable(R.drawable.drag_and_drop_image_target_empty);
        targetDroppedOverlay = draggableView.getContext()
                .getResources().getDrawable(R.drawable.drag_and_drop_image_default);

        this.viewDraggedOverlay.setBounds(0, 0, w, h);
        this.targetSelectedOverlay.setBounds(0, 0, w, h);
        this.targetDefaultOverlay.setBounds(0, 0, w, h);

        final Rect bounds = new Rect(0, 0, w, h);
        final Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // The shadow is drawn in layers: a white fill, then the view, then the dragged overlay on
        // top.
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(draggableView) {
            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.drawRect(bounds, paint);
                super.onDrawShadow(canvas);
                viewDraggedOverlay.draw(canvas);
            }
        };

        // The local state is the view itself; onDrag reads it back to find which draggable moved.
        draggableView.startDrag(null, shadowBuilder, draggableView, 0);
        // The original stays hidden while its shadow is dragged. ACTION_DRAG_ENDED or the end of
        // the touch makes it visible again.
        draggableView.setVisibility(View.INVISIBLE);
    }

    /**
     * Removes the listeners installed by start. It leaves selection and view positions unchanged.
     */
    public void release() {
        for (View draggableView : draggableViews) {
            draggableView.setOnTouchListener(null);
        }
        for (ViewGroup target : targets) {
            target.setOnDragListener(null);
        }
    }

    /**
     * Refills the existing array rather than replacing it, so getSelection keeps returning the
     * same instance. Below, selection refers to the parameter, not the field.
     */
    public void setSelection(SparseIntArray selection) {
        Timber.d("setSelection() called with: selection = [" + selection + "]");
        this.selection.clear();
        for (int i = 0; i < selection.size(); i++) {
            int left = selection.keyAt(i);
            int right = selection.valueAt(i);
            this.selection.put(left, right);
        }

        // Each target takes the first draggable mapped to it. Draggables already in their target
        // are skipped, so they fire no callbacks. Draggables absent from the new selection stay
        // where they are.
        for (int i = 0; i < targets.size(); i++) {
            int index = selection.indexOfValue(i);
            if (index > -1) {
                int key = selection.keyAt(index);
                View child = draggableViews.get(key);
                ViewGroup vp = targets.get(i);
                ViewGroup parent = (ViewGroup) child.getParent();
                if (parent != vp) {
                    moveViewToTarget(child, vp);
                }

            }
        }
    }

    /**
     * Both methods receive the draggable's position in draggableViews. The boolean result decides
     * whether a single tap is consumed.
     */
    public interface OnTouchItemListener {
        boolean onSingleTapConfirmed(int index);
        void onDoubleTapDraggable(int view);
    }


}
