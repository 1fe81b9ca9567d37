package uk.co.dalsanor.imagitechlibrary;

/**
 * Receives horizontal swipes detected on a view.
 */
public interface OnSwipeTouchListener {
    void onSwipeLeft();

    void onSwipeRight();
}
