package uk.co.dalsanor.constructionskillsbase.menu;

/**
 * Allows external access to the relative video URL
 */
public interface IVideoMenuItem<E extends Enum<?>> {

    /**
     * Returns this item's video location as a relative URL, not an absolute one.
     */
    String getVideoRelativeUrl();
}
