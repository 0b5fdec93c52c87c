/*
 * Holds one summary record for a page as plain properties: tag id and index, section type, text,
 * page and notebook ids, a state code, an object id and a path of strings. Each setter stores its
 * value directly without checks, and the path list is kept by reference, so later changes to the
 * caller's list show through getPagePath.
 */
package unnamed;

import java.util.ArrayList;

public final class PageSummary {

	private static int nextSerial = 1;

	private static int lastSerial = 0;

	private long tagId;

	private Section type;

	private String text;
	private long pageId;
	private long notebookId;
	private int state;
	private String objectId;
	private int tagIndex;
	private ArrayList<String> pagePath;

	public final long getTagId() {
		return this.tagId;
	}

	public final void setTagId(final long tagId) {
		this.tagId = tagId;
	}

	public final Section getType() {
		return this.type;
	}

	public final void setType(final Section type) {
		this.type = type;
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(final String text) {
		this.text = text;
	}

	public final long getPageId() {
		return this.pageId;
	}

	public final void setPageId(final long pageId) {
		this.pageId = pageId;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final long getNotebookId() {
		return notebookId;
	}

	public final void setNotebookId(final long notebookId) {
		this.notebookId = notebookId;
	}

	public final String getObjectId() {
		return objectId;
	}

	public final void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public final int getTagIndex() {
		return tagIndex;
	}

	public final void setTagIndex(int tagIndex) {
		this.tagIndex = tagIndex;
	}

	public final ArrayList<String> getPagePath() {
		return pagePath;
	}

	public final void setPagePath(ArrayList<String> pagePath) {
		this.pagePath = pagePath;
	}
	
	
}
