/*
 * A mutable result record: the type is fixed at construction, the other fields are set one by one
 * as a search reads rows, and ancestor names are appended in turn.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A search result that NoteSearcher fills: one found notebook item with its type (3 notebook,
 * 2 section group, 1 section, 0 page) and the names of its ancestors, root first, the item's own
 * name last.
 */
public final class SearchItem {

	private final int type;

	/**
	 * Stays 0 until setItemId is called.
	 */
	private long itemId;

	private String name;

	private String contentUrl;

	private ColorKey color;

	/**
	 * -1 means no notebook has been set.
	 */
	private long notebookId = -1;

	/**
	 * Final and returned directly by getAncestorNames, so callers see and can change the live
	 * list; each add goes to the end, so the root-first order depends on the caller adding the
	 * root first.
	 */
	private final ArrayList<String> ancestorNames = new ArrayList<String>();

	public SearchItem(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public ColorKey getColor() {
		return color;
	}

	public void setColor(ColorKey color) {
		this.color = color;
	}

	public long getNotebookId() {
		return notebookId;
	}

	public void setNotebookId(long notebookId) {
		this.notebookId = notebookId;
	}

	public ArrayList<String> getAncestorNames() {
		return ancestorNames;
	}

	public void addAncestorName(String ancestorName) {
		ancestorNames.add(ancestorName);
	}
}
