/*
 * Callback that receives the enum video item chosen for playback.
 */
package uk.co.dalsanor.constructionskillsbase.menu;

public interface OnVideoPlayerListener {
    <T extends Enum<? extends IVideoMenuItem>> void onPlayVideo(T videoItem);
}
