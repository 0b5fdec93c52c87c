package unnamed;

/**
 * Interface for handling events related to interaction with Pen or 
 * Ink data.
 */
public interface PenEventListener
{
	/**
	 * Called when the pen first touches the screen.
	 * @param x The x coordinate of touch contact.
	 * @param y The y coordinate of touch contact.
	 */
	public void onPenDown(float x, float y);
	
	/**
	 * Called when the pen moves over the screen.
	 * @param x The x coordinate of the pen.
	 * @param y The y coordinate of the pen.
	 */
	public void onPenMove(float x, float y);
	
	/**
	 * Called when the pen has finished interacting with the screen.
	 */
	public void onPenUp();
}
