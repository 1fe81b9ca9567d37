package uk.co.dalsanor.imagitechlibrary;

public class Countdown extends Stopwatch
{
	public long mCountdownStart;

	public Countdown(long countdownStartMs) { this.setCountdownStart(countdownStartMs); }

	/**
	 * Sets the time, in milliseconds, from which the Countdown counts down
	 * @param countDownMs - the time to begin counting down from
	 */
	public void setCountdownStart(long countDownMs) {
		this.mCountdownStart = countDownMs;
	}

	public long getTimeRemaining() {
		// Goes negative once elapsed time exceeds mCountdownStart. Nothing clamps it at zero.
		return mCountdownStart - getElapsedTimeMilli();
	}
}
