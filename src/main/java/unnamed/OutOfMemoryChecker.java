/*
 * Holds a one-way flag shared by the rows of a list: no method here clears it, so once it is set
 * every later check reports true.
 */
package unnamed;

/**
 * The out-of-memory flag of the tags list: once an icon could not be made for lack of memory, the
 * rows after it stop loading icons.
 */
public final class OutOfMemoryChecker
{
	private boolean ranOut;

	public boolean ranOutOfMemory()
	{
		return this.ranOut;
	}

	/**
	 * Called after an OutOfMemoryError: puts the checker in the out-of-memory state.
	 */
	public void markOutOfMemory()
	{
		this.ranOut = true;
	}
}
