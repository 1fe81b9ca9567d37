/*
 * Stand-in for ExoMedia 4: the video controls. They inflate getLayoutResource() into themselves
 * (the app's subclass supplies the layout), which must hold an ImageButton with the id
 * exomedia_controls_play_pause_btn; it toggles the VideoView between playing and paused and shows
 * the play or pause drawable to match.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;

import com.devbrackets.android.exomedia.R;

public abstract class VideoControlsMobile extends RelativeLayout {

    private final ImageButton playPauseButton;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private VideoView videoView;

    public VideoControlsMobile(Context context) {
        this(context, null);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutResource(), this);
        playPauseButton = findViewById(R.id.exomedia_controls_play_pause_btn);
        playPauseButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
    }

    @LayoutRes
    public abstract int getLayoutResource();

    public void setPlayPauseDrawables(Drawable playDrawable, Drawable pauseDrawable) {
        this.playDrawable = playDrawable;
        this.pauseDrawable = pauseDrawable;
        updatePlaybackState(videoView != null && videoView.isPlaying());
    }

    void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    void updatePlaybackState(boolean playing) {
        Drawable drawable = playing ? pauseDrawable : playDrawable;
        if (drawable != null) playPauseButton.setImageDrawable(drawable);
    }
}
