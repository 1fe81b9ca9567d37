package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import timber.log.Timber;

/**
 * ViewPager whose swiping is limited by canGoLeft/canGoRight. Neither flag blocks paging, and both
 * behave like a plain pager. touchInterceptor always gets a say before ViewPager.
 */
public class ControllableViewPager extends ViewPager
{
	public GestureDetector mWrapAroundDetector;
	public boolean mIsBeingDragged, mJumpEvent, mFreeScrolling = false, disallowIntercept = false;
	public float lastX = 0, startX;
	public boolean canGoLeft = false, canGoRight = false, mRequestJumpToNext = false;
	public View.OnTouchListener touchInterceptor;
	
	public ControllableViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setTouchInterceptor(View.OnTouchListener l)
	{
		touchInterceptor = l;
	}
	
	@Override
    public boolean executeKeyEvent(KeyEvent event) 
	{
        // Left/right arrow keys never change page. Other keys still reach ViewPager.
        int keyCode = event.getKeyCode();
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
        {
        	return false;
        }
        return super.executeKeyEvent(event);
    }
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
 	    // Neither direction is allowed: only the touch interceptor decides, and ViewPager never
 	    // starts a drag.
 	    if(!canGoLeft && !canGoRight)
		{
		    mIsBeingDragged = false; // off certainly
		    boolean result = dispatchInterceptTouchEvent(ev);
		    return result;
		}
 	    else if(canGoLeft && canGoRight)
 	    {
            final int POINTER_COUNT = ev.getPointerCount();
            if(POINTER_COUNT >= 1)
            {
                final int ACTION = MotionEventCompat.getActionMasked(ev);
                switch(ACTION)
                {
                    case MotionEvent.ACTION_MOVE:
                        //assume the user wants to scroll
                        mIsBeingDragged = true;
                        break;
                }
            }
 	        // Exceptions from ViewPager are caught so a bad touch stream cannot crash the view.
 	        try
 	        {
 	        	boolean fragResult = dispatchInterceptTouchEvent(ev);
 	            boolean result = fragResult || super.onInterceptTouchEvent(ev);
 	            return result;
 	        }
 	        catch(Exception e)
 	        { //couldn't tell if the Fragment wants to intercept /don't know if current Fragment exists
 	        	return dispatchInterceptTouchEvent(ev); //fall back to the touch interceptor
 	        }
 	    }
 	    else
 	    {
 	    	// Exactly one direction is allowed.
 	    	boolean allowInterception = true;
        final int POINTER_COUNT = ev.getPointerCount();
        if(POINTER_COUNT >= 1)
        {
            final int ACTION = MotionEventCompat.getActionMasked(ev);
            switch(ACTION)
            {
                case MotionEvent.ACTION_DOWN:
                    // startX marks where the gesture began. Rightward paging is only allowed while
                    // the finger stays at or left of it. startX is set only here.
                    lastX = ev.getX();
                    startX = ev.getX();

                    try
                    { //let the wrap-around detector see the start of the gesture
                        // The wrap detector must see the down event so that its later onScroll
                        // calls have a start.
                        if(mWrapAroundDetector != null)
                            mWrapAroundDetector.onTouchEvent(ev);
                        boolean fragResult = dispatchInterceptTouchEvent(ev);
                        boolean result = fragResult || super.onInterceptTouchEvent(ev);
                        return result;
                    }
                    catch(Exception e)
                    { //couldn't tell if the Fragment wants to intercept /don't know if current Fragment exists
                	    Timber.e(e, e.getMessage());
                    	return dispatchInterceptTouchEvent(ev); //fall back to the touch interceptor
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:// fall through
                    mIsBeingDragged = false;
                	
                    try
                    {
                 	    boolean fragResult = dispatchInterceptTouchEvent(ev);
                 	    boolean result = fragResult || super.onInterceptTouchEvent(ev);
                 	    return result;
                    }
                    catch(Exception e)
                    { //couldn't tell if the Fragment wants to intercept /don't know if current Fragment exists
                     	return dispatchInterceptTouchEvent(ev); //fall back to the touch interceptor
                    }
                case MotionEvent.ACTION_MOVE:
            		// A finger moving right (x rising) reveals the previous page. Movement the
            		// barred way goes only to the interceptor, so ViewPager never begins that
            		// swipe.
            		if(canGoLeft)
            		{
            			//decide where the movement is going
            			if(lastX < ev.getX())
            				mIsBeingDragged = true;
            			else if(canGoRight)
            				allowInterception = false;
            			else
                    		return dispatchInterceptTouchEvent(ev);
            		}
            		else if(canGoRight)
            		{
        				//decide where the movement is going
            			if(lastX > ev.getX() && startX >= ev.getX())
            				mIsBeingDragged = true;
            			else if(canGoLeft)
                    		allowInterception = false;
            			else
                    		return dispatchInterceptTouchEvent(ev);
                    }
                    //store the current x-coordinate
                    lastX = ev.getX();
            		break;
            }
            //store the current x-coordinate
            lastX = ev.getX();
        }
        
        if(allowInterception)
        {
        	try
        	{
        		boolean result = dispatchInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
        		return result;
        	}
        	catch(Exception e)
        	{
        		Timber.e(e, e.getMessage());
        		return dispatchInterceptTouchEvent(ev); //fall back to the touch interceptor
        	}
        }
        // Consumes the event so ViewPager gets no chance to move.
        return true; //consume the event to block the movement
 	    }
    }
    
