package uk.co.dalsanor.mathete.voiceoverplayer;

/**
 * Listener notified when voiceover playback starts and when it is reset.
 *
 * @param <What> Representation of the item being played
 */
public interface VoiceoverPlaybackListener<What> {
    /**
     * A voiceover audio track has started.
     *
     * @param what the item being played
     */
    public void onVoiceoverPlayStart(What what);

    /**
     * Once a track has completed, this hook is where you can reset views, re-enable (seem-to-be)
     * disabled views, etc.
     */
    public void onVoiceoverPlayReset();
}
