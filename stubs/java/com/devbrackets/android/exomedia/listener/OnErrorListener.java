/*
 * Stand-in for ExoMedia 4: listener told that the source could not be opened. Returning false
 * (not handled) lets the player go on to completion, as Android's MediaPlayer does.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {

    boolean onError(Exception e);
}
