/*
 * Steps forward and backward one position at a time through a list it holds by reference, starting
 * from an index checked in the constructor. next() and previous() move the index first and then
 * return the item at the new position. Moving past either end throws IllegalStateException, so
 * callers should check hasNext() or hasPrevious() first.
 */
package unnamed;

import java.util.List;

/**
 * <p>
 * Instances of this class is able manage forward/backward navigation through list of items.
 */
public final class ListNavigator<T>
{

	/***** FIELDS *****/

	/** List of navigation items. */
	private List<T> items;
	/** Pointer to currently selected item. */
	private int index = 0;

	/***** CONSTRUCTION *****/

	/***
	 * Creates an instance with initial state.
	 * 
	 * @param listItems
	 *            Items list.
	 * @param index
	 *            Initial item index.
	 */
	public ListNavigator(final List<T> listItems, final int index) {
		Preconditions.notNull(listItems, "'storage' must be non-null reference"); //$NON-NLS-1$

		// For a list of size 3, only indexes 0 to 2 pass. An empty list accepts only 0, and in
		// that case both hasNext() and hasPrevious() return false.
		if (index < 0 || (listItems.isEmpty() && index != 0) || (!listItems.isEmpty() && listItems.size() <= index)) {
			throw new IllegalArgumentException(index + " is invalid index in respect to provided storage of size " + listItems.size()); //$NON-NLS-1$
		}

		this.items = listItems;
		this.index = index;
	}

	/***** INTERFACE *****/

	public boolean hasNext() {
		this.checkInitialized();

		// Read from the current list size on every call, so changes to the shared list change the
		// answer; at index 2 of a 3-item list this is false.
		return (this.index + 1) < this.items.size();
	}

	public boolean hasPrevious() {
		this.checkInitialized();

		return (this.index - 1) >= 0;
	}

	public T next() {
		this.checkInitialized();

		if (!this.hasNext()) {
			throw new IllegalStateException();
		}

		// The index is moved before the read, so next() returns the item after the one current
		// before the call.
		++this.index;
		return this.items.get(this.index);
	}

	public T previous() {
		this.checkInitialized();

		if (!this.hasPrevious()) {
			throw new IllegalStateException();
		}

		--this.index;
		return this.items.get(this.index);
	}

	/***** UTILITY METHODS *****/

	private void checkInitialized() {
		// The message text mentions a notebook id, but the check only tests whether items is null.
		if (this.items == null) {
			throw new IllegalStateException("context notebook id was not provided"); //$NON-NLS-1$
		}
	}

}
