/*
 * Maps the in-memory notebook tree to SQLite. Each item is one NotebookItems row whose TYPE column
 * picks the FeedItem subclass, and TreeClosures holds one row for every ancestor and descendant
 * pair with their distance. Loaders read rows back through readItem and rebuild parent links from
 * the level-1 closure rows. Inserts write the item row, its self row and links to all of the
 * parent's ancestors, and removal deletes a whole subtree through the closure table. The
 * idsByExternalId cache is filled by prepare and kept current by insert; callers bracket batches
 * with the three transaction pass-throughs.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import unnamed.DatabaseContract.NotebookItemTable;
import unnamed.DatabaseContract.NotebookPositionTable;
import unnamed.DatabaseContract.TreeClosureTable;

/**
 * The notebook store: notebooks, section groups, sections and pages in NotebookItems, and the
 * tree in TreeClosures (one row per ancestor and descendant, each item with itself at level 0).
 * <p>
 * Inserting an item that already has a row (by its id, or, after {@link #prepare()}, by its type
 * and external uid) updates that row instead.
 */
public final class NotebookStore
{
	/**
	 * Values of the TYPE column; readItem treats any other value as a page.
	 */
	private static final int TYPE_NOTEBOOK = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_SECTION = 2;
	private static final int TYPE_PAGE = 3;

	private static final String ID = NotebookItemTable.ITEM_ID.getColumnName();
	private static final String TYPE = NotebookItemTable.TYPE.getColumnName();
	private static final String NAME = NotebookItemTable.NAME.getColumnName();
	private static final String EXTERNAL_UID = NotebookItemTable.EXTERNAL_UID.getColumnName();
	private static final String CONTENT_URL = NotebookItemTable.CONTENT_URL.getColumnName();
	private static final String COLOR_R = NotebookItemTable.COLOR_R.getColumnName();
	private static final String COLOR_G = NotebookItemTable.COLOR_G.getColumnName();
	private static final String COLOR_B = NotebookItemTable.COLOR_B.getColumnName();
	private static final String SEARCH_CONTENT = NotebookItemTable.SEARCH_CONTENT.getColumnName();
	private static final String MODIFIED_DATE = NotebookItemTable.MODIFIED_DATE.getColumnName();
	private static final String OPEN_DATE = NotebookItemTable.OPEN_DATE.getColumnName();
	private static final String ORDER_NUM = NotebookItemTable.ORDER_NUM.getColumnName();
	private static final String SUBPAGE = NotebookItemTable.SUBPAGE.getColumnName();
	private static final String COLLAPSED = NotebookItemTable.COLLAPSED.getColumnName();

	private static final String PARENT_ID = TreeClosureTable.PARENT_ID.getColumnName();
	private static final String CHILD_ID = TreeClosureTable.CHILD_ID.getColumnName();
	private static final String LEVEL = TreeClosureTable.LEVEL.getColumnName();

	/** Columns readItem reads, in this order. */
	private static final String ITEM_COLUMNS = "n." + ID + ", n." + TYPE + ", n." + NAME + ", n."
		+ EXTERNAL_UID + ", n." + CONTENT_URL + ", n." + COLOR_R + ", n." + COLOR_G + ", n." + COLOR_B
		+ ", n." + MODIFIED_DATE + ", n." + OPEN_DATE + ", n." + ORDER_NUM + ", n." + SUBPAGE + ", n."
		+ COLLAPSED;

	/**
	 * Sorts by order number and breaks ties by id, so the order is stable between loads.
	 */
	private static final String ITEM_ORDER = "n." + ORDER_NUM + ", n." + ID;

	/** The ids of the subtree under the item given as the argument, the item included. */
	private static final String SUBTREE = "SELECT " + CHILD_ID + " FROM TreeClosures WHERE "
		+ PARENT_ID + " = ?";

	/** Counts the descendants of notebook n of the type given as the argument. */
	private static final String COUNT_OF_TYPE = "(SELECT COUNT(*) FROM TreeClosures t JOIN "
		+ "NotebookItems c ON (t." + CHILD_ID + " = c." + ID + ") WHERE t." + PARENT_ID + " = n." + ID
		+ " AND c." + TYPE + " = ?)";

