/*
 * Holds the stored fields of one notebook tree item together with in-memory list layout state.
 * Many accessors are aliases over a single field: setPageCount and setPagesCount write one
 * counter, getDepth, getLevel and getIndentLevel read one value, and isSelected shares the
 * expanded flag. NotebookStore fills the stored fields from its rows and is the one that sets
 * notebookId. The depth, index, icon and total counts are kept only in memory here.
 */
package unnamed;

import java.util.Date;

/**
 * Base of the notebook tree items (notebooks, section groups, sections and pages): what the store
 * keeps for each item, plus the list state the notebook screen gives it.
 * <p>
 * The external uid is the item's external (OneNote) id; the name is what the user sees.
 */
public abstract class FeedItem
{
	private long id;
	private String name;
	private String externalUid;
	private String notebookId;
	private ColorKey color;
	private Date modifiedDate;
	private String state;
	private String version;
	private int orderNum;
	private int pagesCount;
	private int sectionsCount;
	private boolean predefined;
	private boolean synced;

	// List state.
	private boolean expanded = true;
	private int depth;
	private int index;
	private int iconId;
	private int totalEntryCount;
	private int totalSectionCount;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	/** The page id, which is the item id. */
	public final long getPageId()
	{
		return id;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public String getExternalUid()
	{
		return externalUid;
	}

	public void setExternalUid(String externalUid)
	{
		this.externalUid = externalUid;
	}

	/** Another name for the external uid. */
	public final String getOnenoteId()
	{
		return getExternalUid();
	}

	public final void setOnenoteId(String onenoteId)
	{
		setExternalUid(onenoteId);
	}

	/** The key under which the notebook screen remembers an item: its external id, else its id. */
	public final String getKey()
	{
		final String key = getExternalUid();
		// Falls back to the numeric id when there is no external uid. For example, an item with a
		// null uid and id 42 gets the key "42".
		return key != null ? key : String.valueOf(id);
	}

	/** The external id of the notebook holding this item, as the store loaded it. */
	public final String getNotebookId()
	{
		return notebookId;
	}

	/**
	 * Package-private, so only same-package code such as NotebookStore can set it, and does so
	 * while loading.
	 */
	final void setNotebookId(String notebookId)
	{
		this.notebookId = notebookId;
	}

	public final ColorKey getColor()
	{
		return color;
	}

	public final void setColor(ColorKey color)
	{
		this.color = color;
	}

	public final Date getModifiedDate()
	{
		return modifiedDate;
	}

	public final void setModifiedDate(Date modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}

	/**
	 * setModified, setLastModifiedTime and getLastModifiedTime are aliases over the same
	 * modifiedDate field.
	 */
	public final void setModified(Date modifiedDate)
	{
		setModifiedDate(modifiedDate);
	}

	public final Date getLastModifiedTime()
	{
		return modifiedDate;
	}

	public final void setLastModifiedTime(Date modifiedDate)
	{
		setModifiedDate(modifiedDate);
	}

	/** The modified date in milliseconds, 0 if none. */
	public final long getModifiedTime()
	{
		return modifiedDate == null ? 0 : modifiedDate.getTime();
	}

	public final String getState()
	{
		return state;
	}

	public final String getVersion()
	{
		return version;
	}

	public final String getVersionTag()
	{
		return version;
	}

	/** The version as a number, 0 if it is none. */
	public final int getVersionNumber()
	{
		try
		{
			// A null or non-numeric version also throws NumberFormatException and yields 0. For
			// example, "7" gives 7 and "abc" gives 0.
			return Integer.parseInt(version);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public final int getOrderNum()
	{
		return orderNum;
	}

	public final void setOrderNum(int orderNum)
	{
		this.orderNum = orderNum;
	}

	public int getPageCount()
	{
		return pagesCount;
	}

	public final int getPagesCount()
	{
		return pagesCount;
	}

	public final void setPageCount(int count)
	{
		pagesCount = count;
	}

	public final void setPagesCount(int count)
	{
		pagesCount = count;
	}

	public final int getSectionsCount()
	{
		return sectionsCount;
	}

	public final void setSectionsCount(int count)
	{
		sectionsCount = count;
	}

	public final void setSectionCount(int count)
	{
		sectionsCount = count;
	}

	public final void setPredefined(boolean predefined)
	{
		this.predefined = predefined;
	}

	public final void setSynced(boolean synced)
	{
		this.synced = synced;
	}

	public final boolean isExpanded()
	{
		return expanded;
	}

	public final void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/** Same flag as expanded; pages use it for their subpage flag instead. */
	public boolean isSelected()
	{
		return expanded;
	}

	public void setSelected(boolean value)
	{
		// This writes the expanded field, so setSelected(false) on a non-page item also collapses
		// it.
		expanded = value;
	}

	public final int getDepth()
	{
		return depth;
	}

	public final int getLevel()
	{
		return depth;
	}

	public final int getIndentLevel()
	{
		return depth;
	}

	public final void setDepth(int depth)
	{
		this.depth = depth;
	}

	public final int getPosition()
	{
		// Returns the index set by setIndex, not a value read from the store.
		return index;
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}

	public final int getIconResId()
	{
		return iconId;
	}

	public final void setIconId(int iconId)
	{
		this.iconId = iconId;
	}

	public final int getTotalEntryCount()
	{
		return totalEntryCount;
	}

	public final void setTotalEntryCount(int count)
	{
		totalEntryCount = count;
	}

	public final int getTotalSectionCount()
	{
		return totalSectionCount;
	}

	public final void setTotalSectionCount(int count)
	{
		totalSectionCount = count;
	}

	/** The pages under the item, as the list counted them. */
	public final int getUnviewedCount()
	{
		// Reads the same totalEntryCount that getTotalEntryCount returns; the two names share one
		// value.
		return totalEntryCount;
	}

	/** The sections under the item, as the list counted them. */
	public final int getUnreadCount()
	{
		return totalSectionCount;
	}
}
