package unnamed;

import java.util.ArrayList;

public final class PageSummary {

	/**
	 * Both counters are static and shared by every instance; nothing in this class reads or
	 * changes them.
	 */
	private static int nextSerial = 1;

	private static int lastSerial = 0;

	/**
	 * Zero until set; a zero id is not checked or rejected here.
	 */
	private long pageId;

	private Section parent;

	private String title;
	private long createdTime;
	private long modifiedTime;
	private int sortOrder;
	private String previewText;
	private int count;
	private ArrayList<String> tags;

	public final long getPageId() {
		return this.pageId;
	}

	public final void setPageId(final long pageId) {
		this.pageId = pageId;
	}

	public final Section getParent() {
		return this.parent;
	}

	public final void setParent(final Section parent) {
		this.parent = parent;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final long getCreatedTime() {
		return this.createdTime;
	}

	public final void setCreatedTime(final long createdTime) {
		this.createdTime = createdTime;
	}

	public final int getSortOrder() {
		return sortOrder;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final long getModifiedTime() {
		return modifiedTime;
	}

	public final void setModifiedTime(final long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public final String getPreviewText() {
		return previewText;
	}

	public final void setPreviewText(String previewText) {
		this.previewText = previewText;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the stored list itself, so changes by the caller show up in this summary; may be
	 * null until set.
	 */
	public final ArrayList<String> getTags() {
		return tags;
	}

	/**
	 * Stores the given list without copying it.
	 */
	public final void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	
	
}
