/*
 * Counts an item's subtree in a depth-ordered flat list, meaning the run of deeper rows right
 * after it. For example, depths 0,1,2,1,0 from index 0 give 3.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Tree helper of the flattened item lists.
 */
public final class TreeItems
{
	/** The number of rows right after the index that lie deeper than it. */
	public static int countDescendants(ArrayList<FeedItem> items, int index)
	{
		int depth = items.get(index).getDepth();
		int count = 0;
		for (int i = index + 1; i < items.size() && items.get(i).getDepth() > depth; i++)
		{
			count++;
		}
		return count;
	}
}
