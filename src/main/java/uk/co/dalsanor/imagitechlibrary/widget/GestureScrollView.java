/*
 * A ScrollView that lets an optional listener see each touch event before normal dispatch and
 * consume it.
 */
package uk.co.dalsanor.imagitechlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class GestureScrollView extends ScrollView {

    public View.OnTouchListener touchListener;

    public GestureScrollView(Context context) {
        super(context);
    }

    public GestureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null restores the default ScrollView dispatch.
     */
    public void setInterceptingTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the listener returns true, the event is reported as handled and never reaches the
        // scroll view or its children. With no listener, or when it returns false, dispatch is
        // unchanged.
        if (touchListener == null || !touchListener.onTouch(this, ev))
            return super.dispatchTouchEvent(ev);
        else
            return true;
    }
}
