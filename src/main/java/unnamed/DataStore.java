/*
 * Keeps every row of a tree list and works out the visible subset from each row's depth, leaf and
 * expanded flags. Each list of rows has a parallel list of values. setItems replaces the rows and
 * rebuilds; when a row's expanded flag changes, the caller must call rebuildVisibleItems itself.
 */
package unnamed;

import java.util.ArrayList;

/**
 * List model of the tree-like lists: holds all rows and the visible ones, those with no collapsed
 * row above them at a lower depth.
 */
public final class DataStore<T>
{
	private final ArrayList<ListItem<T>> allItems = new ArrayList<ListItem<T>>();
	private final ArrayList<ListItem<T>> visibleItems = new ArrayList<ListItem<T>>();
	private final ArrayList<T> allValues = new ArrayList<T>();
	private final ArrayList<T> visibleValues = new ArrayList<T>();

	public void setItems(ArrayList<ListItem<T>> items)
	{
		allItems.clear();
		allItems.addAll(items);
		allValues.clear();
		for (ListItem<T> item : allItems)
		{
			allValues.add(item.getValue());
		}
		rebuildVisibleItems();
	}

	public ArrayList<T> getAllItems()
	{
		// The internal lists are returned, not copies, and they change on the next setItems or
		// rebuild.
		return allValues;
	}

	public ArrayList<T> getVisibleItems()
	{
		return visibleValues;
	}

	/** The visible row at the position. */
	public ListItem<T> getItem(int position)
	{
		return visibleItems.get(position);
	}

	public int getCount()
	{
		return visibleItems.size();
	}

	/** Rows below a collapsed row that is not a leaf stay hidden while deeper than it. */
	public void rebuildVisibleItems()
	{
		visibleItems.clear();
		visibleValues.clear();
		int hiddenBelow = Integer.MAX_VALUE;
		for (ListItem<T> item : allItems)
		{
			// For example, with depths A 0 (collapsed), B 1, C 2, D 0: after A, hiddenBelow is 0,
			// so B and C are skipped, and D, which is not deeper, is shown and resets it.
			if (item.getDepth() > hiddenBelow) continue;
			hiddenBelow = Integer.MAX_VALUE;
			visibleItems.add(item);
			visibleValues.add(item.getValue());
			if (!item.isLeaf() && !item.isExpanded()) hiddenBelow = item.getDepth();
		}
	}

	/** Angle of an expander arrow: pointing down when expanded. */
	public static float getArrowAngle(boolean expanded)
	{
		return expanded ? 90.0f : 0.0f;
	}
}
