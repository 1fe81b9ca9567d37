/*
 * Lets a page report and set whether left and right swipes are allowed.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

public interface Swipable {
    boolean canSwipeLeft();

    void setCanSwipeLeft(boolean canSwipeLeft);

    boolean canSwipeRight();

    void setCanSwipeRight(boolean canSwipeRight);
}
