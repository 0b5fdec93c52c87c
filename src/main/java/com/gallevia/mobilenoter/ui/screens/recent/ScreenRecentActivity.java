/*
 * Runs the recently visited screen. onCreate builds the view, wires it to a RecentPagesModel and
 * starts a load. Loads also start on every resume, after the title bar reports a successful sync,
 * and for one specific activity result code. Each load runs as a progress task that waits off the
 * UI thread for the shared database lock, then reloads the model on the UI thread and releases the
 * lock; cancelling the task finishes the activity.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

import unnamed.AnimationView;
import unnamed.ClassRegistry;
import unnamed.NoOpSyncListener;
import unnamed.NoteDatabaseHelper;
import unnamed.ProgressTask;
import unnamed.TitleBarController;

/**
 * Controls the 'Recently visited' screen which displays the last visited pages
 * representing them as grouped-by-last-visit date list.
 */
public final class ScreenRecentActivity extends Activity {

	private TitleBarController titleBar;
	private RecentPagesModel pagesModel;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.titleBar = new TitleBarController(this, ClassRegistry
				.getClassRef(), 0, 1);
		final ScreenRecentActivity activity = this;
		this.titleBar.setSyncListener(new NoOpSyncListener() {
			/*
			 * (non-Javadoc)
			 * @see unnamed.NoOpSyncListener#syncFinishedSuccessfully()
			 */
			@Override
			public final void syncFinishedSuccessfully() {
				activity.loadPages();
			}
		});

		// The screen view must exist before the model, because the model's AnimationView is built
		// from its list and touch blocker.
		final RecentScreenView screenView = new RecentScreenView(this);

		screenView.getListView().setSelector(R.drawable.list_selector);

		this.setContentView(screenView.getRoot());

		final TouchInputBlocker touchInputBlocker = screenView
				.getTouchInputBlocker();
		this.pagesModel = new RecentPagesModel(this, new AnimationView(screenView
				.getListView(), touchInputBlocker));

		// Binding the model installs its adapter and click listener on the list before the first
		// load.
		screenView.setModel(this.pagesModel);

		// onResume always follows onCreate, so a fresh start triggers two loads.
		this.loadPages();
	}

	/**
	 * Waits in the background for the database lock, then reloads the list of
	 * visited pages.
	 */
	private void loadPages() {
		final ScreenRecentActivity activity = this;

		final ProgressTask loadPagesTask = new ProgressTask(this,
				R.string.message_operation_is_in_progress) {
			// Written on the background thread and read in onCancelled on the UI thread, hence
			// volatile; it records whether this task holds the lock.
			private volatile boolean lockAcquired;

			@Override
			protected final void onCancelled() {
				try {
					super.onCancelled();
					activity.finish();
				} finally {
					// Releases only a lock that was actually taken, and clears the flag first so
					// the lock cannot be released twice.
					if (this.lockAcquired) {
						this.lockAcquired = false;
						NoteDatabaseHelper.getLock().release();
					}
				}
			};

			/*
			 * (non-Javadoc)
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected final void onPostExecute(final Object result) {
				try {
					super.onPostExecute(result);

					// The reload touches the database and views on the UI thread while this task
					// holds the lock; the finally block releases the lock even if reload throws.
					activity.pagesModel.reload();
				} finally {
					NoteDatabaseHelper.getLock().release();
				}
			}

			/*
			 * (non-Javadoc)
			 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
			 */
			@Override
			protected final Object doInBackground(final Object... params) {
				try {
					// Blocks until the lock is free. It runs off the UI thread, so the wait does
					// not freeze the screen; if interrupted, the flag stays false.
					NoteDatabaseHelper.getLock().acquire();
					this.lockAcquired = true;
				} catch (final InterruptedException e) {
				}

				return null;
			}

		};

		loadPagesTask.execute();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this result code triggers a reload; any other result leaves the list as it is.
		if (34 == resultCode) {
			this.loadPages();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected final void onResume() {
		super.onResume();

		this.loadPages();
		this.titleBar.updateWifiState();
	}
}
