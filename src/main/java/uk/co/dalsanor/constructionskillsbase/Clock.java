package uk.co.dalsanor.constructionskillsbase;

/**
 * Handles setting the time.
 */
public class Clock {
    /**
     * Holds Long.MIN_VALUE until setTime is first called.
     */
    public static long sTimeInMillis = Long.MIN_VALUE;

    /**
     * Sets the time of the clock.
     *
     * @param timeInMillis the new time as a {@code long}
     */
    public static void setTime(long timeInMillis) {
        sTimeInMillis = timeInMillis;
    }
}
