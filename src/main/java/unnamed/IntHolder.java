package unnamed;

/**
 * This class wraps a single integer value.
 */
public final class IntHolder {

    /**
	 * The real integer value
	 */
	private int value = 0;

	/**
	 * Creates a new IntHolder with initial value zero (0)
	 */
	public IntHolder() {}

	/**
	 * Creates a new IntHolder with the given initial value
	 *
	 * @param i
	 *            the initial value
	 */
	private IntHolder(int i) {
		// Holds one mutable int; it starts at 0 unless a value is set here.
		value = i;
	}

	/**
	 * Returns the exact value
	 */
	private int getValue() {
		return value;
	}

	/**
	 * Sets this integer holders value
	 */
	private void setValue(int newvalue) {
		this.value = newvalue;
	}

}