	private final SQLiteDatabase database;

	/** Existing item ids by type and external id, once prepare() has run. */
	private HashMap<String, Long> idsByExternalId;

	public NotebookStore(SQLiteDatabase database)
	{
		Preconditions.checkNotNull(database, "database is null");
		this.database = database;
	}

	public final void beginTransaction()
	{
		database.beginTransaction();
	}

	public final void setTransactionSuccessful()
	{
		database.setTransactionSuccessful();
	}

	public final void endTransaction()
	{
		database.endTransaction();
	}

	/**
	 * Readies the store for a batch of synced items: from now on an insert of an item without an id
	 * updates the row of the same type and external id, if there is one.
	 */
	public final void prepare()
	{
		// Keys are the type, a colon and the uid. For example, a section with uid abc becomes
		// "2:abc", so a notebook and a page that share a uid do not collide.
		idsByExternalId = new HashMap<String, Long>();
		final Cursor cursor = database.query("NotebookItems", new String[] { ID, TYPE, EXTERNAL_UID },
			EXTERNAL_UID + " IS NOT NULL", null, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				// Only one id is kept per key: a later row with the same type and uid overwrites
				// an earlier one.
				idsByExternalId.put(cursor.getInt(1) + ":" + cursor.getString(2), cursor.getLong(0));
			}
		}
		finally
		{
			cursor.close();
		}
	}

	// ---- loading

	/**
	 * All notebooks, without their contents but with their section and page counts.
	 */
	public final NotebookList loadNotebooks()
	{
		final NotebookList notebooks = new NotebookList();
		// Placeholders bind in text order: the first COUNT_OF_TYPE gets the section type, the
		// second gets the page type, and the WHERE gets the notebook type. The two counts land
		// after the 13 item columns, at indexes 13 and 14.
		final Cursor cursor = database.rawQuery("SELECT " + ITEM_COLUMNS + ", " + COUNT_OF_TYPE + ", "
			+ COUNT_OF_TYPE + " FROM NotebookItems n WHERE n." + TYPE + " = ? ORDER BY " + ITEM_ORDER,
			new String[] { String.valueOf(TYPE_SECTION), String.valueOf(TYPE_PAGE),
				String.valueOf(TYPE_NOTEBOOK) });
		try
		{
			while (cursor.moveToNext())
			{
				final Notebook notebook = (Notebook) readItem(cursor);
				notebook.setSectionsCount(cursor.getInt(13));
				notebook.setPagesCount(cursor.getInt(14));
				// A notebook's notebookId is its own external uid, the same value loadNotebook
				// gives every item under it.
				notebook.setNotebookId(notebook.getExternalUid());
				notebooks.addNotebook(notebook);
			}
		}
		finally
		{
			cursor.close();
		}
		return notebooks;
	}

	/**
	 * The notebook with its groups, sections and pages, or null if there is no such notebook.
	 */
	public final Notebook loadNotebook(long notebookId)
	{
		// Every item of the subtree with the id of its direct parent (none for the notebook).
		final Cursor cursor = database.rawQuery("SELECT " + ITEM_COLUMNS + ", p." + PARENT_ID
			+ " FROM TreeClosures s JOIN NotebookItems n ON (s." + CHILD_ID + " = n." + ID + ")"
			+ " LEFT JOIN TreeClosures p ON (p." + CHILD_ID + " = n." + ID + " AND p." + LEVEL + " = 1)"
			+ " WHERE s." + PARENT_ID + " = ? ORDER BY " + ITEM_ORDER,
			new String[] { String.valueOf(notebookId) });
		// Kept in parallel: items keeps row order for the linking pass, parentIds holds the parent
		// at the same index, and byId finds a parent wherever its row came in the sort.
		final ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		final ArrayList<Long> parentIds = new ArrayList<Long>();
		final HashMap<Long, FeedItem> byId = new HashMap<Long, FeedItem>();
		try
		{
			while (cursor.moveToNext())
			{
				final FeedItem item = readItem(cursor);
				items.add(item);
				// The notebook has no level-1 closure row, so the LEFT JOIN gives null and its
				// entry stays null.
				parentIds.add(cursor.isNull(13) ? null : cursor.getLong(13));
				byId.put(item.getId(), item);
			}
		}
		finally
		{
			cursor.close();
		}
		// Null both when no rows came back and when the id names an item that is not a notebook,
		// since the subtree query does not check the type.
		final FeedItem root = byId.get(notebookId);
		if (!(root instanceof Notebook))
		{
			return null;
		}
		final Notebook notebook = (Notebook) root;
		int sections = 0, pages = 0;
		for (int i = 0; i < items.size(); i++)
		{
			final FeedItem item = items.get(i);
			// Every loaded item, the notebook included, gets the notebook's external uid.
			item.setNotebookId(notebook.getExternalUid());
			final FeedItem parent = parentIds.get(i) == null ? null : byId.get(parentIds.get(i));
			// Only three pairings are linked: page under section, section under group, and group
			// under group. Pages and sections are counted only when they are attached, so an item
			// with any other parent is left out of the notebook's totals.
			if (item instanceof FeedEntry && parent instanceof FeedSection)
			{
				((FeedSection) parent).addPage((FeedEntry) item);
				pages++;
			}
			else if (item instanceof FeedSection && parent instanceof SectionGroup)
			{
				((SectionGroup) parent).addSection((FeedSection) item);
				sections++;
			}
			else if (item instanceof SectionGroup && item != notebook && parent instanceof SectionGroup)
			{
				((SectionGroup) parent).addChildGroup((SectionGroup) item);
			}
		}
		// Runs after every link is made, so each group sees its full contents. A nested group is
		// counted again through its parent's recursion, before the parent reads its totals.
		for (FeedItem item : items)
		{
			if (item instanceof SectionGroup)
			{
				countContents((SectionGroup) item);
			}
		}
		// Set last, so the notebook reports the numbers of pages and sections attached in the link
		// pass.
		notebook.setSectionsCount(sections);
		notebook.setPagesCount(pages);
		return notebook;
	}

	/** Sets the section and page counts of a group from its loaded contents. */
	private static void countContents(SectionGroup group)
	{
		// Sections start from the group's getSectionCount, and pages from its sections' page
		// counts; each child group is counted first and its totals added. Example: 2 sections
		// holding 3 and 4 pages, plus a child with 1 section of 5 pages, gives 3 sections and 12
		// pages.
		int sections = group.getSectionCount(), pages = 0;
		for (FeedSection section : group.getSections())
		{
			pages += section.getPageCount();
		}
		for (SectionGroup child : group.getChildGroups())
		{
			countContents(child);
			sections += child.getSectionsCount();
			pages += child.getPagesCount();
		}
		group.setSectionsCount(sections);
		group.setPagesCount(pages);
	}

	/**
	 * Every page by its external uid.
	 */
	public final HashMap<String, FeedEntry> loadPagesById()
	{
		final HashMap<String, FeedEntry> pages = new HashMap<String, FeedEntry>();
		for (FeedEntry page : queryPages("n." + TYPE + " = ?",
			new String[] { String.valueOf(TYPE_PAGE) }, ITEM_ORDER))
		{
			// Pages that share an external uid collapse to the last one in ITEM_ORDER; a page
			// without a uid is stored under the null key.
			pages.put(page.getExternalUid(), page);
		}
		return pages;
	}

	/**
	 * The page with the given id, or null.
	 */
	public final FeedEntry findPage(long pageId)
	{
		final ArrayList<FeedEntry> pages = queryPages("n." + ID + " = ? AND n." + TYPE + " = ?",
			new String[] { String.valueOf(pageId), String.valueOf(TYPE_PAGE) }, null);
		// Only the first matching row is used.
		return pages.isEmpty() ? null : pages.get(0);
	}

	/**
	 * The pages opened since the start of last week, the last opened first.
	 */
	public final ArrayList<FeedEntry> loadRecentPages()
	{
		final Calendar since = Calendar.getInstance();
		// Moves to the first day of this week in the default locale, steps back one week, then
		// clears the time of day. For example, on a Thursday with Monday-first weeks, this gives
		// the Monday ten days earlier at midnight.
		since.set(Calendar.DAY_OF_WEEK, since.getFirstDayOfWeek());
		since.add(Calendar.WEEK_OF_YEAR, -1);
		since.set(Calendar.HOUR_OF_DAY, 0);
		since.set(Calendar.MINUTE, 0);
		since.set(Calendar.SECOND, 0);
		since.set(Calendar.MILLISECOND, 0);
		// OPEN_DATE holds milliseconds, as toValues writes it, so the cut-off is compared as a
		// millisecond count.
		return queryPages("n." + TYPE + " = ? AND n." + OPEN_DATE + " >= ?",
			new String[] { String.valueOf(TYPE_PAGE), String.valueOf(since.getTimeInMillis()) },
			"n." + OPEN_DATE + " DESC");
	}

	private ArrayList<FeedEntry> queryPages(String selection, String[] args, String orderBy)
	{
		final ArrayList<FeedEntry> pages = new ArrayList<FeedEntry>();
		// selection and orderBy are joined into the SQL text; only args are bound as parameters.
		final Cursor cursor = database.rawQuery("SELECT " + ITEM_COLUMNS + " FROM NotebookItems n"
			+ " WHERE " + selection + (orderBy == null ? "" : " ORDER BY " + orderBy), args);
		try
		{
			while (cursor.moveToNext())
			{
				pages.add((FeedEntry) readItem(cursor));
			}
		}
		finally
		{
			cursor.close();
		}
		return pages;
	}

	/**
	 * The id of the notebook holding the item, or -1.
	 */
	public final long getNotebookId(FeedItem item)
	{
		// The closure table links the item to every ancestor, so filtering its ancestor rows to
		// the notebook type finds its notebook in one join. A notebook matches through its own
		// level-0 row.
		final Cursor cursor = database.rawQuery("SELECT n." + ID + " FROM TreeClosures t JOIN"
			+ " NotebookItems n ON (t." + PARENT_ID + " = n." + ID + ") WHERE t." + CHILD_ID
			+ " = ? AND n." + TYPE + " = ?",
			new String[] { String.valueOf(item.getId()), String.valueOf(TYPE_NOTEBOOK) });
		try
		{
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		}
		finally
		{
			cursor.close();
		}
	}

	public final boolean hasNotebook(long notebookId)
	{
		final Cursor cursor = database.query("NotebookItems", new String[] { ID },
			ID + " = ? AND " + TYPE + " = ?",
			new String[] { String.valueOf(notebookId), String.valueOf(TYPE_NOTEBOOK) },
			null, null, null);
		try
		{
			return cursor.moveToFirst();
		}
		finally
		{
			cursor.close();
		}
	}

	/** Builds an item from the ITEM_COLUMNS of the row. */
	private static FeedItem readItem(Cursor cursor)
	{
		final FeedItem item;
		// Column indexes follow ITEM_COLUMNS: 0 id, 1 type, 2 name, 3 uid, 4 content URL, 5 to 7
		// colour, 8 modified, 9 open date, 10 order, 11 subpage, 12 collapsed.
		switch (cursor.getInt(1))
		{
			case TYPE_NOTEBOOK:
				item = new Notebook();
				break;
			case TYPE_GROUP:
				item = new SectionGroup();
				break;
			case TYPE_SECTION:
				item = new FeedSection();
				break;
			default:
				final FeedEntry page = new FeedEntry();
				// Only pages read the content URL, open date and subpage columns; the subpage flag
				// goes in through setSelected.
				page.setLink(cursor.getString(4));
				page.setDate(cursor.isNull(9) ? null : new Date(cursor.getLong(9)));
				page.setSelected(cursor.getInt(11) != 0);
				item = page;
				break;
		}
		item.setId(cursor.getLong(0));
		item.setName(cursor.getString(2));
		item.setExternalUid(cursor.getString(3));
		// The colour is read only when the red column is set; green and blue are read along with
		// it.
		if (!cursor.isNull(5))
		{
			item.setColor(new ColorKey(cursor.getInt(5), cursor.getInt(6), cursor.getInt(7)));
		}
		item.setModifiedDate(cursor.isNull(8) ? null : new Date(cursor.getLong(8)));
		item.setOrderNum(cursor.getInt(10));
		if (!(item instanceof FeedEntry))
		{
			// COLLAPSED is stored inverted, so 0 means expanded. Pages skip this, because for them
			// the same flag carries SUBPAGE, which was set above.
			item.setExpanded(cursor.getInt(12) == 0);
		}
		return item;
	}

	// ---- inserting and updating

	public final void insertNotebook(Notebook notebook)
	{
		insert(notebook, TYPE_NOTEBOOK, null);
	}

	public final void insertSectionGroup(SectionGroup group, SectionGroup parent)
	{
		insert(group, TYPE_GROUP, parent);
	}

	public final void insertSection(FeedSection section, SectionGroup parent)
	{
		insert(section, TYPE_SECTION, parent);
	}

	/**
	 * Inserts the page under the section and sets its id.
	 */
	public final void insertPage(FeedEntry page, FeedSection section)
	{
		insert(page, TYPE_PAGE, section);
	}

	/**
	 * Makes sure the item has a row and returns the id of its notebook.
	 */
	public final long insertItem(FeedItem item)
	{
		// An item without a usable id is inserted with no parent, so it gets only its self row
		// unless insert matches an existing row. getNotebookId then returns -1 unless the item is
		// a notebook or was linked before.
		if (item.getId() <= 0 || !exists(item.getId()))
		{
			insert(item, typeOf(item), null);
		}
		return getNotebookId(item);
	}

	public final void updateNotebook(Notebook notebook)
	{
		update(notebook);
	}

	public final void updatePage(FeedEntry page)
	{
		update(page);
	}

	/**
	 * Stores the date as the page's modified and last open date.
	 */
	public final void saveDate(FeedEntry page, Date date)
	{
		// Both fields are set on the object before update writes its whole row.
		page.setModifiedDate(date);
		page.setDate(date);
		update(page);
	}

	/**
	 * Marks the page as modified at the given date.
	 */
	public final void touch(long pageId, Date date)
	{
		final ContentValues values = new ContentValues();
		// Writes only the modified date; the other columns of the row are left as they are.
		values.put(MODIFIED_DATE, date.getTime());
		database.update("NotebookItems", values, ID + " = ?", new String[] { String.valueOf(pageId) });
	}

	/**
	 * Stores the page's text for search, lower-cased.
	 */
	public final void setSearchContent(FeedEntry page, String content)
	{
		final ContentValues values = new ContentValues();
		// Null content clears the column.
		values.put(SEARCH_CONTENT, content == null ? null : content.toLowerCase());
		database.update("NotebookItems", values, ID + " = ?",
			new String[] { String.valueOf(page.getId()) });
	}

	private static int typeOf(FeedItem item)
	{
		if (item instanceof Notebook) return TYPE_NOTEBOOK;
		if (item instanceof SectionGroup) return TYPE_GROUP;
		if (item instanceof FeedSection) return TYPE_SECTION;
		// Anything that is not a notebook, group or section is stored as a page.
		return TYPE_PAGE;
	}

	private boolean exists(long id)
	{
		final Cursor cursor = database.query("NotebookItems", new String[] { ID }, ID + " = ?",
			new String[] { String.valueOf(id) }, null, null, null);
		try
		{
			return cursor.moveToFirst();
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Inserts the item under the parent with its tree rows, or updates its row (and moves it under
	 * the parent) if it already has one.
	 */
	private void insert(FeedItem item, int type, FeedItem parent)
	{
		long id = item.getId();
		// The id is resolved in order: the item's own id if that row exists, else the cached id
		// for its type and uid after prepare, else 0 for a new row. Example: a section with id 0
		// and uid abc, where the cache maps "2:abc" to 17, updates row 17.
		if ((id <= 0 || !exists(id)) && idsByExternalId != null && item.getExternalUid() != null)
		{
			final Long known = idsByExternalId.get(type + ":" + item.getExternalUid());
			id = (known == null) ? 0 : known;
		}
		// exists is checked again because the cached id may belong to a row removed since prepare,
		// since removal does not update the cache.
		if (id > 0 && exists(id))
		{
			item.setId(id);
			update(item);
			// A move happens only when the direct parent changed; an item updated with no parent
			// keeps its place.
			if (parent != null && parent.getId() != parentOf(id))
			{
				move(id, parent.getId());
			}
			return;
		}
		final ContentValues values = toValues(item);
		values.put(TYPE, type);
		// toValues leaves SEARCH_CONTENT out for pages, so later updates keep whatever
		// setSearchContent stored; this seeds it only on insert.
		if (item instanceof FeedEntry && item.getName() != null)
		{
			// Until the page's text is stored, its name is what search finds.
			values.put(SEARCH_CONTENT, item.getName().toLowerCase());
		}
		// insertOrThrow throws if the row cannot be written, so no closure rows are added for a
		// failed insert.
		id = database.insertOrThrow("NotebookItems", null, values);
		item.setId(id);
		// The level-0 self row is needed so that linkUnder's join and the SUBTREE queries include
		// the item itself.
		database.execSQL("INSERT INTO TreeClosures (" + PARENT_ID + ", " + CHILD_ID + ", " + LEVEL
			+ ") VALUES (?, ?, 0)", new Object[] { id, id });
		if (parent != null)
		{
			linkUnder(id, parent.getId());
		}
		// Kept current so that a later item with the same type and uid in the same batch updates
		// this row instead of adding another.
		if (idsByExternalId != null && item.getExternalUid() != null)
		{
			idsByExternalId.put(type + ":" + item.getExternalUid(), id);
		}
	}

	private void update(FeedItem item)
	{
		// Writes every toValues column, so a null field on the item, such as a null colour, clears
		// the stored value.
		database.update("NotebookItems", toValues(item), ID + " = ?",
			new String[] { String.valueOf(item.getId()) });
	}

	private static ContentValues toValues(FeedItem item)
	{
		final ContentValues values = new ContentValues();
		values.put(NAME, item.getName());
		values.put(EXTERNAL_UID, item.getExternalUid());
		final ColorKey color = item.getColor();
		values.put(COLOR_R, color == null ? null : color.red);
		values.put(COLOR_G, color == null ? null : color.green);
		values.put(COLOR_B, color == null ? null : color.blue);
		values.put(MODIFIED_DATE, item.getModifiedDate() == null ? null : item.getModifiedDate().getTime());
		values.put(ORDER_NUM, item.getOrderNum());
		if (item instanceof FeedEntry)
		{
			final FeedEntry page = (FeedEntry) item;
			values.put(CONTENT_URL, page.getLink());
			values.put(OPEN_DATE, page.getDate() == null ? null : page.getDate().getTime());
			values.put(SUBPAGE, page.isSelected() ? 1 : 0);
		}
		else
		{
			// Notebooks, groups and sections are found by their name.
			values.put(SEARCH_CONTENT, item.getName() == null ? null : item.getName().toLowerCase());
		}
		return values;
	}

	/** The direct parent of the item, or -1. */
	private long parentOf(long id)
	{
		final Cursor cursor = database.query("TreeClosures", new String[] { PARENT_ID },
			CHILD_ID + " = ? AND " + LEVEL + " = 1", new String[] { String.valueOf(id) },
			null, null, null);
		try
		{
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		}
		finally
		{
			cursor.close();
		}
	}

	/** Adds the rows that put the subtree of id under parentId and its ancestors. */
	private void linkUnder(long id, long parentId)
	{
		// Joins every ancestor row of parentId, its self row included, with every descendant row
		// of id, its self row included, adding 1 for the new edge. Example: with parent P one
		// level under notebook N and new item X, this adds (P, X, 1) and (N, X, 2).
		database.execSQL("INSERT INTO TreeClosures (" + PARENT_ID + ", " + CHILD_ID + ", " + LEVEL
			+ ") SELECT p." + PARENT_ID + ", c." + CHILD_ID + ", p." + LEVEL + " + c." + LEVEL + " + 1"
			+ " FROM TreeClosures p, TreeClosures c WHERE p." + CHILD_ID + " = ? AND c." + PARENT_ID
			+ " = ?", new Object[] { parentId, id });
	}

	/** Moves the subtree of id under parentId. */
	private void move(long id, long parentId)
	{
		// Drop the rows that tie the subtree to the ancestors of id.
		database.delete("TreeClosures", CHILD_ID + " IN (" + SUBTREE + ") AND " + PARENT_ID
			+ " NOT IN (" + SUBTREE + ")", new String[] { String.valueOf(id), String.valueOf(id) });
		// The rows inside the subtree were kept, so relinking restores every descendant's
		// ancestors under the new parent.
		linkUnder(id, parentId);
	}

	// ---- removing

	public final void removeNotebook(Notebook notebook)
	{
		removeSubtree(notebook.getId());
	}

	/**
	 * Removes every notebook with the given external id.
	 */
	public final void removeNotebook(String externalUid)
	{
		final Cursor cursor = database.query("NotebookItems", new String[] { ID },
			TYPE + " = ? AND " + EXTERNAL_UID + " = ?",
			new String[] { String.valueOf(TYPE_NOTEBOOK), externalUid }, null, null, null);
		try
		{
			// Several notebooks may match, and each subtree is removed in its own transaction.
			while (cursor.moveToNext())
			{
				removeSubtree(cursor.getLong(0));
			}
		}
		finally
		{
			cursor.close();
		}
	}

	public final void removeSectionGroup(SectionGroup group)
	{
		removeSubtree(group.getId());
	}

	public final void removeSectionGroup(SectionGroup group, SectionGroup parent)
	{
		removeSubtree(group.getId());
	}

	public final void removeSection(FeedSection section)
	{
		removeSubtree(section.getId());
	}

	public final void removeSection(FeedSection section, SectionGroup parent)
	{
		removeSubtree(section.getId());
	}

	public final void removePage(FeedEntry page)
	{
		removeSubtree(page.getId());
	}

	public final void removePage(FeedEntry page, FeedSection section)
	{
		removeSubtree(page.getId());
	}

	/**
	 * Removes the item and everything under it: rows, tree rows, tags, attachments, commands and
	 * saved list positions.
	 */
	private void removeSubtree(long id)
	{
		// Dependent rows go first, while the closure rows still exist, because every delete finds
		// its ids through SUBTREE. CommandArgs goes before Commands because its subquery reads
		// Commands, and TreeClosures goes last. Deleting the rows whose child is in the subtree
		// also removes the links from ancestors above it.
		final String[] args = { String.valueOf(id) };
		database.beginTransaction();
		try
		{
			database.delete("Tags", DatabaseContract.TagTable.PAGE_ID + " IN (" + SUBTREE + ")", args);
			database.delete("Attachments", DatabaseContract.Attachments.PAGE_ID + " IN (" + SUBTREE
				+ ")", args);
			database.delete("CommandArgs", DatabaseContract.ArgumentColumns.COMMAND_ID + " IN (SELECT "
				+ DatabaseContract.CommandColumns.COMMAND_ID + " FROM Commands WHERE "
				+ DatabaseContract.CommandColumns.PAGE_ID + " IN (" + SUBTREE + "))", args);
			database.delete("Commands", DatabaseContract.CommandColumns.PAGE_ID + " IN (" + SUBTREE
				+ ")", args);
			database.delete("NotebooksPositions", NotebookPositionTable.NOTEBOOK_ID + " IN (" + SUBTREE
				+ ")", args);
			database.delete("NotebookItems", ID + " IN (" + SUBTREE + ")", args);
			database.delete("TreeClosures", CHILD_ID + " IN (" + SUBTREE + ")", args);
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Removes all notebooks with their tree rows, list positions, attachments and commands. Tags
	 * are left to TagDatabase.clearAll().
	 */
	public final void deleteAll()
	{
		database.beginTransaction();
		try
		{
			// Every table is cleared without a condition, so the order of these deletes does not
			// matter.
			database.delete("NotebookItems", null, null);
			database.delete("TreeClosures", null, null);
			database.delete("NotebooksPositions", null, null);
			database.delete("Attachments", null, null);
			database.delete("Commands", null, null);
			database.delete("CommandArgs", null, null);
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Points the pages with the given external id back at their page data copied to the storage
	 * card earlier (pages/&lt;id&gt;_&lt;folder&gt;/index.html, as the quick start guide copies
	 * it), where such a copy exists.
	 */
	public final void relinkCopiedPageData(String externalUid)
	{
		final File pagesDir = new File(new File(Environment.getExternalStorageDirectory(),
			".mobilenoter"), "pages");
		for (FeedEntry page : queryPages("n." + TYPE + " = ? AND n." + EXTERNAL_UID + " = ?",
			new String[] { String.valueOf(TYPE_PAGE), externalUid }, null))
		{
			final String link = page.getLink();
			// A slash after the first character is required, or the link has no folder part to
			// take.
			if (link == null || link.lastIndexOf('/') <= 0)
			{
				continue;
			}
			final int end = link.lastIndexOf('/');
			// Takes the last folder of the link. Example: "x/y/z.html" gives end 3 and folder "y",
			// so the copy is looked for at pages/uid_y/index.html; with a single slash, as in
			// "y/z.html", the search returns -1 and the folder is "y".
			final String folder = link.substring(link.lastIndexOf('/', end - 1) + 1, end);
			final File copy = new File(new File(pagesDir, externalUid + '_' + folder), "index.html");
			if (copy.isFile())
			{
				page.setLink(Uri.fromFile(copy).toString());
				update(page);
			}
		}
	}

	// ---- list state

	/**
	 * The saved position and top offset of the notebook's list, or null.
	 */
	public final Pair<Integer, Integer> loadScrollPosition(Notebook notebook)
	{
		final Cursor cursor = database.query("NotebooksPositions", new String[] {
			NotebookPositionTable.POSITION.getColumnName(),
			NotebookPositionTable.TOP_OFFSET.getColumnName() },
			NotebookPositionTable.NOTEBOOK_ID + " = ?", new String[] { String.valueOf(notebook.getId()) },
			null, null, null);
		try
		{
			// The pair is the position first, then the top offset.
			return cursor.moveToFirst() ? Pair.create(cursor.getInt(0), cursor.getInt(1)) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	public final void saveScrollPosition(Notebook notebook, int position, int topOffset)
	{
		if (notebook == null)
		{
			return;
		}
		final ContentValues values = new ContentValues();
		values.put(NotebookPositionTable.NOTEBOOK_ID.getColumnName(), notebook.getId());
		values.put(NotebookPositionTable.POSITION.getColumnName(), position);
		values.put(NotebookPositionTable.TOP_OFFSET.getColumnName(), topOffset);
		// CONFLICT_REPLACE removes any row that clashes on a unique constraint before inserting,
		// so saving again overwrites instead of failing.
		database.insertWithOnConflict("NotebooksPositions", null, values,
			SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final void saveSectionState(FeedSection section)
	{
		saveExpanded(section);
	}

	public final void saveGroupState(SectionGroup group)
	{
		saveExpanded(group);
	}

	private void saveExpanded(FeedItem item)
	{
		final ContentValues values = new ContentValues();
		// Stored inverted, matching readItem: 1 means collapsed.
		values.put(COLLAPSED, item.isExpanded() ? 0 : 1);
		database.update("NotebookItems", values, ID + " = ?",
			new String[] { String.valueOf(item.getId()) });
	}
}
