/*
 * Looks up one row of the Images table by path and turns it into an ImageEntry. The database
 * handle comes from the caller and is never closed here.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import unnamed.DatabaseContract.ImageTable;

/**
 * Reads the Images table.
 */
public final class ImageDao
{
	private static final String[] COLUMNS = {
		ImageTable.FILE_PATH.getColumnName(),
		ImageTable.OFFSET.getColumnName(),
		ImageTable.LENGTH.getColumnName(),
		ImageTable.MIME_TYPE.getColumnName()
	};

	private final SQLiteDatabase database;

	public ImageDao(SQLiteDatabase database)
	{
		Preconditions.checkNotNull(database, "database is null");
		this.database = database;
	}

	/**
	 * The image stored under the given path, or null if there is none.
	 */
	public final ImageEntry findByPath(String path)
	{
		// Matches on the PATH column through a bound argument. The result columns come back in
		// COLUMNS order, which the getters below read as indexes 0 to 3.
		final Cursor cursor = database.query("Images", COLUMNS, ImageTable.PATH + " = ?",
			new String[] { path }, null, null, null);
		try
		{
			// If several rows share the path, only the first one the cursor returns is used.
			if (!cursor.moveToFirst())
			{
				return null;
			}
			return new ImageEntry(cursor.getString(0), cursor.getLong(1), cursor.getLong(2),
				cursor.getString(3));
		}
		finally
		{
			cursor.close();
		}
	}
}
