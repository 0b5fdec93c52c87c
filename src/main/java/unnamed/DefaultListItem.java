/*
 * Adapts a ViewAnimation row to the ListItem interface. Expansion and depth are read live from the
 * row. Only a ToggleSetting counts as a non-leaf, and its getPosition reports its child count
 * rather than an index, with leaves reporting 0.
 */
package unnamed;

/**
 * List entry of the recent pages and tags lists: wraps one {@link ViewAnimation} row. A
 * {@link ToggleSetting} is a group header (expanded or collapsed, its child count is the
 * number of rows under it); any other row is a leaf.
 */
public final class DefaultListItem<T extends ViewAnimation> implements ListItem<T>
{
	private final T value;

	public DefaultListItem(T value)
	{
		this.value = value;
	}

	@Override
	public T getValue()
	{
		return this.value;
	}

	@Override
	public boolean isExpanded()
	{
		// Nothing is cached here, so toggling the row's own state changes what the list sees on
		// the next call.
		return this.value.isExpanded();
	}

	@Override
	public boolean isLeaf()
	{
		return !(this.value instanceof ToggleSetting);
	}

	@Override
	public int getDepth()
	{
		return this.value.getDepth();
	}

	@Override
	public int getPosition()
	{
		return this.value instanceof ToggleSetting ? ((ToggleSetting) this.value).getChildCount() : 0;
	}
}
