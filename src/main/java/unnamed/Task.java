package unnamed;

/**
 * Generic interface for a task.
 */
public interface Task<Result>
{
	/**
	 * Executes the task and returns the result.
	 * @return The result.
	 */
	Result run();
}
