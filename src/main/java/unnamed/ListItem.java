package unnamed;

/**
 * Custom ListView item entry interface.
 */
public interface ListItem<T>
{
	/**
	 * Entry of a tree-like list, with depth and position inside the flattened list.
	 */
	public boolean isExpanded();

	public T getValue();

	public boolean isLeaf();

	public int getDepth();

	public int getPosition();
}
