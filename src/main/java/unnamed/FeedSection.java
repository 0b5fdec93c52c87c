/*
 * An ordered, mutable list of FeedEntry pages that rejects null entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FeedSection extends FeedItem {

	public FeedSection() {}

	private FeedSection(final String externalUid) {
		setExternalUid(externalUid);
	}

	/**
	 * Returns the live list, so changes made through it also bypass the null check in addPage.
	 */
	public final List<FeedEntry> getPages() {
		return pages_;
	}

	public final int getPageCount() {
		return pages_.size();
	}

	public final void addPage(final FeedEntry page) {
		if (page == null) throw new IllegalArgumentException("page is null");
		pages_.add(page);
	}

	/**
	 * ArrayList throws IndexOutOfBoundsException unless index is between 0 and the current page
	 * count.
	 */
	private void insertPage(final int index, final FeedEntry page) {
		if (page == null) throw new IllegalArgumentException("page is null");
		pages_.add(index, page);
	}

	private FeedEntry getPage(final int index) {
		return pages_.get(index);
	}

	private final ArrayList<FeedEntry> pages_ = new ArrayList<FeedEntry>();
}
