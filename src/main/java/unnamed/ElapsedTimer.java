package unnamed;

import android.os.SystemClock;

public final class ElapsedTimer {
	
	private static float MILLIS_PER_SECOND = 1000;

	/**
	 * The time that the timer was started or the last lap was triggered.
	 */
	private long startTime;

	/**
	 * The time in milliseconds between the timer start (or the last lap) and
	 * the triggering of a new lap.
	 */
	private long lapMillis;

	/**
	 * Triggers a new lap and computes the elapsed time from the
	 * previous lap
	 */
	public final void lap() {
		// uptimeMillis does not advance during deep sleep, so laps exclude sleep time. Before
		// start(), startTime is 0, so the first lap counts from boot.
		long uptimeMillis = SystemClock.uptimeMillis();
		lapMillis = uptimeMillis - startTime;
		startTime = uptimeMillis;
	}

	/**
	 * @return the elapsed time between the last lap and the new lap start
	 */
	public final long getLapMillis() {
		return lapMillis;
	}

	/**
	 * @return getLapMillis converted to seconds.
	 */
	public final float getLapSeconds() {
		// Example: 1500 ms gives 1.5 s.
		return (float)getLapMillis() / 1000.0F;
	}

	/**
	 * Starts the timer
	 */
	public final void start(){
		startTime = SystemClock.uptimeMillis();
	}
}
