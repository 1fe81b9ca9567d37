/*
 * Stand-in for ExoMedia 4: the audio player, a plain stand-in that decodes and plays nothing. It
 * opens the source it is given on a background thread (http(s) through the HTTP data source
 * factory set with ExoMedia.setHttpDataSourceFactoryProvider, app assets as
 * file:///android_asset/..., anything else through the ContentResolver), then reports prepared,
 * or an error when the source cannot be opened, on the main thread. Playback is a clock: it runs
 * for the duration the platform reads from the media's metadata (MediaMetadataRetriever; 0 when
 * it is not known) and then reports completion on the main thread.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AudioPlayer {

    private static final String USER_AGENT = "ExoMedia";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable endOfPlayback = this::onPlaybackEnded;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private Uri uri;
    /**
     * Goes up on every reset, so the answer of a preparation started before it is dropped.
     */
    private int generation;
    private boolean released;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean playing;
    private boolean ended;
    private long durationMillis;
    /**
     * The position when playback last started, or the current position while not playing.
     */
    private long positionMillis;
    private long playStartedAt;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(Uri uri) {
        reset();
        this.uri = uri;
    }

    public void prepareAsync() {
        if (released || uri == null) return;
        final int preparation = generation;
        final Uri source = uri;
        new Thread(() -> {
            try {
                long duration = open(source);
                mainHandler.post(() -> onPrepared(preparation, duration));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> onError(preparation, e));
            }
        }, "AudioPlayer stand-in").start();
    }

    /**
     * Plays once prepared. After the end it plays again from the start, as MediaPlayer does.
     */
    public void start() {
        if (released) return;
        playWhenReady = true;
        if (ended) {
            ended = false;
            positionMillis = 0;
        }
        if (prepared && !playing) play();
    }

    public void pause() {
        playWhenReady = false;
        if (playing) {
            positionMillis = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(endOfPlayback);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        if (!playing) return positionMillis;
        return Math.min(positionMillis + SystemClock.uptimeMillis() - playStartedAt, durationMillis);
    }

    public long getDuration() {
        return durationMillis;
    }

    /**
     * Before the source is prepared the position is kept as asked and limited to the duration once
     * it is known.
     */
    public void seekTo(long milliSeconds) {
        boolean wasPlaying = playing;
        if (playing) {
            playing = false;
            mainHandler.removeCallbacks(endOfPlayback);
        }
        ended = false;
        positionMillis = Math.max(0, prepared ? Math.min(milliSeconds, durationMillis) : milliSeconds);
        if (wasPlaying) play();
    }

    /**
     * Goes back to the start, paused, after playback has ended; false when it has not ended.
     */
    public boolean restart() {
        if (!ended) return false;
        ended = false;
        positionMillis = 0;
        playWhenReady = false;
        return true;
    }

    /**
     * Stops and forgets the source; the listeners are kept.
     */
    public void reset() {
        generation++;
        mainHandler.removeCallbacks(endOfPlayback);
        uri = null;
        prepared = false;
        playWhenReady = false;
        playing = false;
        ended = false;
        durationMillis = 0;
        positionMillis = 0;
    }

    public void release() {
        reset();
        released = true;
    }

    private void play() {
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        mainHandler.postDelayed(endOfPlayback, durationMillis - positionMillis);
    }

    private void onPrepared(int preparation, long duration) {
        if (preparation != generation) return;
        prepared = true;
        durationMillis = duration;
        positionMillis = Math.min(positionMillis, duration);
        if (playWhenReady) play();
        if (onPreparedListener != null) onPreparedListener.onPrepared();
    }

    /**
     * As with Android's MediaPlayer, an error the listener does not handle ends playback with
     * completion, so that a queue driven by completion moves on.
     */
    private void onError(int preparation, Exception e) {
        if (preparation != generation) return;
        boolean handled = onErrorListener != null && onErrorListener.onError(e);
        if (!handled && preparation == generation && onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }

    private void onPlaybackEnded() {
        positionMillis = durationMillis;
        playing = false;
        ended = true;
        if (onCompletionListener != null) onCompletionListener.onCompletion();
    }

    /**
     * Opens and closes the source (off the main thread), then reads its duration.
     */
    private long open(Uri uri) throws IOException {
        DataSource dataSource;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            ExoMedia.HttpDataSourceFactoryProvider provider = ExoMedia.httpDataSourceFactoryProvider;
            HttpDataSource.BaseFactory factory = provider != null
                    ? provider.provide(USER_AGENT, null)
                    : new DefaultHttpDataSourceFactory(USER_AGENT, null, 8000, 8000, false);
            dataSource = factory.createDataSource();
        } else {
            dataSource = new LocalDataSource(context);
        }
        try {
            dataSource.open(uri);
        } finally {
            dataSource.close();
        }
        return readDuration(uri);
    }

    /**
     * The duration (ms) the platform reads from the container's metadata, or 0 when it is not
     * known. Nothing is decoded here.
     */
    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // Nothing is held open after a failed read.
            }
        }
    }

    /**
     * Opens app assets (file:///android_asset/...) and whatever the ContentResolver opens.
     */
    private static class LocalDataSource implements DataSource {

        private final Context context;
        private InputStream stream;

        LocalDataSource(Context context) {
            this.context = context;
        }

        @Override
        public long open(Uri uri) throws IOException {
            List<String> segments = uri.getPathSegments();
            if ("file".equals(uri.getScheme()) && !segments.isEmpty() && "android_asset".equals(segments.get(0))) {
                stream = context.getAssets().open(uri.getPath().substring("/android_asset/".length()));
            } else {
                stream = context.getContentResolver().openInputStream(uri);
            }
            return -1;
        }

        @Override
        public void close() throws IOException {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        }
    }
}
