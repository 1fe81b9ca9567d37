/*
 * A ViewPager whose swiping can be limited to the left, to the right, to both ways or to neither,
 * using the canGoLeft and canGoRight flags. onInterceptTouchEvent decides from the direction of
 * each ACTION_MOVE whether the pager takes the gesture from its children. onTouchEvent swallows
 * every event when both ways are barred, and it can jump one page ahead on release when
 * mRequestJumpToNext is set. lastX and startX are shared by both methods across a gesture. Arrow
 * and other key input is refused, and the two flags survive instance-state save and restore.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

public class ControllableViewPager2 extends ViewPager
{
	/**
	 * Set true once a move is taken as a pager drag, and cleared on ACTION_UP/ACTION_CANCEL or
	 * when both directions are barred.
	 */
	public boolean mIsBeingDragged;
	/**
	 * lastX is the x of the previous event and gives the direction of each move; startX is the x
	 * of the gesture's ACTION_DOWN and is set only in onInterceptTouchEvent.
	 */
	public float lastX = 0, startX;

	public OnPreventMovement mOnPreventCallback;

	/**
	 * One-shot request: the next ACTION_UP or ACTION_CANCEL in one-direction mode advances exactly
	 * one page and clears it.
	 */
	public boolean canGoLeft = false, canGoRight = false, mRequestJumpToNext = false;

	public ControllableViewPager2(Context context)
	{
	    super(context);

        // Keeps one page on each side of the current one built.
        setOffscreenPageLimit(1);

        // Only this constructor installs the listener and the page limit; the AttributeSet
        // constructor leaves the ViewPager defaults.
        setOnKeyListener(new OnKeyListener()
        {
             @Override
             public boolean onKey(View v, int keyCode, KeyEvent event)
             {
                 return false;
             }
        });
	}
	public ControllableViewPager2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
    public boolean executeKeyEvent(KeyEvent event) 
	{
        int keyCode = event.getKeyCode();
        // D-pad left/right would page past a barred side, so they are reported as unhandled; other
        // keys go to ViewPager.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
        {
        	return false;
        }
        return super.executeKeyEvent(event);
    }
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
 	    // With both ways barred, the pager never takes the gesture, so children receive all
 	    // events.
 	    if(!canGoLeft && !canGoRight)
		{
		    mIsBeingDragged = false; // off certainly
		    return false;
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
	    	// Normal ViewPager interception; only mIsBeingDragged is tracked on top of it.
	    	return super.onInterceptTouchEvent(ev);
 	    }
 	    else
 	    {
 	    	boolean allowInterception = true;
	        final int POINTER_COUNT = ev.getPointerCount();
	        if(POINTER_COUNT >= 1)
	        {
	            final int ACTION = MotionEventCompat.getActionMasked(ev);

                switch(ACTION)
	            {
                    case MotionEvent.ACTION_MOVE:
                        // Example with canGoRight only: DOWN at x=300 sets startX=lastX=300. A
                        // MOVE to 250 passes (300>250 and 300>=250), so ViewPager may intercept. A
                        // later MOVE to 320 fails the test and returns false, leaving it to the
                        // child.
                        if(canGoLeft)
                        {
                            //decide where the movement is going
                            if(lastX < ev.getX())
                                mIsBeingDragged = true;
                            else if(canGoRight)
                                allowInterception = false;
                            else
                                return false;
                        }
                        else if(canGoRight)
                        {
                            //decide where the movement is going
                            if(lastX > ev.getX() && startX >= ev.getX())
                                mIsBeingDragged = true;
                            else if(canGoLeft)
                                allowInterception = false;
                            else
                                return false;
                        }
                        //store the current x-coordinate
                        lastX = ev.getX();
                        break;
                    // startX must be recorded here because the canGoRight check compares every
                    // later move against it.
                    case MotionEvent.ACTION_DOWN:
                        lastX = ev.getX();
                        startX = ev.getX();

                        return super.onInterceptTouchEvent(ev);
                    case MotionEvent.ACTION_UP: // fall through
                    case MotionEvent.ACTION_CANCEL:
                        mIsBeingDragged = false;
                        return super.onInterceptTouchEvent(ev);
                    // Pointer and other actions only refresh lastX, so the next move's direction
                    // is measured from here.
                    default:
                        lastX = ev.getX();
                        break;
                }
	            //store the current x-coordinate
	            lastX = ev.getX();
	        }
        
	        if(allowInterception)
	        	return super.onInterceptTouchEvent(ev);
	        else
	        {
	            if(mOnPreventCallback != null)
	            	mOnPreventCallback.onPreventMovement();
	            return true;
	        }
 	    }
    }
    
 	@Override
 	public boolean onTouchEvent(MotionEvent ev)
 	{
        // Consuming every event keeps ViewPager from ever scrolling when neither direction is
        // allowed.
        if(!canGoLeft && !canGoRight) //landed here, then we can't go either way
            return true;
        else if(canGoLeft && canGoRight)
        	return super.onTouchEvent(ev);
        else
        {
            // In one-direction mode this method filters nothing by direction; only the
            // interception test above does that.
            final int ACTION = MotionEventCompat.getActionMasked(ev);
            switch(ACTION)
            {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    return super.onTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
    		        //store the current x-coordinate
    		        lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_CANCEL: // fall through
                case MotionEvent.ACTION_UP:
                    if(mRequestJumpToNext)
                    { //a jump to the next page was requested
                        mRequestJumpToNext = false;
                        // Moves forward one page with ViewPager's default animation, then consumes
                        // the release so it does not also settle a drag.
                        setCurrentItem(getCurrentItem() + 1);
                        return true; //consume, but do nothing here to prevent movement, etc.
                    }
                    break;
            }
    		//store the current x-coordinate
    		lastX = ev.getX();
        	// An IllegalArgumentException from ViewPager is printed and reported as an unhandled
        	// event instead of propagating.
        	try
        	{
        		return super.onTouchEvent(ev);
        	}
        	catch(IllegalArgumentException e)
        	{
        		e.printStackTrace();
        		return false;
        	}
        }
 	}
 	
	/**
	 * Both setters only store the flag, so the new limit applies from the next touch event.
	 */
	public void setCanGoLeft(boolean can)
	{
		this.canGoLeft = can;
	}
	public void setCanGoRight(boolean can)
	{
		this.canGoRight = can;
	}
    
    public OnPreventMovement getOnPreventCallback()
    {
        return mOnPreventCallback;
    }
    public void setOnPreventCallback(OnPreventMovement callback)
    {
        mOnPreventCallback = callback;
    }
    
    /**
     * Callback for when the pager blocks a move; its boolean result is not read by the caller.
     */
    public interface OnPreventMovement
    {
        boolean onPreventMovement();
    }
    
    /**
	 * Used to determine the range of movement permitted by a pager fragment
	 *
	 */
	public interface MovementController
	{

	}

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The state must be the Bundle built by onSaveInstanceState, otherwise this cast throws
        // ClassCastException.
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
    	// ViewPager's own state is nested under "super" so restore can unwrap it before passing it
    	// on.
    	Parcelable state = super.onSaveInstanceState(); //contains the current, base State - but we need to modify it!
    	b.putParcelable("super", state);
    	return b;
    }
    
    //Stops the pager from accepting key events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		return false;
	}
}
