package uk.co.dalsanor.draggableview;

import android.view.DragEvent;
import android.view.View;

import uk.co.dalsanor.imagitechlibrary.widget.GestureScrollView;

/**
 * Scrolls a GestureScrollView while a drag is held near its top or bottom edge, so targets out of
 * view can be reached during a drag and drop. The scroll view hears of the drag only where no
 * view inside it takes the drag event, so nothing scrolls while the drag is over a target.
 */
public class AutoScrollDragHelper implements View.OnDragListener {

    /**
     * Part of the scroll view's height, at the top and at the bottom, that scrolls it.
     */
    private static final float EDGE_FRACTION = 0.2f;
    /**
     * Largest scroll per frame, in dp, reached at the very edge.
     */
    private static final float MAX_STEP_DP = 12f;

    public final GestureScrollView scrollView;
    /**
     * Drag position in the scroll view's own coordinates, or -1 when the drag is not over it.
     */
    public float dragY = -1;
    public boolean scrolling = false;

    public final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            int dy = getScrollDelta();
            if (dy != 0 && scrollView.canScrollVertically(dy)) {
                scrollView.scrollBy(0, dy);
                scrollView.postOnAnimation(this);
            } else {
                scrolling = false;
            }
        }
    };

    public AutoScrollDragHelper(GestureScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void start() {
        scrollView.setOnDragListener(this);
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Subscribes the scroll view to the rest of this drag's events.
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                dragY = event.getY();
                if (!scrolling && getScrollDelta() != 0) {
                    scrolling = true;
                    scrollView.postOnAnimation(scrollStep);
                }
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DROP:
                dragY = -1;
                scrolling = false;
                scrollView.removeCallbacks(scrollStep);
                // A drop on the scroll view itself is not accepted, so the dragged view goes back.
                return false;
            default:
                return false;
        }
    }

    /**
     * Pixels to scroll in one frame: negative near the top edge, positive near the bottom edge,
     * growing towards the edge, and 0 elsewhere.
     */
    public int getScrollDelta() {
        if (dragY < 0) {
            return 0;
        }
        final int height = scrollView.getHeight();
        final float edge = height * EDGE_FRACTION;
        if (edge <= 0) {
            return 0;
        }
        final float maxStep = MAX_STEP_DP * scrollView.getResources().getDisplayMetrics().density;
        if (dragY < edge) {
            return -(int) Math.ceil((edge - dragY) / edge * maxStep);
        } else if (dragY > height - edge) {
            return (int) Math.ceil((dragY - (height - edge)) / edge * maxStep);
        }
        return 0;
    }
}