    /**
     * Returns false when no interceptor is set.
     */
    public boolean dispatchInterceptTouchEvent(MotionEvent ev)
    {
        if(touchInterceptor != null)
        	return touchInterceptor.onTouch(this, ev);
    	return false;
    }

 	@Override
 	public boolean onTouchEvent(MotionEvent ev)
 	{
        // Consuming every touch keeps the page fixed.
        if(!canGoLeft && !canGoRight) { //landed here, then we can't go either way
            return true;
        }
        else if(canGoLeft && canGoRight)
        {
        	try
        	{
        		return super.onTouchEvent(ev);
        	}
        	catch(Exception e)
        	{
        	    Timber.e(e, e.getMessage());
        		return false;
        	}
        }
        else
        {
            boolean lockMovement = false;
            final int POINTER_COUNT = ev.getPointerCount();
            if(POINTER_COUNT >= 1)
            {
                final int ACTION = MotionEventCompat.getActionMasked(ev);

                // ViewPager must see the down event to start tracking. startX is not reset here
                // but in onInterceptTouchEvent.
                if(ACTION == MotionEvent.ACTION_DOWN) //first touch event
                {
                    lastX = ev.getX();
                    try
                    {
                        boolean result = super.onTouchEvent(ev);
                        return result;
                    }
            	    catch(Exception e)
            	    {
            	    	return false;
            	    }
                }

                switch(ACTION)
                {
                    // Locks when moving toward the barred side, or when a leftward swipe drifts
                    // back right of startX. For example, with startX 300, canGoRight only, and x
                    // falling from 330 to 320, it stays locked.
                    case MotionEvent.ACTION_MOVE:
                        //decide where the movement is going - don't need to prevent movement if movement is towards allowed direction
                		if(canGoLeft && (lastX < ev.getX()))
                			lockMovement = false;
                		else if(canGoRight && (lastX > ev.getX()))
                		{
	        				if(startX >= ev.getX())
	        					lockMovement = false;
	        				else
	        					lockMovement = true;
                		}
                		else
                			lockMovement = true;
            		    //store the current x-coordinate
            		    lastX = ev.getX();
                        break;
                    case MotionEvent.ACTION_CANCEL: // fall through
                    case MotionEvent.ACTION_UP:
                		// Release ends a wrap jump and swallows the rest of that gesture.
                		if(mJumpEvent)
                		{
                			mJumpEvent = false;
                			//consume, but do nothing here to prevent movement, etc.
                			return true;
                		}
                		if(mRequestJumpToNext)
                		{
                			//a jump to the next page was requested
                			mRequestJumpToNext = false;
                			// Set from outside; on release it advances one page instead of letting
                			// ViewPager settle.
                			setCurrentItem(getCurrentItem() + 1);
                			//consume, but do nothing here to prevent movement, etc.
                			return true;
                		}
                }
    		    //store the current x-coordinate
    		    lastX = ev.getX();
            }
	        // Returning true without calling ViewPager holds the page still.
	        if(lockMovement) //movement is towards a barred direction
	        {
	            return true;
	        }
        }
        // While a wrap jump runs, events are consumed rather than scrolling the pager.
        if(mJumpEvent) //landed here; if the jump is running, consume (if we haven't already)
        {
            return true;
        }
        else if(mWrapAroundDetector != null)
        {
            // The detector returns true once a jump has been triggered.
            try { //check if the gesture is an attempt to wrap around
                if(mWrapAroundDetector.onTouchEvent(ev))
                    return true;
            }
            catch(Exception e)
            {
        	    Timber.e(e, e.getMessage());
            }
        }
    	try { //fallback
    		return super.onTouchEvent(ev);
    	}
    	catch(Exception e)
    	{
    		Timber.e(e, e.getMessage());
    		return false;
    	}
 	}

