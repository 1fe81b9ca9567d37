/*
 * Wall-clock stopwatch that adds up time across several start and stop runs. mElapsedTime holds
 * finished runs. While it is running, the current run is added when the time is read.
 */
package uk.co.dalsanor.imagitechlibrary;

public class Stopwatch {
    public long mStartTime;
    public long mElapsedTime;
    public boolean mRunning;

    public void start() {
        // Calling start while already running is ignored, so the current run's start time is kept.
        if (!isRunning()) {
            this.mStartTime = getNow();
            setRunning(true);
        }
    }

    public void stop() {
        if (isRunning()) {
            final long stopwatchTime = getNow() - this.mStartTime;
            this.mElapsedTime += stopwatchTime;
        }
        // Example: run for 2000 ms, stop, start again, and 500 ms later getElapsedTimeMilli
        // returns 2500.
        setRunning(false);
    }

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public void setElapsedTimeMilli(long milliseconds) {
        this.mElapsedTime = milliseconds;
    }

    public long getElapsedTimeMilli() {
        long runTime = 0;
        if (this.mRunning) {
            runTime = getNow() - this.mStartTime;
        }
        return mElapsedTime + runTime;
    }

    public long stopAndGetElapsedTime() {
        this.stop();
        return this.mElapsedTime;
    }


    /**
     * Is stopwatch currently running
     */
    public boolean isRunning() {
        return this.mRunning;
    }
    public void setRunning(boolean isRunning) {
        this.mRunning = isRunning;
    }
}
