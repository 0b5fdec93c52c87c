/*
 * Sorts PageElement objects in ascending zOrder, so lower values come first.
 */
package unnamed;

import java.util.Comparator;

public final class StartOrderComparator implements Comparator 
{

	@Override
	public final int compare(Object lhs, Object rhs) {
		return compareByOrder((PageElement)lhs, (PageElement)rhs);
	}

	private static int compareByOrder(PageElement lhs, PageElement rhs) {
		// A null lhs is always ordered first, even when rhs is also null; after that, a null rhs
		// is ordered last.
		if (lhs == null) {
			return -1;
		}
		else if (rhs == null) {
			return 1;
		}
		else {
			return lhs.zOrder - rhs.zOrder;
		}
	}

}
