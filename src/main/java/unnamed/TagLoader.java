package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Stand-in for the missing tag path loader: the names of the items above a tag's page (from the
 * tree closures), root first, which the tags list shows as the page path.
 */
public final class TagLoader
{
	private static final String PARENT_JOIN_TABLE =
		"TreeClosures JOIN NotebookItems ON (" +
		DatabaseContract.TreeClosureTable.PARENT_ID + " = " + DatabaseContract.NotebookItemTable.ITEM_ID + ")";

	private static final String CHILD_ID_WHERE =
		DatabaseContract.TreeClosureTable.CHILD_ID + " = ?";

	private static final String ORDER_BY_LEVEL_DESC =
		DatabaseContract.TreeClosureTable.LEVEL + " DESC";

	private final SQLiteDatabase database;

	public TagLoader(SQLiteDatabase db)
	{
		Preconditions.checkNotNull(db, "db is null");
		this.database = db;
	}

	public final ArrayList<String> load(long pageId)
	{
		Cursor cursor = database.query(PARENT_JOIN_TABLE,
			new String[] { DatabaseContract.NotebookItemTable.NAME.getColumnName() },
			CHILD_ID_WHERE,
			new String[] { String.valueOf(pageId) },
			null, null,
			ORDER_BY_LEVEL_DESC
		);

		ArrayList<String> names = new ArrayList<String>();
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return names;
	}
}
