/*
 * Streams voiceover audio through an ExoMedia AudioPlayer, building each track URL from Data,
 * Extra and What through the VoiceoverUrlGetter. Playback follows the activity lifecycle:
 * onActivityStart creates the player and its listeners, the play methods return early while no
 * player exists, and onActivityStop releases the player and drops the playback listener.
 * Single-item playback resets the player on completion and tells the listener, while multi-item
 * playback hands each completion to a queue listener that advances its index and plays the next
 * entry. Audio starts only when asynchronous preparation reports back, and a one-time low-volume
 * check runs on the first play attempt.
 */
package uk.co.dalsanor.mathete.voiceoverplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.lang.ref.WeakReference;

import timber.log.Timber;

import uk.co.dalsanor.mathete.media.R;
import uk.co.dalsanor.imagitechlibrary.ConnectivityUtils;

/**
 * The player that handles streaming and playing voiceover audio.
 * Use: To prepare the player that is suitable for your relevant classes, extend this, and then
 * instantiate and use accordingly.
 *
 * @param <Data>     Type of data to pass through to URL-getter
 * @param <Extra>    Additional information for constructing a URL
 * @param <What>     A representation of what leading to the necessary part of the URL construction,
 *                   could be something custom or simple (CharSequence, Pair, Quartet)
 */
public abstract class VoiceoverPlayer<Data, Extra, What> {

    /*****START declaration of class fields*****/
    public final Context context;
    /**
     * Set after the first volume check, so onVolumeLow fires at most once per player instance,
     * whether or not the volume was low then.
     */
    public boolean mConsumedVolLow = false;
    public AudioPlayer audioPlayer;
    public VoiceoverPlaybackListener<What> playbackListener;
    /**
     * playMultipleItems uses this directly, and onActivityStart copies its current value into the
     * internal multiple listener.
     */
    public PlaybackQueueOnCompletionListener<Data, Extra, What> multipleOnCompletionListener;
    public VoiceoverUrlGetter<Data, Extra, What> urlGetter;
    /**
     * Both internal listeners are rebuilt in each onActivityStart and hold the player and
     * listeners only through weak references.
     */
    public InternalSingleOnCompletionListener internalSingleOnCompletionListener;
    public InternalMultipleOnCompletionListener internalMultipleOnCompletionListener;
    /*****END declaration of class fields*****/

    /**
     * Constructor.
     */
    public VoiceoverPlayer(
            VoiceoverPlaybackListener<What> callbacks,
            VoiceoverUrlGetter<Data, Extra, What> urlGetter,
            final Context context
    ) {
        super();
        this.playbackListener = callbacks;
        this.urlGetter = urlGetter;
        this.context = context;
        // Registers a process-wide ExoMedia HTTP factory with 3000 ms connect and read timeouts
        // and cross-protocol redirects off; as a static setting, each new VoiceoverPlayer replaces
        // the previous provider.
        ExoMedia.setHttpDataSourceFactoryProvider(new ExoMedia.HttpDataSourceFactoryProvider() {
            @Override
            public HttpDataSource.BaseFactory provide(String userAgent, TransferListener<? super DataSource> listener) {
                return new DefaultHttpDataSourceFactory(
                        userAgent, listener, 3000, 3000, false
                );
            }
        });
    }

    /**
     * Handler for when the volume is low while playing audio; implemented by sub-classes.
     */
    public abstract void onVolumeLow();

