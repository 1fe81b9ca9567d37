package uk.co.dalsanor.mathete.voiceoverplayer;

/**
 * Interface for obtaining URLs for the voiceover player.
 *
 * @param <Data>     Type of data to pass through to URL-getter
 * @param <Extra>    Additional information for constructing a URL
 * @param <What>     Description; could be CharSequence, Pair, Quartet, etc
 */
public interface VoiceoverUrlGetter<Data, Extra, What> {
    /**
     * General (and therefore decoupled) implementation of generating an URL.
     * @param data  An object representation of the data used to generate the URL
     * @param extra Further data; a String, Integer, etc
     * @param what  The item to be played
     */
    public String get(final Data data, final Extra extra, final What what);
}
