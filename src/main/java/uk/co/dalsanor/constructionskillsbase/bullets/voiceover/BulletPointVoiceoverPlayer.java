/*
 * Sets up the generic voiceover player for bullet points. Its audio URLs are built by the bullet
 * URL getter and its queue comes from the bullet queue listener. When the volume is reported low,
 * it warns the user with a long toast.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.voiceover;

import android.content.Context;
import android.widget.Toast;

import uk.co.dalsanor.constructionskillsbase.bullets.data.Bullet;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Category;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverPlaybackListener;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverPlayer;

/**
 * Voiceover player implementation for bullet points.
 */

public class BulletPointVoiceoverPlayer extends VoiceoverPlayer<Category,Void,Bullet>{

    public BulletPointVoiceoverPlayer(Context context, VoiceoverPlaybackListener playbackListener) {
        super(playbackListener, new BulletPointVoiceoverUrlGetter(context), context);
        // The listener is assigned after super() returns because it needs this player as its
        // argument.
        this.multipleOnCompletionListener = new BulletPointQueueOnCompletionListener(this);
    }

    @Override
    public void onVolumeLow() {
        // The toast only informs the user and does not change playback.
        Toast.makeText(context, "Turn up volume to hear the voice-over properly", Toast.LENGTH_LONG).show();

    }
}
