/*
 * Tracks a set of list elements that wait for one animation to finish. clear() empties the set and
 * marks the group as running, and add() collects elements. When the animation completes,
 * onFinished() marks the group done, calls show() on every collected element and then passes the
 * completion on to an optional chained listener.
 */
package unnamed;

import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;
import com.gallevia.mobilenoter.ui.lib.listview.item.CompletionListener;

import java.util.ArrayList;

final class AnimatedElementGroup
	implements CompletionListener
{
	/** Initial capacity of the element list. */
	private final static int INITIAL_CAPACITY = 11;

	private final ArrayList<AnimatedListViewElement> elements = new ArrayList<AnimatedListViewElement>(INITIAL_CAPACITY);
	/**
	 * Starts as true, so a group that was never cleared reports itself finished; only clear() sets
	 * it to false.
	 */
	private boolean finished = true;
	private CompletionListener listener = null;

	final void clear() {
		this.elements.clear();
		// Elements from an earlier run are dropped here, so onFinished() only shows the elements
		// added after this call.
		this.finished = false;
	}

	final void add(final AnimatedListViewElement element) {
		if (element != null) {
			// Null elements are ignored, so the loop in onFinished() never meets a null entry.
			this.elements.add(element);
		}
	}

	final void setListener(final CompletionListener listener) {
		this.listener = listener;
	}

	final boolean isFinished() {
		return this.finished;
	}

	@Override
	public void onFinished() {
		// The flag is set before the elements are shown and before the chained listener runs, so
		// isFinished() already returns true inside those calls.
		this.finished = true;

		// Show every element of the group again
		for (int i = 0, imax = this.elements.size(); i < imax; ++i) {
			this.elements.get(i).show();
		}
		// Notify the chained listener if one is attached
		if (this.listener != null) {
			this.listener.onFinished();
		}
	}

}
