package uk.co.dalsanor.constructionskillsbase;

/**
 * Callback for listeners on when a page is clicked.
 */

public interface OnPageClickedListener {
}
