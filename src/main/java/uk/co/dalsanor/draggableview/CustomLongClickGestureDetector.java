/*
 * Replaces the platform long press with a custom one: ACTION_DOWN posts the given runnable on the
 * view to run after 200 ms, and ACTION_UP or ACTION_CANCEL removes it, so it fires only while the
 * touch is held; every event still reaches the listener.
 */
package uk.co.dalsanor.draggableview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class is used to implement a custom longclick
 */

public class CustomLongClickGestureDetector extends GestureDetector {
	
	public final View view;
	public Runnable customLongClickCheck;

	public CustomLongClickGestureDetector(final View view,
			Runnable customLongClickCheck, OnGestureListener listener) {
		super(view.getContext(), listener);
		this.view=view;
		this.customLongClickCheck=customLongClickCheck;
		// Turned off so the posted runnable is the only long-press trigger.
		this.setIsLongpressEnabled(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action=event.getActionMasked();
		if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL)
			view.removeCallbacks(customLongClickCheck);
		else if (action==MotionEvent.ACTION_DOWN)
			view.postDelayed(customLongClickCheck, 200);
		return super.onTouchEvent(event);
	}

}