	public void setCanGoLeft(boolean can)
	{
		// While mFreeScrolling is set, the limits stay as they are.
		if(!mFreeScrolling)
        {
			this.canGoLeft = can;
        }
	}
	public void setCanGoRight(boolean can)
	{
		if(!mFreeScrolling)
        {
			this.canGoRight = can;
        }
	}
	public void setWrapScrolling(boolean wrapScrolling)
	{
		// Long-press is disabled so that a slow, held drag still produces onScroll calls. Passing
		// false drops the detector and turns wrap-around off.
		if(wrapScrolling && mWrapAroundDetector == null)
        {
			mWrapAroundDetector = new GestureDetector(getContext(), this.new WrapAroundOnGestureListener());
			mWrapAroundDetector.setIsLongpressEnabled(false);
		}
		else if(!wrapScrolling)
			mWrapAroundDetector = null;
	}

	/**
	 * Used to determine the range of movement permitted by a pager fragment
	 *
	 */
	public interface MovementController
	{
		void setCanSwipeLeft(boolean canSwipeLeft);
		void setCanSwipeRight(boolean canSwipeRight);
	}

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // State must be the Bundle from onSaveInstanceState, and its keys must match.
        final Bundle b = (Bundle) state;
        canGoLeft = b.getBoolean("canGoLeft");
        canGoRight = b.getBoolean("canGoRight");
        state = b.getParcelable("super");
        super.onRestoreInstanceState(state);
    }
    @Override
    public Parcelable onSaveInstanceState()
    {
    	final Bundle b = new  Bundle();
    	b.putBoolean("canGoLeft", canGoLeft);
    	b.putBoolean("canGoRight", canGoRight);
    	// ViewPager's own state is nested under "super" so it can be restored unchanged.
    	Parcelable state = super.onSaveInstanceState(); //contains the current, base State - but we need to modify it!
    	b.putParcelable("super", state);
    	return b;
    }
    
    //Stops the pager from accepting key events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key events are never handled here, so they pass on to other handlers.
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	/**
	 * Wraps from the first page to the last and back when a drag goes far enough past either end.
	 */
	public class WrapAroundOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private WrapAroundOnGestureListener() {}

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
	    	// The distance is measured from startX, not e1. For example, at a width of 800 the
	    	// threshold is 200 px.
	    	float diff;
	    	//if a jump is already in progress, we can't do anything
	    	if(mJumpEvent)
	    		return true;
	    	else
	    		diff = e2.getX() - startX;
	    	//if the swipe is long enough past either end, wrap around to the other end
	    	if(diff >= (getWidth() / 4f) && getCurrentItem() == 0)
	    	{
	    		// It stays set until release in onTouchEvent, so moves in between are consumed.
	    		mJumpEvent = true;
	            e2.setAction(MotionEvent.ACTION_CANCEL);
	    		// Requires a non-null adapter. The jump is instant, with no scroll animation.
	    		setCurrentItem(getAdapter().getCount() - 1, false);
	    		return true;
	    	}
	    	else if(diff <= (getWidth() / -4f) && getCurrentItem() == getAdapter().getCount() - 1)
	    	{
	    		mJumpEvent = true;
	            e2.setAction(MotionEvent.ACTION_CANCEL);
	    		setCurrentItem(0, false);
	    		return true;
	    	}
	        // A short drag or a middle page leaves normal scroll handling alone.
	        return super.onScroll(e1, e2, distanceX, distanceY);
	    }
	}
}
