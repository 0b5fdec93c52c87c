/*
 * Shows the tag list screen. Each refresh builds a new TagsScreenController, binds it to the
 * TagsScreenView and runs a TagsLoadTask, which reads grouped tags from the database off the main
 * thread and hands them to the controller. Loads start on create, on resume, after a successful
 * sync, on activity result 34, on a search intent, on a back press that clears the search, and on
 * a change of grouping. The fields searchQuery, groupingMode, notebookId and hasNotebookFilter are
 * shared with the task and decide what it queries. If a notebook filter is set and that notebook
 * no longer exists, the screen finishes with result code 34.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

import unnamed.AnimationView;
import unnamed.ClassRegistry;
import unnamed.NoOpSyncListener;
import unnamed.NoteDatabaseHelper;
import unnamed.NotebookStore;
import unnamed.TagDatabase;
import unnamed.TagIndex;
import unnamed.TitleBarController;
import unnamed.UiUtils;

public final class ScreenTagsActivity extends Activity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog and dismissDialog for the grouping
	 * chooser.
	 */
	private static final int GROUP_BY_DIALOG_ID = 1;

	/**
	 * Holds a notebook id read with getLong (the string value still says notebook_name); its
	 * presence alone switches on the notebook filter.
	 */
	private static String NOTEBOOK_ID_EXTRA = "com.gallevia.mobilenoter.notebook_name";

	/**
	 * The most recently started load, and the only one cancelLoadTask can stop.
	 */
	private TagsLoadTask loadTask;
	private boolean hasNotebookFilter = false;
	private long notebookId = 0;
	/**
	 * Null means no search. A non-null value is passed to each load and later shown in the search
	 * label.
	 */
	private String searchQuery;
	private AnimationView animation;
	private TitleBarController titleBar;
	private TagsScreenController dataController;
	private TagsScreenView screen;

	/**
	 * Current grouping passed to the tag queries. groupingModes maps a dialog choice index to a
	 * mode, so choice 2 gives mode 2.
	 */
	private int groupingMode = 0;
	private int[] groupingModes = {
		0,
		1,
		2
	};

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UiUtils.installMenuBackground(this);

        titleBar = new TitleBarController(this,
                ClassRegistry.getClassRef(), 0, 1);
        titleBar.hideTagsButton();
		// A finished sync reloads the list so that tags changed by the sync appear.
		titleBar.setSyncListener(new NoOpSyncListener() {
			@Override
			public void syncFinishedSuccessfully() {
				refreshTags();
			}
		});

		screen = new TagsScreenView(this, (byte) 0);
		screen.getTagList().setSelector(R.drawable.list_selector);
		setContentView(screen.getRoot());

		final TouchInputBlocker uiBlocker = screen.getTouchInputBlocker();
		animation = new AnimationView(screen.getTagList(), uiBlocker);

		refreshTags();
	}

	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 34 is the same result applyResults sets before finishing, so a started screen that
		// ends that way makes this list reload.
		if (34 == resultCode) {
			refreshTags();
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// Reloads on every resume, including right after onCreate's own load, so changes made on
		// other screens show up.
		refreshTags();
		titleBar.updateWifiState();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Icons are released while paused; the next resume builds a fresh controller and reloads.
		releaseTagIcons();
	}

	private void refreshTags() {
		// Release the old controller's icons first, before a new one replaces it.
		releaseTagIcons();
		dataController = new TagsScreenController(this, animation);
		screen.setModel(dataController);
		// The extra is read again on each refresh, so a new intent that carries it turns the
		// filter on. An intent without it leaves an earlier filter in place.
		if (getIntent().hasExtra(NOTEBOOK_ID_EXTRA)) {
			notebookId = getIntent().getExtras().getLong(NOTEBOOK_ID_EXTRA);
			hasNotebookFilter = true;
		}
		// Keeps a running search: onNewIntent is always followed by onResume.
		loadTask = new TagsLoadTask();
		loadTask.execute(searchQuery);
	}

	private void releaseTagIcons() {
		if (null != dataController) {
			dataController.releaseIcons();
		}
	}

	@Override
	protected final void onDestroy() {
		cancelLoadTask();
		super.onDestroy();
	}

	@Override
	protected final void onNewIntent(final Intent newIntent) {
		// Stored so that later refreshes read the notebook extra from this intent.
		setIntent(newIntent);
		if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
			cancelLoadTask();
			searchQuery = newIntent.getStringExtra(SearchManager.QUERY);
			loadTask = new TagsLoadTask();
			loadTask.execute(searchQuery);
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;
		// Back first leaves an active search by reloading the unfiltered list. Only a back press
		// with no search falls through to the default handling.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (null != searchQuery)) {
			searchQuery = null;
			startLoadTask();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_screen_tags_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if (R.id.menu_group_by == item.getItemId()) {
			showDialog(GROUP_BY_DIALOG_ID);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		if (GROUP_BY_DIALOG_ID == id) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Group by");
			// Choosing a row applies its index as the grouping and closes the dialog. showDialog
			// keeps the created dialog and reuses it on later openings.
			builder.setSingleChoiceItems(R.array.tags_grouping_options, 0,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					setGroupingMode(which);
					dismissDialog(GROUP_BY_DIALOG_ID);
				}
			});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Clears the search and reloads. Calling execute with no arguments leaves the new task's query
	 * null.
	 */
	private void startLoadTask() {
		searchQuery = null;
		loadTask = new TagsLoadTask();
		loadTask.execute();
	}

	private void cancelLoadTask() {
		// Only a RUNNING task is cancelled, with interruption, and dropped. A pending or finished
		// task is left as it is.
		if ((null != loadTask) && (AsyncTask.Status.RUNNING == loadTask.getStatus())) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void handleSearchIntent(final Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			cancelLoadTask();
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
			loadTask = new TagsLoadTask();
			loadTask.execute(searchQuery);
		}
	}

	/**
	 * Picking the mode already in use does nothing. A new mode cancels the running load and
	 * reloads with the current search.
	 */
	private void setGroupingMode(final int which) {
		final int newMode = groupingModes[which];
		if (newMode != groupingMode) {
			groupingMode = newMode;
			cancelLoadTask();

			loadTask = new TagsLoadTask();
			loadTask.execute(searchQuery);
		}
	}

	/**
	 * Runs one tag query in the background and applies the result on the main thread. query keeps
	 * the search text so applyResults can fill the label.
	 */
	private final class TagsLoadTask extends AsyncTask<String, Void, TagIndex> {
		private String query;

		@Override
		protected TagIndex doInBackground(final String... params) {
			return queryTags(params);
		}

		@Override
		protected void onPreExecute() {
			dataController.setProgressBarVisibility(View.VISIBLE);
			dataController.setNothingFoundVisibility(View.GONE);
			dataController.setSearchLabelVisibility(View.GONE);
			dataController.resetTags();
		}

		@Override
		protected void onPostExecute(final TagIndex data) {
			applyResults(data);
		}

		/**
		 * Opens a readable database under the shared lock, queries either all tags or one
		 * notebook's tags, and sorts the groups. It returns null only when the filtered notebook
		 * no longer exists, and an empty index when waiting for the lock is interrupted.
		 */
		private TagIndex queryTags(final String... params) {
			TagIndex toReturn = null;

			try {
				// The shared database lock is held for the whole read, including sortGroups(), and
				// always released in finally.
				NoteDatabaseHelper.getLock().acquire();
				try {
					final SQLiteDatabase db = new NoteDatabaseHelper(ScreenTagsActivity.this).getReadableDatabase();
					try {
						final NotebookStore notebookRepository = new NotebookStore(db);
						final TagDatabase tagsDb = new TagDatabase(db);
						// With no arguments the query stays null, which means no search.
						if (params.length > 0) {
							query = params[0];
						}
						if (!hasNotebookFilter) {
							toReturn = tagsDb.queryTags(query, groupingMode);
						} else {
							final boolean hasNotebook = notebookRepository.hasNotebook(notebookId);
							if (hasNotebook) {
								toReturn = tagsDb.queryTagsInNotebook(query, groupingMode, notebookId);
							} else {
								//notebook was deleted...
								return null;
							}
						}

						if (null != toReturn) {
							toReturn.sortGroups();
						}
					} finally {
						db.close();
					}
				} finally {
					NoteDatabaseHelper.getLock().release();
				}
			} catch (final InterruptedException ie) {
				toReturn = new TagIndex();
			}

			return toReturn;
		}

		private void applyResults(final TagIndex result) {
			// Null means the filtered notebook is gone, so the screen closes with result 34.
			if (null == result) {
				setResult(34);
				finish();
			} else {
				if (null != query) {
					dataController.setSearchText(query);
					dataController.setSearchLabelVisibility(View.VISIBLE);
				}

				dataController.setTagData(result);
				if (0 == result.getGroupCount()) {
					dataController.setNothingFoundVisibility(View.VISIBLE);
				}
				dataController.setProgressBarVisibility(View.GONE);

				// Sums the tags over all groups for the counter; for example, groups of 2 and 3
				// tags show 5.
				int count = 0;
				final int groupsCount = result.getGroupCount();
				for (int i = 0; i < groupsCount; i++) {
					count += result.getGroup(i).getTagCount();
				}

				screen.getTagsCountText().setText(Integer.toString(count));
			}
		}
	}
}
