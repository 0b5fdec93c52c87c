/*
 * Creates and upgrades the app's SQLite schema through the SQLiteOpenHelper callbacks. onCreate
 * builds all nine tables on a fresh database, and onUpgrade brings a version-1 database to version
 * 2 by adding the two command tables and two Tags columns. Each table's SQL is produced by
 * SqlUtils from the matching DatabaseContract column set. A static single-permit semaphore is
 * exposed so callers can serialize their own database work.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.Semaphore;

/**
 * Implementation of SQLiteOpenHelper specific to Mobile Noter.
 */
public final class NoteDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * The current version of the database.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * The name of the database file.
	 */
	private static final String
		DATABASE_NAME = "MobileNoter",
		LOG_TAG = "MobileNoterDatabaseHelper";
	/**
	 * Static with one permit, so at most one holder at a time across every helper instance; this
	 * class never acquires or releases it itself.
	 */
	private static final Semaphore lock = new Semaphore(1);
	public static Semaphore getLock()
	{
		return lock;
	}
	@SuppressWarnings("unused")
	private Context context;

	/**
	 * Creates a new NoteDatabaseHelper with the given context.
	 * @param context The context.
	 */
	public NoteDatabaseHelper(Context context)
	{
		// A null cursor factory selects the default cursor, and version 2 makes the framework call
		// onUpgrade when the stored database file is at version 1.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// A failing statement skips every statement after it, so the later tables are not created;
		// the exception is only logged and onCreate returns normally.
		try
		{
			db.execSQL(SqlUtils.createTableSql("TreeClosures", DatabaseContract.TreeClosureTable.values()));
			db.execSQL(SqlUtils.createTableSql("NotebookItems", DatabaseContract.NotebookItemTable.values()));
			db.execSQL(SqlUtils.createTableSql("TagTypes", DatabaseContract.TagTypeTable.values()));
			db.execSQL(SqlUtils.createTableSql("Tags", DatabaseContract.TagTable.values()));
			db.execSQL(SqlUtils.createTableSql("Attachments", DatabaseContract.Attachments.values()));
			db.execSQL(SqlUtils.createTableSql("Images", DatabaseContract.ImageTable.values()));
			db.execSQL(SqlUtils.createTableSql("NotebooksPositions", DatabaseContract.NotebookPositionTable.values()));
			db.execSQL(SqlUtils.createTableSql("Commands", DatabaseContract.CommandColumns.values()));
			db.execSQL(SqlUtils.createTableSql("CommandArgs", DatabaseContract.ArgumentColumns.values()));
		}
		catch(SQLiteException e)
		{
			Log.e(LOG_TAG, "Failed to create db", e);
		}
	}
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Example: oldVersion 1 with newVersion 2 runs all four statements, while an old version
		// of 2 or more runs nothing. There is no catch here, so a failed CREATE or ALTER
		// propagates to the framework.
		if(oldVersion < 2 && newVersion >= 2)
		{
			// Add commands related tables.
			db.execSQL(SqlUtils.createTableSql("Commands", DatabaseContract.CommandColumns.values()));
			db.execSQL(SqlUtils.createTableSql("CommandArgs", DatabaseContract.ArgumentColumns.values()));
			
			// Add ObjectID and TagIndex in to Tags table.
			db.execSQL("ALTER TABLE " + "Tags" + " ADD COLUMN " +
				DatabaseContract.TagTable.OBJECT_ID.getDefinition());
			db.execSQL("ALTER TABLE " + "Tags" + " ADD COLUMN " +
				DatabaseContract.TagTable.TAG_INDEX.getDefinition());
		}
	}
}
