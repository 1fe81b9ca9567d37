package uk.co.dalsanor.mathete.voiceoverplayer;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Completion callback.
 * <p>
 * Called when playback of an audio track completes in order to move to the next in queue.
 * Note that what code is different to Extra used by VoiceoverUrlGetter
 *
 * @param <Data>  Primary data for URL determination
 * @param <Extra> Additional data
 * @param <What>  Queue item representation (e.g. String, could be Pair/Quartet, etc)
 */
public abstract class PlaybackQueueOnCompletionListener<Data, Extra, What>
        implements OnCompletionListener {

    /*****START declaration of class fields*****/
    public final WeakReference<? extends VoiceoverPlayer<Data, Extra, What>> wr_voiceoverPlayer;
    public List<What> queue;
    /**
     * -1 means before the first item; onCompletion advances before playing, so the first item
     * played is index 0.
     */
    public int queueIndex = -1;
    public Data data;
    public Extra extra;
    /*****END declaration of class fields*****/


    public PlaybackQueueOnCompletionListener(
            VoiceoverPlayer<Data, Extra, What> voiceoverPlayer) {
        super();
        // Held weakly so the queue listener does not keep the player alive; once it is gone,
        // playCurrentItem returns false.
        wr_voiceoverPlayer = new WeakReference<>(voiceoverPlayer);
    }

    /**
     * Override to create the queue upon which the next track should be played.
     */
    public abstract List<What> createQueue();

    /**
     * By default any item is playable when data is set, and the code is ignored; override for
     * per-item checks.
     */
    public boolean isCurrentItemPlayable(final What code, final Data data) {
        if (data != null) {
            return true;
        }
        return false;
    }


    /*****START declaration of interface methods*****/

    @Override
    public void onCompletion() {
        // Advance first, then play: the same call starts the queue from -1 and moves on after each
        // finished track.
        moveToNext();
        playCurrentItem();
    }

    public boolean playCurrentItem() {
        VoiceoverPlayer<Data, Extra, What> player = wr_voiceoverPlayer.get();
        if (player == null) return false;

        // The queue must have been created; initQueue leaves it unchanged while data is null.
        if (queueIndex >= queue.size()) return false;

        What code = getCurrentCode();

        // Items judged unplayable still return true, but nothing is started for them.
        if (isCurrentItemPlayable(code, data)) {
            player.playSingleItemInternal(code, data, extra);
        }

        return true;
    }

    public What getCurrentCode() {
        return queue.get(queueIndex);
    }

    /**
     * Leaves the queue itself in place; the next initQueue replaces it.
     */
    public void reset() {
        setQueueIndex(-1);
        setData(null);
        setExtra(null);
    }

    /*****END declaration of interface methods*****/

    /*****START getters and setters*****/

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(final Extra extra) {
        this.extra = extra;
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public final void setQueueIndex(final int queueIndex) {
        this.queueIndex = queueIndex;
    }

    /*****END getters and setters*****/

    public final void moveToNext() {
        setQueueIndex(getQueueIndex() + 1);
    }

    public void initQueue() {
        if (data != null) {
            this.queue = createQueue();
        }
    }

}
