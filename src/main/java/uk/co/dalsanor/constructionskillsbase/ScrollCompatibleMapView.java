/*
 * Map view with the two constructors that layout inflation uses. Its touch-intercept override only
 * delegates to MapView, so touch handling is the same as in the parent class.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * A MapView subclass that is compatible with scrolling containers
 */
public class ScrollCompatibleMapView extends MapView {

    public ScrollCompatibleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCompatibleMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
