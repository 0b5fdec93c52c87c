/*
 * Ordered list of notebooks that rejects null when adding and hands out its backing list directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** List of notebooks. */
public final class NotebookList
{
	private ArrayList<Notebook> notebooks = new ArrayList<>();


	public final List<Notebook> getNotebooks() {
		// Returns the internal list itself, so additions made through it bypass the null check in
		// addNotebook.
		return notebooks;
	}

	public final int getCount() {
		return notebooks.size();
	}


	public final void addNotebook(Notebook value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("notebook is null");
		}

		notebooks.add(value);
	}


	public final Notebook getNotebook(int index) {
		// An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
		return notebooks.get(index);
	}
}