    public void onActivityStart() {
        // A new player is made on every start, so the listeners below are rebuilt here to point at
        // this instance.
        audioPlayer = new AudioPlayer(context);

        internalSingleOnCompletionListener = new InternalSingleOnCompletionListener(playbackListener, audioPlayer);

        audioPlayer.setOnCompletionListener(internalSingleOnCompletionListener);
        // On a playback error the listener is asked to reset its views, and false is returned,
        // meaning the error is not marked as handled.
        audioPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                Timber.e(e, "Cannot playback voiceover");
                if (playbackListener != null)
                    playbackListener.onVoiceoverPlayReset();
                return false;
            }
        });
        // prepareAsync in playSingleItemInternal leads here, so playback begins only once
        // preparation completes.
        audioPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (audioPlayer != null)
                    audioPlayer.start();
            }
        });

        // Captures multipleOnCompletionListener as it is at this moment, so a later assignment
        // does not reach this listener until the next start.
        internalMultipleOnCompletionListener = new InternalMultipleOnCompletionListener(multipleOnCompletionListener, playbackListener, audioPlayer);
    }

    public void pause() {
        if (audioPlayer != null)
            audioPlayer.pause();
    }

    public void play() {
        if (audioPlayer != null)
            audioPlayer.start();
    }

    public boolean isPlaying() {
        return (audioPlayer != null) && audioPlayer.isPlaying();
    }

    /**
     * An IllegalStateException from the player is logged rather than thrown, so the pause callback
     * still finishes.
     */
    public void onActivityPause() {
        try {
            if ((audioPlayer != null) && audioPlayer.isPlaying())
                pause();
        } catch (IllegalStateException e) {
            Timber.w(e, "Problem pausing voiceover");
        }
    }

    /**
     * Afterwards every play method returns early until onActivityStart runs again;
     * playbackListener is set only by the constructor, so it stays null from here on.
     */
    public void onActivityStop() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        playbackListener = null;
    }

    /**
     * Does nothing when no player exists; otherwise it stops the current audio, lets the listener
     * reset its views, rewinds the queue listener and detaches the completion listener.
     */
    public void onReset() {
        if (audioPlayer != null) {
            try {
                audioPlayer.reset();
            } catch (IllegalStateException e) {
                Timber.w(e, "Couldn't reset audio player");
            }
            if (playbackListener != null)
                playbackListener.onVoiceoverPlayReset();

            if (multipleOnCompletionListener != null)
                multipleOnCompletionListener.reset();

            // playSingleItemOnly and playMultipleItems reattach their own completion listener
            // after calling onReset.
            audioPlayer.setOnCompletionListener(null);
        }
    }

    /**
     * Notifies the user that there's no internet connection.
     */
    public void onErrorNotConnected() {
        Toast.makeText(context, R.string.voice_over_error_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * Internal version - will not add listener.
     *
     * @param what Description
     * @param data A model or bean specific to the domain of the sub-class
     * @param extra Further data
     */
    public void playSingleItemInternal(final What what, final Data data, final Extra extra) {
        // Without a player nothing happens; without a connection the user gets a toast and nothing
        // plays.
        if (audioPlayer == null) return;
        if (!ConnectivityUtils.isConnected(context)) {
            onErrorNotConnected();
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Fire only once per player
        if (!mConsumedVolLow) {
            // This is the music-stream volume as a share of its maximum; for example, 4 of 15
            // gives about 0.27, which is below 0.33, so onVolumeLow runs.
            if (actualVolume / maxVolume < 0.33) {
                onVolumeLow();
            }

            mConsumedVolLow = true;
        }

        // The listener hears of the start before the URL is built and the player is prepared, so
        // it is told even if preparation later fails.
        if (playbackListener != null)
            playbackListener.onVoiceoverPlayStart(what);

        String url = urlGetter.get(data, extra, what);

        Timber.d("Voice-over URL: %s", url);
        try {
            // Reset clears the previous source so a new one can be set; an exception from any of
            // these three steps is logged, and that track simply does not play.
            audioPlayer.reset();
            audioPlayer.setDataSource(Uri.parse(url));
            audioPlayer.prepareAsync();
        } catch (Exception e) {
            Timber.e(e, "Problem resetting and playing voiceover");
        }
    }

    /**
     * Actual method for playing a single item via single-media player.
     *
     * @param what Description
     * @param data A model or bean specific to the domain of the sub-class
     * @param extra Further data (an int perhaps)
     */
    public void playSingleItemOnly(final What what, final Data data, final Extra extra) {
        if (audioPlayer == null) return;

        // onReset leaves no completion listener attached, so the single-item one is attached again
        // before playing.
        onReset();
        audioPlayer.setOnCompletionListener(internalSingleOnCompletionListener);

        playSingleItemInternal(what, data, extra);
    }

    public void playMultipleItems(final Data data, final Extra extra) {
        if (audioPlayer == null) return;
        onReset();

        multipleOnCompletionListener.reset();
        multipleOnCompletionListener.setExtra(extra);
        multipleOnCompletionListener.setData(data);

        // initQueue builds the queue only when data is non-null.
        multipleOnCompletionListener.initQueue();

        audioPlayer.setOnCompletionListener(internalMultipleOnCompletionListener);

        // After reset the index is -1, so this call moves it to 0 and plays queue item 0; later
        // items follow each track's completion through the internal multiple listener.
        multipleOnCompletionListener.onCompletion();
    }

    /*****START enclosed classes*****/

    public static class InternalSingleOnCompletionListener implements OnCompletionListener {

        public final WeakReference<AudioPlayer> wr_audioPlayer;
        public final WeakReference<VoiceoverPlaybackListener> wr_playbackListener;

        public InternalSingleOnCompletionListener(
                VoiceoverPlaybackListener playbackListener, AudioPlayer audioPlayer) {
            wr_playbackListener = new WeakReference<>(playbackListener);
            wr_audioPlayer = new WeakReference<>(audioPlayer);
        }

        @Override
        public void onCompletion() {
            // If the player has already been collected, there is nothing to reset or report.
            AudioPlayer audioPlayer = wr_audioPlayer.get();
            if (audioPlayer == null) return;

            // The finished player is reset so the next setDataSource starts from a clean state;
            // then the listener can restore its views.
            audioPlayer.reset();

            VoiceoverPlaybackListener playbackListener = wr_playbackListener.get();
            if (playbackListener != null)
                playbackListener.onVoiceoverPlayReset();
        }
    }

    public static class InternalMultipleOnCompletionListener implements OnCompletionListener {

        public final WeakReference<PlaybackQueueOnCompletionListener> wr_externalOnCompletionListener;
        public final WeakReference<VoiceoverPlaybackListener> wr_playbackListener;
        public final WeakReference<AudioPlayer> wr_audioPlayer;

        public InternalMultipleOnCompletionListener(
                PlaybackQueueOnCompletionListener externalOnCompletionListener,
                VoiceoverPlaybackListener playbackListener,
                AudioPlayer audioPlayer
        ) {
            wr_externalOnCompletionListener = new WeakReference<>(externalOnCompletionListener);
            wr_playbackListener = new WeakReference<>(playbackListener);
            wr_audioPlayer = new WeakReference<>(audioPlayer);
        }

        @Override
        public void onCompletion() {
            AudioPlayer audioPlayer = wr_audioPlayer.get();
            if (audioPlayer == null) return;

            audioPlayer.reset();

            VoiceoverPlaybackListener playbackListener = wr_playbackListener.get();
            if (playbackListener != null)
                playbackListener.onVoiceoverPlayReset();

            // The queue listener runs last, after the reset, so playCurrentItem starts the next
            // track on an idle player; once the index passes the end, it returns false and
            // playback stops.
            PlaybackQueueOnCompletionListener externalOnCompletionListener = wr_externalOnCompletionListener.get();
            if (externalOnCompletionListener == null) return;

            externalOnCompletionListener.onCompletion();
        }
    }

    /*****END enclosed classes*****/
}
