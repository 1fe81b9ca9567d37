/*
 * Stand-in for ExoMedia 4: the video view, inflatable from XML. It renders no video: it shows the
 * preview image and, on top, the controls set with setControls, and plays through the stand-in
 * AudioPlayer, which opens the source and reports prepared, completion and errors (see there).
 * The player is released when the view leaves its window.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;

public class VideoView extends FrameLayout {

    private final AudioPlayer player;
    private final ImageView previewImageView;
    private VideoControlsMobile videoControls;
    private Uri videoUri;
    private OnCompletionListener onCompletionListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewImageView = new ImageView(context);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = new AudioPlayer(context);
        player.setOnPreparedListener(this::updateControls);
        player.setOnCompletionListener(() -> {
            updateControls();
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
    }

    public void setScaleType(ScaleType scaleType) {
        previewImageView.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setPreviewImage(Drawable drawable) {
        previewImageView.setImageDrawable(drawable);
    }

    public void setControls(VideoControlsMobile controls) {
        if (videoControls != null) removeView(videoControls);
        videoControls = controls;
        controls.setVideoView(this);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateControls();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    /**
     * Sets the source and starts preparing it.
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        player.setDataSource(uri);
        player.prepareAsync();
        updateControls();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Plays once prepared.
     */
    public void start() {
        player.start();
        updateControls();
    }

    public void pause() {
        player.pause();
        updateControls();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long milliSeconds) {
        player.seekTo(milliSeconds);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * After playback has ended, goes back to the start, paused; false when it has not ended.
     */
    public boolean restart() {
        boolean restarted = player.restart();
        updateControls();
        return restarted;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
    }

    private void updateControls() {
        if (videoControls != null) videoControls.updatePlaybackState(player.isPlaying());
    }
}
