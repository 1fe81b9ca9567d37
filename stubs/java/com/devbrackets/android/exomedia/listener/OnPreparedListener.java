/*
 * Stand-in for ExoMedia 4: listener told that the player has opened its source and is ready to play.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    void onPrepared();
}
