/*
 * Keeps a float offset and an elapsed total. addTime() advances both by an explicit delta, while
 * step() advances only the offset, by the frame step times the lap reported by the ElapsedTimer.
 * restart() zeroes both values and sets a new frame step.
 */
package unnamed;

/**
 * Tracks an offset and elapsed time advanced by explicit amounts or by frame steps.
 */
public final class FrameTimer
{
	private float offset = 0;
	private float elapsed = 0;
	private float frameStep = 0;
	private final ElapsedTimer frameLength;

	public FrameTimer(final ElapsedTimer frameLength) {
		if (frameLength == null) {
			throw new IllegalArgumentException("'frameLength' must be non-null reference"); //$NON-NLS-1$
		}
		this.frameLength = frameLength;
	}

	public void restart(final float frameLength) {
		this.offset = 0;
		this.elapsed = 0;
		// The argument is divided by 1000; for example, restart(60) gives a step of 0.06, and a
		// later step() with a lap of 16 adds 0.96 to the offset.
		this.frameStep = frameLength / 1000f;
	}

	public void addTime(final float deltaTime) {
		this.offset += deltaTime;
		this.elapsed += deltaTime;
	}

	public float getOffset() {
		return this.offset;
	}

	public float getElapsed() {
		return this.elapsed;
	}

	public void step() {
		// elapsed is left unchanged here, so after step() calls the offset and the elapsed total
		// drift apart.
		this.offset += this.frameStep * this.frameLength.getLapMillis();
	}

	public float getFrameStep() {
		return this.frameStep;
	}

}
