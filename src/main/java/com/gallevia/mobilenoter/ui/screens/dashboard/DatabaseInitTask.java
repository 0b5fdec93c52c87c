/*
 * Does the dashboard splash's startup work off the main thread. Holding the NoteDatabaseHelper
 * lock, it rebuilds the quick start guide notebook when the stored guide version is below 2 or no
 * notebooks exist. It then copies the asset Design and JS folders to external storage once per JS
 * version. The result is a string resource id for an error, or null; onPostExecute shows any error
 * as a toast and posts message 0 to the activity's handler, timed so the splash lasts about two
 * seconds from the task's start.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

import java.io.File;
import java.io.IOException;

import unnamed.FilesUtils;
import unnamed.NoteDatabaseHelper;
import unnamed.NotebookList;
import unnamed.NotebookStore;
import unnamed.QuickStartGuideBuilder;

final class DatabaseInitTask extends AsyncTask<Object, Object, Integer> {
	DatabaseInitTask(ScreenDashboardActivity target) {
		activity = target;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// Start of the measurement that shortens the delay before the dashboard appears.
		long startTime = SystemClock.uptimeMillis();

		try {
			SharedPreferences defaultSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(activity);

			AssetManager assets = activity.getAssets();

			try {
				// The matching release sits in a finally block, so the lock is freed even when
				// database work throws.
				NoteDatabaseHelper.getLock().acquire();

				try {
					SQLiteDatabase db = new NoteDatabaseHelper(activity)
							.getWritableDatabase();
					try {
						NotebookStore notebookManager = new NotebookStore(db);
						NotebookList notebooks = notebookManager.loadNotebooks();

						boolean hideQsg = defaultSharedPrefs.getBoolean(
								"mobilenoter.settings.hide_qsg",
								false);
						int qsgVersion = defaultSharedPrefs.getInt(
								"mobilenoter.qsg.version", 1);

						// A first run, with the default version 1, rebuilds the guide; at version
						// 2, deleting every notebook brings the guide back.
						if (qsgVersion < 2
								|| notebooks.getCount() == 0) {
							// Update offline guide
							notebookManager
									.removeNotebook("QuickStartQuide");
							// The old guide notebook is removed by name just before this, so the
							// rebuild starts from no guide.
							QuickStartGuideBuilder.buildGuide(db, assets, hideQsg);
							SharedPreferences.Editor editor = defaultSharedPrefs.edit();
							editor.putInt("mobilenoter.qsg.version", 2);
							// The version is recorded only after the guide was built, so a failed
							// build is retried next start.
							editor.commit();
						}
					} finally {
						// The database closes before the enclosing finally releases the lock.
						db.close();
					}
				} finally {
					NoteDatabaseHelper.getLock().release();
				}
			} catch (InterruptedException e) {
				// lock not acquired: the guide is left as it is
			}

			// Runs even when waiting for the lock was interrupted.
			return updateJsScripts(assets, defaultSharedPrefs);

		} catch (SQLiteException e) {
			// An SQLiteException skips the JS update and reports low app memory.
			return R.string.error_not_enough_app_memory;
		} finally {
			// Runs on every return path, so the elapsed time is known even after an error.
			elapsedMillis = (SystemClock.uptimeMillis() - startTime);
		}
	}

	/**
	 * Same guide check and rebuild as in doInBackground, returning without changes when the wait
	 * for the lock is interrupted.
	 */
	private void ensureQuickStart(AssetManager assets,
			SharedPreferences defaultSharedPrefs) {
		try {
			NoteDatabaseHelper.getLock().acquire();
		} catch (InterruptedException e) {
			return;
		}

		try {
			SQLiteDatabase db = new NoteDatabaseHelper(activity)
					.getWritableDatabase();
			try {
				NotebookStore notebookManager = new NotebookStore(db);
				NotebookList notebooks = notebookManager.loadNotebooks();

				boolean hideQsg = defaultSharedPrefs.getBoolean(
						"mobilenoter.settings.hide_qsg",
						false);
				int qsgVersion = defaultSharedPrefs.getInt(
						"mobilenoter.qsg.version", 1);

				if (qsgVersion < 2
						|| notebooks.getCount() == 0) {
					// Update offline guide
					notebookManager
							.removeNotebook("QuickStartQuide");
					QuickStartGuideBuilder.buildGuide(db, assets, hideQsg);
					SharedPreferences.Editor editor = defaultSharedPrefs.edit();
					editor.putInt("mobilenoter.qsg.version", 2);
					editor.commit();
				}
			} finally {
				db.close();
			}
		} finally {
			NoteDatabaseHelper.getLock().release();
		}
	}

	/**
	 * Returns null when nothing needs reporting; stored version 6 means the copy was already done.
	 */
	private static Integer updateJsScripts(AssetManager assets,
			SharedPreferences defaultSharedPrefs) {
		int jsVersion = defaultSharedPrefs.getInt(
				"mobilenoter.js_version", 0);

		if (jsVersion == 6) {
			return null;
		}

		// The version stays unchanged here, so the copy is tried again on the next start.
		if (!FilesUtils.isExternalStorageMounted()) {
			// Request need to resync due to js update
			return R.string.error_need_to_resync_due_db_update;
		}

		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File appFolder = new File(sdCard,
					".mobilenoter");
			// Without the folder nothing is copied, yet version 6 is still recorded below.
			if (appFolder.exists() && appFolder.isDirectory()) {
				// Copy Design files
				FilesUtils.copyAssetDirectory(assets, appFolder,
						"pages_shared_data", "/Design");
				// Copy JS files
				FilesUtils.copyAssetDirectory(assets, appFolder,
						"pages_shared_data",
						"/JS");
			}
			// Reached only when both copies succeed; an IOException skips it, leaving the update
			// pending.
			SharedPreferences.Editor editor = defaultSharedPrefs.edit();
			editor.putInt("mobilenoter.js_version", 6);
			editor.commit();		
			
			Log.i("MobileNoter", "JScripts was updated");
		} catch (IOException e) {
			// Request need to resync due to js update
			return R.string.error_need_to_resync_due_db_update;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	private void showResult(Integer result) {
		// Null means success and shows no toast.
		if (result != null) {
			Toast.makeText(activity, result.intValue(), Toast.LENGTH_LONG)
					.show();
		}

		// A 1500 ms task leaves 500 ms of delay; past 2000 ms the delay is negative and the
		// message is not held back.
		activity.handler.sendEmptyMessageDelayed(0, 2000L
				- elapsedMillis);
	}

	private ScreenDashboardActivity activity;

	/**
	 * Set at the end of doInBackground and read in showResult.
	 */
	private long elapsedMillis = 0;

}
