/*
 * Reads and writes tags in the Tags table and tag types in TagTypes, mapping PageSummary objects
 * to tag rows and Section objects to type rows. Queries build a selection from a hidden filter, an
 * optional notebook id and an optional text match, then queryByMode picks a flat list ordered by
 * text or a list grouped by an item name. Every row read goes through readTag, which resolves its
 * type through tagTypeCache, reloading all types from TagTypes on a miss. Each query also gets the
 * tag's page path from a TagLoader.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DatabaseContract.NotebookItemTable;
import unnamed.DatabaseContract.TagTable;
import unnamed.DatabaseContract.TagTypeTable;
import unnamed.DatabaseContract.TreeClosureTable;

public final class TagDatabase {
	
	/**
	 * Goes from a tag's page to that page's ancestors through TreeClosures; queryByParent adds
	 * LEVEL_ONE_WHERE so only closure rows at LEVEL 1 remain.
	 */
	private static final String TAGS_PAGE_PATH_JOIN;
	
	/**
	 * Joins the item whose id equals the tag's PAGE_ID, so the owner name is the name of that
	 * item.
	 */
	private static final String TAGS_NOTEBOOK_JOIN;
	
	private static final String TAG_ID_WHERE;
	
	private static final String OBJECT_ID_WHERE;
	
	private static final String PAGE_ID_WHERE;
	
	private static final String LEVEL_ONE_WHERE;
	
	/**
	 * Bare column name, used as the sort key in every query.
	 */
	private static final String TEXT_COLUMN;
	
	/**
	 * MODE_ALL is never assigned and keeps 0; the 1 and 2 set below match the cases in
	 * queryByMode.
	 */
	private static int MODE_ALL, MODE_BY_OWNER, MODE_BY_PARENT;
	
	private final SQLiteDatabase database;
	
	/**
	 * Keyed by TagTypes row id; filled by insertTagType and loadTagTypes and read only through
	 * tagTypeById.
	 */
	private final HashMap<Long, Section> tagTypeCache;
	
	/**
	 * readTag uses each constant's ordinal() as its cursor index, so COLUMN_NAMES must follow
	 * declaration order.
	 */
	private enum TagColumn {
		TAG_ID_POSITION(TagTable.TAG_ID.getColumnName()),
		TAG_TEXT_POSITION(TagTable.TEXT.getColumnName()),
		TAG_STATE_POSITION(TagTable.STATE.getColumnName()),
		TAG_PAGE_ID_POSITION(TagTable.PAGE_ID.getColumnName()),
		TAG_TYPE_ID_POSITION(TagTable.TYPE_ID.getColumnName()),
		TAG_NOTEBOOK_ID_POSITION(TagTable.NOTEBOOK_ID.getColumnName()),
		TAG_OBJECT_ID_POSITION(TagTable.OBJECT_ID.getColumnName()),
		TAG_INDEX_POSITION(TagTable.TAG_INDEX.getColumnName());
		
		static final String[] COLUMN_NAMES = SqlUtils.enumNames(values());
		
		private final String columnName;
		
		private TagColumn(String col) {
			this.columnName = col;
		}
		
		@Override
		public final String toString() {
			return columnName;
		}
	}
	
	/**
	 * The first eight positions match TagColumn, letting readTag read owner cursors with TagColumn
	 * ordinals; the owner name sits at index 8. TAG_ID uses the qualified name so it names the
	 * Tags column inside a join.
	 */
	private enum OwnerTagColumn {
		TAG_ID_POSITION(TagTable.TAG_ID.getQualifiedName()),
		TAG_TEXT_POSITION(TagTable.TEXT.getColumnName()),
		TAG_STATE_POSITION(TagTable.STATE.getColumnName()),
		TAG_PAGE_ID_POSITION(TagTable.PAGE_ID.getColumnName()),
		TAG_TYPE_ID_POSITION(TagTable.TYPE_ID.getColumnName()),
		TAG_NOTEBOOK_ID_POSITION(TagTable.NOTEBOOK_ID.getColumnName()),
		TAG_OBJECT_ID_POSITION(TagTable.OBJECT_ID.getColumnName()),
		TAG_INDEX_POSITION(TagTable.TAG_INDEX.getColumnName()),
		OWNER_ITEM_NAME_POSITION(NotebookItemTable.NAME.getColumnName());
		
		static final String[] COLUMN_NAMES = SqlUtils.enumNames(values());

		private final String columnName;
		
		private OwnerTagColumn(String col) {
			this.columnName = col;
		}
		
		@Override
		public final String toString() {
			return columnName;
		}
	}
	
	static {
		TagDatabase.MODE_BY_OWNER = 1;
		TagDatabase.MODE_BY_PARENT = 2;
		TAGS_PAGE_PATH_JOIN = "Tags JOIN TreeClosures ON ("
				+ TagTable.PAGE_ID + " = "
				+ TreeClosureTable.CHILD_ID + ") JOIN NotebookItems ON ("
				+ TreeClosureTable.PARENT_ID + " = NotebookItems. "
				+ NotebookItemTable.ITEM_ID + ")";
		TAGS_NOTEBOOK_JOIN = "Tags JOIN NotebookItems ON ("
				+ TagTable.PAGE_ID + " = NotebookItems."
				+ NotebookItemTable.ITEM_ID + ")";
		TAG_ID_WHERE = TagTable.TAG_ID + " = ?";
		OBJECT_ID_WHERE = TagTable.OBJECT_ID + " = ?";
		PAGE_ID_WHERE = TagTable.PAGE_ID + " = ?";
		LEVEL_ONE_WHERE = TreeClosureTable.LEVEL + " = 1";
		TEXT_COLUMN = TagTable.TEXT.getColumnName();
	}
	
	/**
	 * The cache is created before the null check on db, which throws for a null database.
	 */
	public TagDatabase(SQLiteDatabase db) {
		this.tagTypeCache = new HashMap<Long, Section>();
		Preconditions.checkNotNull(db, "db is null");
		this.database = db;
	}
	
	/**
	 * Fields of PageSummary are stored under tag columns: page id becomes PAGE_ID, state STATE,
	 * notebook id NOTEBOOK_ID, object id OBJECT_ID, tag index TAG_INDEX. The new row id goes back
	 * through setTagId and is later used as TAG_ID.
	 */
	private void insertTag(PageSummary tag) {
		Preconditions.checkNotNull(tag, "tag is null");
		
		Section type = tag.getType();
		Preconditions.checkNotNull(type, "tags type is null");
		
		ContentValues values = new ContentValues();
		values.put(TagTable.TEXT.getColumnName(), tag.getText());
		values.put(TagTable.TYPE_ID.getColumnName(), type.getId());
		values.put(TagTable.PAGE_ID.getColumnName(), tag.getPageId());
		values.put(TagTable.STATE.getColumnName(), tag.getState());
		values.put(TagTable.NOTEBOOK_ID.getColumnName(), tag.getNotebookId());
		values.put(TagTable.OBJECT_ID.getColumnName(), tag.getObjectId());
		values.put(TagTable.TAG_INDEX.getColumnName(), tag.getTagIndex());
		// SQLiteDatabase.insert returns -1 on failure, and that value is then stored as the tag
		// id.
		long tagId = database.insert("Tags", null, values);
		tag.setTagId(tagId);
	}
	
	/**
	 * Writes the same columns as insertTag after binding the tag to the page.
	 */
	public final void insertTagOnPage(FeedEntry page, PageSummary tag) {
		Preconditions.checkNotNull(page, "page is null");
		Preconditions.checkNotNull(tag, "tag is null");
		
		// The page id is stored through setPageId, which insert writes to PAGE_ID.
		tag.setPageId(page.getId());
		
		Preconditions.checkNotNull(tag, "tag is null");
		
		Section type = tag.getType();
		Preconditions.checkNotNull(type, "tags type is null");
		
		ContentValues values = new ContentValues();
		values.put(TagTable.TEXT.getColumnName(), tag.getText());
		values.put(TagTable.TYPE_ID.getColumnName(), type.getId());
		values.put(TagTable.PAGE_ID.getColumnName(), tag.getPageId());
		values.put(TagTable.STATE.getColumnName(), tag.getState());
		values.put(TagTable.NOTEBOOK_ID.getColumnName(), tag.getNotebookId());
		values.put(TagTable.OBJECT_ID.getColumnName(), tag.getObjectId());
		values.put(TagTable.TAG_INDEX.getColumnName(), tag.getTagIndex());
		long tagId = database.insert("Tags", null, values);
		tag.setTagId(tagId);
	}
	
	/**
	 * NOTEBOOK_ID is not rewritten on update; the row is found by the id kept in getTagId.
	 */
	public final void updateTag(PageSummary tag) {
		Preconditions.checkNotNull(tag, "tag is null");
		
		Section type = tag.getType();
		Preconditions.checkNotNull(type, "tags type is null");
		
		ContentValues values = new ContentValues();
		values.put(TagTable.TEXT.getColumnName(), tag.getText());
		values.put(TagTable.TYPE_ID.getColumnName(), type.getId());
		values.put(TagTable.PAGE_ID.getColumnName(), tag.getPageId());
		values.put(TagTable.STATE.getColumnName(), tag.getState());
		values.put(TagTable.OBJECT_ID.getColumnName(), tag.getObjectId());
		values.put(TagTable.TAG_INDEX.getColumnName(), tag.getTagIndex());
		// Finds the row by the tag's current TAG_ID, so the tag must already carry an id from an
		// insert or readTag; if no row matches, nothing changes and the count is not reported.
		database.update("Tags", values, TAG_ID_WHERE,
				new String[] { String.valueOf(tag.getTagId()) });
	}

	/**
	 * The new row id is set on the type and the type is cached under it, so tagTypeById finds it
	 * without reloading.
	 */
	public final void insertTagType(Section type) {
		Preconditions.checkNotNull(type, "tagType is null");
		
		ContentValues values = new ContentValues();
		values.put(TagTypeTable.NAME.getColumnName(), type.getName());
		values.put(TagTypeTable.ICON.getColumnName(), type.getIcon());
		long typeId = database.insert("TagTypes", null, values);
		type.setId(typeId);
		tagTypeCache.put(typeId, type);
	}
	
	public final void clearAll() {
		// Both deletes share one transaction; if either throws, endTransaction runs without
		// setTransactionSuccessful and both are rolled back.
		database.beginTransaction();
		try {
			database.execSQL("DELETE FROM TagTypes");
			database.execSQL("DELETE FROM Tags");
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	private void deleteTag(PageSummary tag) {
		Preconditions.checkNotNull(tag, "tag is null");
		database.delete("Tags", TAG_ID_WHERE,
				new String[] { String.valueOf(tag.getTagId()) });
	}
	
	/**
	 * Removes every tag row of the object, whatever its tag index.
	 */
	public final void deleteByObjectId(String objectId) {
		Preconditions.checkNotNull(objectId, "objectId is null");
		database.delete("Tags", OBJECT_ID_WHERE, new String[] { objectId });
	}
	
	/**
	 * page must be non-null; there is no Preconditions check here, so null fails at getId.
	 */
	public final void deleteByPage(FeedEntry page) {
		database.delete("Tags", PAGE_ID_WHERE,
				new String[] { String.valueOf(page.getId()) });
	}
	
	public final TagIndex queryTags(String query, int mode) {
        // Qualified with Tags. because the join queries also include NotebookItems, which has its
        // own HIDDEN_STATE column.
        String selection = "Tags." + TagTable.HIDDEN_STATE + " != 1";
        String[] selectionArgs = null;
        if (query != null) {
            selection = selection + " AND " + TagTable.TEXT + " LIKE '%' || ? || '%' ESCAPE '\\'";
            // A null query skips the text filter and leaves selectionArgs null; otherwise, for
            // example, query "re" in mode 2 binds the escaped "re" and goes to queryByParent.
            selectionArgs = new String[]{SizeFormatter.escapeForLike(query)};
        }
        return queryByMode(mode, selection, selectionArgs);
	}

	public final TagIndex queryTagsInNotebook(String query, int mode,
			long notebookId) {
		// The notebook id is the first placeholder, so it is bound before the text pattern.
		String selection = TagTable.NOTEBOOK_ID + " = ?"
				+ " AND Tags." + TagTable.HIDDEN_STATE + " != 1";
		String[] selectionArgs;
		if (query != null) {
			selection = selection + " AND " + TagTable.TEXT + " LIKE '%' || ? || '%' ESCAPE '\\'";
			selectionArgs = new String[] {String.valueOf(notebookId), SizeFormatter.escapeForLike(query)};
		} else {
			selectionArgs = new String[] {String.valueOf(notebookId)};
		}
		
		return queryByMode(mode, selection, selectionArgs);
	}
	
	private TagIndex queryByMode(int mode, String selection, String[] selectionArgs) {
		// Any mode other than 1 or 2, including MODE_ALL, falls through to queryAll.
		switch (mode) {
		case 1:
			return queryByOwner(selection, selectionArgs);
		
		case 2:
			return queryByParent(selection, selectionArgs);
	
		default:
			return queryAll(selection, selectionArgs);
		}
	}
	
	/**
	 * Flat list ordered by text; each tag gets its page path from a TagLoader created once for
	 * this call.
	 */
	private TagIndex queryAll(String selection, String[] selectionArgs) {
		Cursor cursor = database.query("Tags",
				TagColumn.COLUMN_NAMES,
				selection,
				selectionArgs,
				null, null,
				TEXT_COLUMN);
		
		try {
			TagLoader loader = new TagLoader(database);
			TagIndex tagList = new TagIndex();
			
			while (cursor.moveToNext()) {
				PageSummary tag = readTag(cursor);
				tag.setPagePath(loader.load(tag.getPageId()));
				
				tagList.addTag(tag);
			}
			
			return tagList;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Ordered by owner name and then text, so each owner's tags arrive together; the owner name is
	 * read at index 8 and passed to addToGroup.
	 */
	private TagIndex queryByOwner(String selection, String[] selectionArgs) {
		Cursor cursor = database.query(TAGS_NOTEBOOK_JOIN,
				OwnerTagColumn.COLUMN_NAMES,
				selection,
				selectionArgs,
				null, null,
				NotebookItemTable.NAME + "," + TEXT_COLUMN);
		
		try {
			TagLoader loader = new TagLoader(database);
			TagIndex list = new TagIndex();
			
			while (cursor.moveToNext()) {
				PageSummary tag = readTag(cursor);
				tag.setPagePath(loader.load(tag.getPageId()));
				
				String owner = cursor.getString(OwnerTagColumn.OWNER_ITEM_NAME_POSITION.ordinal());
				
				list.addToGroup(tag, owner);
			}
			
			return list;
		} finally {
			cursor.close();
		}
	}
	
	private TagIndex queryByParent(String selection, String[] selectionArgs) {
		
		// Appends the LEVEL 1 filter to whatever selection the caller built, or uses it alone when
		// there is none.
		if (selection == null) {
			selection = LEVEL_ONE_WHERE;
		} else {
			selection = selection + " AND " + LEVEL_ONE_WHERE;
		}
		
		Cursor cursor = database.query(TAGS_PAGE_PATH_JOIN,
				OwnerTagColumn.COLUMN_NAMES,
				selection,
				selectionArgs,
				null, null,
				NotebookItemTable.NAME + "," + TEXT_COLUMN);
		
		try {
			TagLoader loader = new TagLoader(database);
			TagIndex list = new TagIndex();
			
			while (cursor.moveToNext()) {
				PageSummary tag = readTag(cursor);
				tag.setPagePath(loader.load(tag.getPageId()));
				
				String owner = cursor.getString(OwnerTagColumn.OWNER_ITEM_NAME_POSITION.ordinal());
				
				list.addToGroup(tag, owner);
			}
			
			return list;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * An empty cache is filled once; a missing id triggers one more full reload. Example: cache
	 * holds types 1 and 2 and a row has type 5, so TagTypes is read again; if 5 is still absent,
	 * null is returned and the tag gets a null type.
	 */
	private Section tagTypeById(long typeId) {
		if (tagTypeCache.isEmpty()) {
			loadTagTypes();
		}
		Section type = tagTypeCache.get(typeId);
		if (type == null) {
			loadTagTypes();
		}
		return tagTypeCache.get(typeId);
	}

	/**
	 * Reads every row, hidden ones included, with no ordering and no page path.
	 */
	private ArrayList<PageSummary> readAllTags() {
		Cursor cursor = database.query("Tags", 
			TagColumn.COLUMN_NAMES,
			null, null, null, null, null
		);
		
		ArrayList<PageSummary> tags = new ArrayList<PageSummary>();
		
		try {
			while (cursor.moveToNext()) {
				PageSummary tag = readTag(cursor);
				tags.add(tag);
			}
		} finally {
			cursor.close();
		}
		
		return tags;
	}
	
	/**
	 * Indexes come from TagColumn ordinals, which also fit OwnerTagColumn cursors because their
	 * first eight columns line up.
	 */
	private PageSummary readTag(Cursor cursor) {
		PageSummary tag = new PageSummary();
		tag.setTagId(cursor.getLong(TagColumn.TAG_ID_POSITION.ordinal()));
		tag.setText(cursor.getString(TagColumn.TAG_TEXT_POSITION.ordinal()));
		tag.setState(cursor.getInt(TagColumn.TAG_STATE_POSITION.ordinal()));
		tag.setPageId(cursor.getLong(TagColumn.TAG_PAGE_ID_POSITION.ordinal()));
		
		// May hit the database when the type id is not yet cached.
		Section type = tagTypeById(cursor.getLong(TagColumn.TAG_TYPE_ID_POSITION.ordinal()));
		tag.setType(type);
		
		tag.setNotebookId(cursor.getLong(TagColumn.TAG_NOTEBOOK_ID_POSITION.ordinal()));
		tag.setObjectId(cursor.getString(TagColumn.TAG_OBJECT_ID_POSITION.ordinal()));
		tag.setTagIndex(cursor.getInt(TagColumn.TAG_INDEX_POSITION.ordinal()));
		return tag;
	}
	
	/**
	 * Adds or replaces entries and never removes any; a reload puts new Section objects in place
	 * of those already cached.
	 */
	private void loadTagTypes() {
		Cursor cursor = database.query("TagTypes",
			new String[] {
				TagTypeTable.TAG_TYPE_ID.getColumnName(),
				TagTypeTable.NAME.getColumnName(),
				TagTypeTable.ICON.getColumnName(),
			},
			null, null, null, null, null
		);
		
		try {
			while (cursor.moveToNext()) {
				Section type = new Section();
				
				long id = cursor.getLong(0);
				type.setId(id);
				type.setName(cursor.getString(1));
				type.setIcon(cursor.getString(2));
				
				tagTypeCache.put(id, type);
			}
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Targets only rows matching both objectId and tagIndex; returns true when at least one row
	 * changed.
	 */
	public final boolean updateState(String objectId, int tagIndex, int state) {
		Preconditions.checkNotNull(objectId, "objectId is null");
		
		ContentValues values = new ContentValues();
		values.put(TagTable.STATE.getColumnName(), state);
		int count = database.update("Tags", values, 
				TagTable.OBJECT_ID + " = ? AND " +
				TagTable.TAG_INDEX + " = ?",
				new String[] {objectId, String.valueOf(tagIndex)}
		);
		
		return count > 0;
	}
	
	/**
	 * Every tag of the object gets the same text; the returned count is 0 when none match.
	 */
	public final int updateText(String objectId, String text) {
		Preconditions.checkNotNull(objectId, "objectId is null");
		Preconditions.checkNotNull(text, "text is null");
		
		ContentValues values = new ContentValues();
		values.put(TagTable.TEXT.getColumnName(), text);
		int count = database.update("Tags", values,
				TagTable.OBJECT_ID.getColumnName() + " = ?",
				new String[]{ objectId }
		);
		
		return count;
	}
}
