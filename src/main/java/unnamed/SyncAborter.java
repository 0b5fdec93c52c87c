package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

/**
 * Cleans up after the sync process.
 */
public final class SyncAborter
{
	private final SyncSettings settings;

	/**
	 * Initializes the SyncAborter dependencies.
	 * @param settings
	 * the source of the settings.
	 */
	public SyncAborter(final SyncSettings settings) {
		Preconditions.checkNotNull(settings, "'settingsSource' must be non-null reference");
		this.settings = settings;
	}

	/**
	 * Removes the phantom metadata of sync in progress.
	 */
	public final void abort() {
		
		// The flag set by startSyncProgress still being present means a previous sync did not
		// finish cleanly.
		if (!settings.isSyncInProgress()) {
			
			/*
			 * This means, unless the sync progress state was externally modified,
			 * that there is nothing to do.
			 */
			return;
		}
		
		Context context = settings.getContext();
		
		// Wipes notebooks and tags and rebuilds the quick start content, because a partial sync
		// leaves the local data inconsistent.
		SQLiteDatabase db = new NoteDatabaseHelper(context).getWritableDatabase();
		
		try {
			new NotebookStore(db).deleteAll();
			new TagDatabase(db).clearAll();
			QuickStartGuideBuilder.build(db, context.getAssets());
		}
		finally {
			// The database is closed even if the rebuild throws; in that case the in-progress flag
			// stays set, so the cleanup runs again next time.
			db.close();
		}
		
		/* Remove sync in progress. */
		
		settings.clearSyncProgress();
		
		/* Display information about the performed action. */
		
		Toast syncAbortToast = Toast.makeText(context, R.string.sync_aborted, Toast.LENGTH_LONG);
		syncAbortToast.show();
	}
}
