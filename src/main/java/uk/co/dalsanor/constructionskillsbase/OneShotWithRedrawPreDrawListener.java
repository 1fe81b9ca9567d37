package uk.co.dalsanor.constructionskillsbase;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a task once, just before the view is next drawn, then removes itself. That frame is
 * skipped and drawn again, so the first frame shown already has what the task set up.
 */
public class OneShotWithRedrawPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final View view;
    public final Runnable runnable;
    public ViewTreeObserver viewTreeObserver;

    public OneShotWithRedrawPreDrawListener(View view, Runnable runnable) {
        this.view = view;
        this.runnable = runnable;
        this.viewTreeObserver = view.getViewTreeObserver();
    }

    public static void add(View view, Runnable runnable) {
        OneShotWithRedrawPreDrawListener listener = new OneShotWithRedrawPreDrawListener(view, runnable);
        listener.viewTreeObserver.addOnPreDrawListener(listener);
    }

    @Override
    public boolean onPreDraw() {
        // The observer taken at add time dies when the view is attached to a window, in which
        // case the view's current observer holds the listener.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        runnable.run();
        // Cancels this draw; a new traversal is scheduled.
        return false;
    }
}
