/*
 * Finds notebook items whose search content contains a lowercased query, skipping hidden rows,
 * either across the whole table or only among descendants of one parent through the TreeClosures
 * table. Each matching row becomes a SearchItem in readItem, which then runs a second query to add
 * the item's ancestor names and take the notebook id from any ancestor of type 0. SQLite errors
 * are logged rather than thrown, so callers get whatever list was built.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

public final class NoteSearcher {

	private static final String SEARCH_LOG_TAG = "MobileNoterSearcher";

	private final SQLiteDatabase database;
	
	private static final int SCOPE_ALL = 0;
	
	private static final int SCOPE_NOTEBOOK = 1;
	
	private static final int SCOPE_PAGE = 2;
	
	/**
	 * Links each item to the closure rows where it is the child, so filtering on PARENT_ID selects
	 * that parent's descendants.
	 */
	private static final String CHILDREN_JOIN_TABLE = 
		"NotebookItems JOIN TreeClosures ON (" +
		DatabaseContract.NotebookItemTable.ITEM_ID + " = " + DatabaseContract.TreeClosureTable.CHILD_ID + ")";
	
	private static final String ORDER_BY_TYPE_DESC = 
		DatabaseContract.NotebookItemTable.TYPE + " DESC";
	
	/**
	 * Opposite direction: closure rows for one child joined to their parent items, giving each
	 * ancestor's name, type and id.
	 */
	private static final String PARENT_JOIN_TABLE =
		"TreeClosures JOIN NotebookItems ON (" +
		DatabaseContract.TreeClosureTable.PARENT_ID + " = " + DatabaseContract.NotebookItemTable.ITEM_ID + ")";
		
	/**
	 * Order matters: readItem and loadAncestors read name at 0, type at 1 and id at 2.
	 */
	private static final String[] ITEM_SUMMARY_COLUMNS = {
		DatabaseContract.NotebookItemTable.NAME.getColumnName(),
		DatabaseContract.NotebookItemTable.TYPE.getColumnName(),
		DatabaseContract.NotebookItemTable.ITEM_ID.getColumnName()
	};
	
	private static final String CHILD_ID_WHERE = 
		DatabaseContract.TreeClosureTable.CHILD_ID + " = ?";
	
	private static final String ORDER_BY_LEVEL_DESC = 
		DatabaseContract.TreeClosureTable.LEVEL + " DESC";
	
	/**
	 * readItem uses each constant's ordinal() as its cursor index, so it relies on COLUMN_NAMES
	 * listing the constants in declaration order; reordering constants moves both together.
	 */
	private enum ItemColumn {
		ITEM_ID_POSITION(DatabaseContract.NotebookItemTable.ITEM_ID.getColumnName()),
		
		ITEM_TYPE_POSITION(DatabaseContract.NotebookItemTable.TYPE.getColumnName()),
		
		NAME_POSITION(DatabaseContract.NotebookItemTable.NAME.getColumnName()),
		
		PAGE_CONTENT_URL_POSITION(DatabaseContract.NotebookItemTable.CONTENT_URL.getColumnName()),
		
		ITEM_COLOR_R_POSITION(DatabaseContract.NotebookItemTable.COLOR_R.getColumnName()),
		
		ITEM_COLOR_G_POSITION(DatabaseContract.NotebookItemTable.COLOR_G.getColumnName()),
		
		ITEM_COLOR_B_POSITION(DatabaseContract.NotebookItemTable.COLOR_B.getColumnName());
		
		static final String[] COLUMN_NAMES = SqlUtils.enumNames(values());
		
		private final String columnName;
		
		private ItemColumn(String columnName) {
			this.columnName = columnName;
		}
		
		/**
		 * Returns the column name rather than the constant name.
		 */
		@Override
		public final String toString() {
			return columnName;
		}
	}
	
	public NoteSearcher(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalArgumentException("db is null");
		}
		this.database = db;
	}
	
	/**
	 * A null query throws; an SQLiteException is logged and the list returned as it stands, which
	 * may be empty or hold only rows read before the error.
	 */
	public final ArrayList<SearchItem> search(String query) {
		if (query == null) {
			throw new IllegalArgumentException("query is null");
		}
		ArrayList<SearchItem> list = new ArrayList<SearchItem>();
		
		try {
			queryItems(query.toLowerCase(), list);
		} catch (SQLiteException e) {
			Log.e(SEARCH_LOG_TAG, "Failed to query database", e);
		}
		return list;
	}
	
	public final ArrayList<SearchItem> searchInParent(String query, long parentId) {
		if (query == null) {
			throw new IllegalArgumentException("query is null");
		}
		ArrayList<SearchItem> list = new ArrayList<SearchItem>();
		
		try {
			queryItemsInParent(query.toLowerCase(), parentId, list);
		} catch (SQLiteException e) {
			Log.e(SEARCH_LOG_TAG, "Failed to query database", e);
		}
		return list;
	}
	
	private void queryItems(String query, ArrayList<SearchItem> rdata) {
		// Hidden rows (state 1) are excluded; the query is escaped by escapeForLike and wrapped in
		// % on both sides, with backslash named as the escape character; results come highest type
		// first.
		Cursor cursor = database.query("NotebookItems",
			ItemColumn.COLUMN_NAMES,
			DatabaseContract.NotebookItemTable.HIDDEN_STATE + " != 1" +
			" AND " + DatabaseContract.NotebookItemTable.SEARCH_CONTENT + " LIKE '%' || ? || '%' ESCAPE '\\'",
			new String[] { SizeFormatter.escapeForLike(query) },
			null, null,
			ORDER_BY_TYPE_DESC
		);
		
		try {
			while (cursor.moveToNext()) {
				rdata.add(readItem(cursor));
			}
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Arguments follow placeholder order: parent id first, then the escaped pattern.
	 */
	private void queryItemsInParent(String query, long parentId, ArrayList<SearchItem> rdata) {
		Cursor cursor = database.query(CHILDREN_JOIN_TABLE,
				ItemColumn.COLUMN_NAMES,
				DatabaseContract.TreeClosureTable.PARENT_ID + " = ?" +
				" AND (" + DatabaseContract.NotebookItemTable.HIDDEN_STATE + " != 1" +
				" AND " + DatabaseContract.NotebookItemTable.SEARCH_CONTENT + " LIKE '%' || ? || '%' ESCAPE '\\'" + ")",
				new String[] { String.valueOf(parentId), SizeFormatter.escapeForLike(query) },
				null, null,
				ORDER_BY_TYPE_DESC
		);
		
		try {
			while (cursor.moveToNext()) {
				rdata.add(readItem(cursor));
			}
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Content URL and color stay null when their columns are null; color presence is decided by
	 * the R column alone.
	 */
	private SearchItem readItem(Cursor cursor) {
		final long id = cursor.getLong(ItemColumn.ITEM_ID_POSITION.ordinal());
		final String name = cursor.getString(ItemColumn.NAME_POSITION.ordinal());
		final int type = cursor.getInt(ItemColumn.ITEM_TYPE_POSITION.ordinal());
		
		String url = null;
		if (!cursor.isNull(ItemColumn.PAGE_CONTENT_URL_POSITION.ordinal())) {
			url = cursor.getString(ItemColumn.PAGE_CONTENT_URL_POSITION.ordinal());
		}
		
		ColorKey color = null;
		if (!cursor.isNull(ItemColumn.ITEM_COLOR_R_POSITION.ordinal())) {
			int r = cursor.getInt(ItemColumn.ITEM_COLOR_R_POSITION.ordinal());
			int g = cursor.getInt(ItemColumn.ITEM_COLOR_G_POSITION.ordinal());
			int b = cursor.getInt(ItemColumn.ITEM_COLOR_B_POSITION.ordinal());
			color = new ColorKey(r, g, b);
		}
		
		SearchItem item = new SearchItem(convertItemType(type));
		item.setItemId(id);
		item.setName(name);
		item.setContentUrl(url);
		item.setColor(color);
		
		// One extra query per result row fetches the ancestors, the same query loadAncestors runs.
		Cursor ancestors = database.query(PARENT_JOIN_TABLE,
				ITEM_SUMMARY_COLUMNS,
				CHILD_ID_WHERE,
				new String[] { String.valueOf(id) },
				null, null,
				ORDER_BY_LEVEL_DESC
		);
		
		try {
			while (ancestors.moveToNext()) {
				item.addAncestorName(ancestors.getString(0));
				// Stored type 0 marks a notebook; if several ancestors have type 0, the last one
				// in LEVEL-descending order sets the id.
				if (ancestors.getInt(1) == 0) {
					item.setNotebookId(ancestors.getLong(2));
				}
			}
		} finally {
			ancestors.close();
		}
		
		return item;
	}
	
	// Maps the stored item type to the type code used by SearchItem
	private static int convertItemType(int type) {
		// The three known codes are reversed: 0 gives 3, 1 gives 2, 2 gives 1, and any other value
		// gives 0.
		switch (type) {
		case 0:
			return 3;
			
		case 1:
			return 2;
			
		case 2:
			return 1;
			
		default:
			return 0;
		}
	}
	
	/**
	 * Appends to the item's existing ancestor names, so calling it twice for one item adds every
	 * name again.
	 */
	void loadAncestors(SearchItem item, long id) {
		Cursor cursor = database.query(PARENT_JOIN_TABLE, 
			ITEM_SUMMARY_COLUMNS,
			CHILD_ID_WHERE,
			new String[] { String.valueOf(id) },
			null, null,
			ORDER_BY_LEVEL_DESC
		);
		
		try {
			while (cursor.moveToNext()) {
				item.addAncestorName(cursor.getString(0));
				if (cursor.getInt(1) == 0) {
					item.setNotebookId(cursor.getLong(2));
				}
			}
		} finally {
			cursor.close();
		}
	}
}
