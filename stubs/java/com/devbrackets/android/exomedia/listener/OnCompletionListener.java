/*
 * Stand-in for ExoMedia 4: listener told that playback has reached the end.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {

    void onCompletion();
}
