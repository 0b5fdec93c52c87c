/*
 * Holds the tags screen state that the view binds to: the loaded tag index, the visibility of the
 * progress bar and of the nothing-found and search labels, and the search text. The visibility and
 * search-text setters each fire a property change with the old and new value. Loaded tags pass
 * through TagListBuilder into an AnimationManager, whose scheduler serves as the list adapter and
 * whose controller serves as the item click listener. Opening a row navigates to its page along
 * with the page ids of all loaded tags. Toggling a tag's completion runs a background task that
 * records a SetTagCompletion command, updates the tag and touches its page in one transaction.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import static unnamed.Preconditions.checkNotNull;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

import java.util.Date;

import unnamed.AbstractTask;
import unnamed.AnimationManager;
import unnamed.AnimationView;
import unnamed.Command;
import unnamed.CommandStore;
import unnamed.KeyValuePair;
import unnamed.NoteDatabaseHelper;
import unnamed.NotebookStore;
import unnamed.OutOfMemoryChecker;
import unnamed.PageNavigator;
import unnamed.PageSummary;
import unnamed.TagDatabase;
import unnamed.TagIndex;
import unnamed.ValueAction;
import unnamed.ViewAnimation;

final class TagsScreenController extends AbstractTask {
	private static final String LOG_TAG = "ScreenTagsDataContext";
	private final Context context;
	private final AnimationManager adapter;
	private final TagIconFactory iconFactory;

	private TagIndex tags;
	private int progressBarVisibility = View.GONE;
	private int nothingFoundVisibility = View.GONE;
	private int searchLabelVisibility = View.GONE;
	private final TagListBuilder listBuilder;

	private String searchText;
	/**
	 * Page ids of every loaded tag in list order, passed to PageNavigator together with the id of
	 * the opened page. Null until the first setTagData.
	 */
	private long[] tagIds;

	public TagsScreenController(final Context context, final AnimationView uiAnimation) {
		checkNotNull(context, "'context' must be non-null reference");
		checkNotNull(uiAnimation, "'uiAnimation' must be non-null reference");

		this.context = context;

		ValueAction<ViewAnimation> navigateAction = new ValueAction<ViewAnimation>() {

			@Override
			public void invoke(ViewAnimation item) {
				navigate(item);
            }

            private void navigate(ViewAnimation item) {
                // A click can navigate only when the context is an Activity and the clicked item
                // is a TagListItem.
                final Activity context = (Activity) TagsScreenController.this.context;
                PageNavigator.navigate(((TagListItem) item).getTag().getPageId(), context, tagIds, null);
            }            
		};

		// Each controller owns its icon factory, and releaseIcons frees it.
		iconFactory = new TagIconFactory(context);
		this.tags = new TagIndex();
		adapter = new AnimationManager(uiAnimation, navigateAction);
		// One OutOfMemoryChecker per controller, shared by all its rows, so a failure in one row
		// stops icon loads in all of them.
		listBuilder = new TagListBuilder(context, iconFactory, new OutOfMemoryChecker(), new TagToggleListener());
	}

	public ListAdapter getAdapter() {
		return adapter.getScheduler();
	}

	/**
	 * Counts the tags first so the id array has exactly the right size, then fills it in group and
	 * tag order. For groups of 2 and 3 tags, ids 0 to 4 are filled and the second group starts at
	 * index 2. The index is then rebuilt into list rows.
	 */
	public void setTagData(final TagIndex toSet) {
        int totalTagCount = 0;
		int groupCount = toSet.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
            totalTagCount += toSet.getGroup(i).getTagCount();
		}

        tagIds = new long[totalTagCount];
        int index = 0;
		for (int i = 0; i < groupCount; i++) {
            final TagIndex.TagGroup group = toSet.getGroup(i);
            final int tagsInGroup = group.getTagCount();
			for (int j = 0; j < tagsInGroup; j++) {
                tagIds[index++] = group.getTag(j).getPageId();
            }
        }

		tags = toSet;
		adapter.enqueueAll(listBuilder.buildItems(tags));
	}

    private void fillTagIds(TagIndex group) {
        final int groupCount = group.getGroupCount();
        int totalTagCount = 0;
		for (int i = 0; i < groupCount; i++) {
            totalTagCount += group.getGroup(i).getTagCount();
		}

        tagIds = new long[totalTagCount];
        int index = 0;
		for (int i = 0; i < groupCount; i++) {
            final TagIndex.TagGroup tmp = group.getGroup(i);
            final int tagsInGroup = tmp.getTagCount();
			for (int j = 0; j < tagsInGroup; j++) {
                tagIds[index++] = tmp.getTag(j).getPageId();
            }
        }
    }

	public void releaseIcons() {
		iconFactory.release();
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return adapter.getController();
	}

	public int getNothingFoundVisibility() {
		return nothingFoundVisibility;
	}

	public int getProgressBarVisibility() {
		return progressBarVisibility;
	}

	public void setProgressBarVisibility(final int progressBarVisibility) {
		int oldValue = this.progressBarVisibility;
		this.progressBarVisibility = progressBarVisibility;
		propertyChangeSupport.firePropertyChange("progressBarVisibility", oldValue, progressBarVisibility);
	}

	public void setNothingFoundVisibility(final int nothingFoundVisibility) {
		int oldValue = this.nothingFoundVisibility;
		this.nothingFoundVisibility = nothingFoundVisibility;
		propertyChangeSupport.firePropertyChange("nothingFoundLabelVisibility", oldValue, nothingFoundVisibility);
	}

	/**
	 * Replaces the rows with an empty list. tagIds keeps its previous values until the next
	 * setTagData.
	 */
	public void resetTags() {
		tags = new TagIndex();
		adapter.enqueueAll(listBuilder.buildItems(tags));
	}

	public int getSearchLabelVisibility() {
		return searchLabelVisibility;
	}

	public void setSearchLabelVisibility(final int searchLabelVisibility) {
		final int oldValue = this.searchLabelVisibility;
		this.searchLabelVisibility = searchLabelVisibility;
		propertyChangeSupport.firePropertyChange("searchLabelVisibility", oldValue, searchLabelVisibility);
	}

	/**
	 * Joins the localized prefix and the search text with a single space.
	 */
	public CharSequence buildSearchLabel() {
		return context.getString(R.string.searching_for_label) + " " + searchText;
	}

	public void setSearchText(final String searchText) {
		final String oldValue = this.searchText;
		this.searchText = searchText;
		propertyChangeSupport.firePropertyChange("searchLabelText", oldValue, searchText);
	}

	/**
	 * Each toggle starts its own TagCompletionTask for the tapped tag.
	 */
	private final class TagToggleListener implements ValueAction<PageSummary> {
		public TagToggleListener() {
		}

		@Override
		public void invoke(final PageSummary item) {
			startToggle(item);
		}

		private void startToggle(final PageSummary model) {
			new TagCompletionTask().execute(model);
		}
	}

	private final class TagCompletionTask extends AsyncTask<PageSummary, Void, Integer> {
		/**
		 * Status codes returned by the task. A null status means there is nothing to report,
		 * either after success or after an interrupted wait.
		 */
		private static final int RESYNC_NEEDED_CODE = 0;
		private static final int DB_OPEN_FAILED_CODE = 1;
		private TagsScreenController controller;

		private TagCompletionTask() {
			controller = TagsScreenController.this;
		}

		@Override
		protected Integer doInBackground(final PageSummary... params) {
			return updateTagCompletion(params);
		}

		@Override
		protected void onPostExecute(final Integer result) {
			showResult(result);
		}

		/**
		 * Flips the tag's completion, records it and returns a status for showResult. Null
		 * arguments, an empty array or a null first element do nothing and return null.
		 */
		private Integer updateTagCompletion(final PageSummary... params) {
			Integer returnStatus = null;

			if ((null != params) && (params.length > 0) && (null != params[0])) {
				final PageSummary model = params[0];
				// Without an object id the command cannot name its owner, so the user is told to
				// resync.
				if (null == model.getObjectId()) {
					returnStatus = Integer.valueOf(RESYNC_NEEDED_CODE);
				} else {
					// State 1 becomes 0 and any other state becomes 1. The model is changed before
					// the write so the command and updateTag read the new value.
					final int newValue = (1 == model.getState()) ? 0 : 1;
					model.setState(newValue);

					try {
						NoteDatabaseHelper.getLock().acquire();
						try {
							final SQLiteDatabase db = new NoteDatabaseHelper(context).getWritableDatabase();
							final CommandStore commandStore = new CommandStore(db);
							final TagDatabase tagsDb = new TagDatabase(db);
							final NotebookStore notebookRepository = new NotebookStore(db);
							// The command, the tag update and the page touch are written in one
							// transaction. If any step throws, endTransaction without
							// setTransactionSuccessful rolls all of them back.
							db.beginTransaction();
							try {
								final Command command = new Command();
								command.setType("SetTagCompletion");
								command.setDate(new Date());
								command.setPageId(model.getPageId());
								// The id argument combines the object id with the tag index;
								// ownerID and index repeat the two parts separately.
								command.addArgument(new KeyValuePair("id", model.getObjectId() + model.getTagIndex()));
								command.addArgument(new KeyValuePair("ownerID", model.getObjectId()));
								command.addArgument(new KeyValuePair("index", String.valueOf(model.getTagIndex())));
								// Sends completed as the text true or false, taken from the new
								// state.
								command.addArgument(new KeyValuePair("completed", String.valueOf(1 == model.getState())));
								commandStore.insertCommand(command);
								tagsDb.updateTag(model);
								notebookRepository.touch(model.getPageId(), new Date());
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
								// The database is closed in the same finally, after the
								// transaction ends, whether or not it committed.
								db.close();
							}
						} catch (final SQLiteException sqle) {
							returnStatus = Integer.valueOf(DB_OPEN_FAILED_CODE);
						} finally {
							NoteDatabaseHelper.getLock().release();
						}
					} catch (final InterruptedException e) {
						Log.w(LOG_TAG, "Interrupted while wait for db semaphore", e);
					}
				}
			}

			return returnStatus;
		}

		private void showResult(final Integer result) {
			if (null != result) {
				switch (result.intValue()) {
					case RESYNC_NEEDED_CODE:
						Toast.makeText(context, R.string.error_need_to_resync_due_db_update, Toast.LENGTH_LONG).show();
						break;
					case DB_OPEN_FAILED_CODE:
						Toast.makeText(context, R.string.error_db_open_fail, Toast.LENGTH_LONG).show();
						break;
					default: /*no action*/
				}
			}

			// Runs for every result so the list redraws its rows from the tags' current state.
			TagsScreenController.this.adapter.getScheduler().notifyDataSetChanged();
		}
	}
}
