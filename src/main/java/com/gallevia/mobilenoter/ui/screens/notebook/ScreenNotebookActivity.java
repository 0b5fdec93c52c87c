/*
 * Shows one notebook's sections and pages. On each resume, after a successful sync, and when a
 * child returns result code 34, it reads the notebook and optional section ids from the intent and
 * runs NotebookLoader. On success it builds a fresh NotebookListController bound to the screen
 * view and the header icon. The controller's "selectedNotebookId" event drives both the header
 * icon and the title bar. On pause it stores the list scroll position and the section and group
 * state through the controller, unless a sync is running or the database lock is busy.
 */
package com.gallevia.mobilenoter.ui.screens.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.TileDrawable;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.AnimationView;
import unnamed.BiAction;
import unnamed.ClassRegistry;
import unnamed.NoOpSyncListener;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookList;
import unnamed.SyncAborter;
import unnamed.SyncSettings;
import unnamed.TitleBarController;
import unnamed.UiUtils;
import unnamed.VoidAction;

/**
 * Activity that displays the contents of a notebook.
 * 
 */
public final class ScreenNotebookActivity extends Activity {

	/**
	 * Replaced by a new instance on every successful load, and null until the first one, so the
	 * menu and search handlers read whichever instance is current.
	 */
	private NotebookListController notebookPresenter;

	/**
	 * <code>TitleBarController</code> instance for provide sync manager events
	 * to title bar.
	 */
	TitleBarController titleBar;

	private NotebookScreenView notebookScreen;
	private AnimationView listAnimator;

	/**
	 * The extra name used to identify notebook ID passed in intent extra.
	 */
	private final static String NOTEBOOK_ID_EXTRA = "com.gallevia.mobilenoter.notebook_id";

	/**
	 * The extra name used to identify section ID passed in intent extra.
	 */
	private static final String SECTION_ID_EXTRA = "com.gallevia.mobilenoter.section_id";

	/**
	 * Specifies if currently processing synchronization. This value is used for
	 * disable working with local database while synchronization process is
	 * executing.
	 */
	private boolean syncing = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (34 == resultCode) {
			loadNotebook(getIntent());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBar = new TitleBarController(this,
				ClassRegistry.getClassRef(), 0, 1);
		new SyncAborter(new SyncSettings(ScreenNotebookActivity.this)).abort();

		UiUtils.installMenuBackground(this);

		this.notebookScreen = new NotebookScreenView(this, (byte) 0);
		notebookScreen.getRootView().setTag(this.notebookScreen);
		setContentView(notebookScreen.getRootView());

		Drawable backDrawable = getResources().getDrawable(
				R.drawable.notebooks_list_background_tile);
		// The tile resource must be a bitmap drawable, otherwise this cast fails.
		Bitmap bitmap = ((BitmapDrawable) backDrawable).getBitmap();
		Drawable background = new TileDrawable(bitmap);
		ListView notebookList = (ListView) notebookScreen.getTopPanel().getListView();
		notebookList.setBackgroundDrawable(background);
		notebookList.setSelector(R.drawable.list_selector);

		notebookScreen.getPagesList().setSelector(R.drawable.list_selector);

		TouchInputBlocker blocker = notebookScreen.getInputBlocker();
		// The animator drives insert and removal on the pages list and uses the blocker to hold
		// off touches meanwhile. The same instance is handed to each new controller and released
		// in onPause.
		listAnimator = new AnimationView(notebookScreen.getPagesList(),
				blocker);

		final ScreenNotebookActivity activity = this;
		titleBar.setSyncListener(new NoOpSyncListener() {
			@Override
			public void syncStarted() {
				syncing = true;
			}

			@Override
			public void syncFailed() {
				syncing = false;
			}

			@Override
			public void syncFinishedSuccessfully() {
				// The reload runs before the flag is cleared, so an onPause that arrives in
				// between still skips saving.
				loadNotebook(activity.getIntent());
				syncing = false;
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on each resume, so changes made elsewhere while paused are picked up. It reads
		// getIntent(), which onNewIntent keeps current.
		loadNotebook(getIntent());

		titleBar.updateWifiState();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (syncing) {
			return;
		}
		// tryAcquire does not wait. If the lock is held, nothing is saved and the animator is not
		// released on this pause.
		if (NoteDatabaseHelper.getLock().tryAcquire()) {
			try {
				if (notebookScreen != null && notebookPresenter != null) {
					int position = notebookScreen.getPagesList()
							.getFirstVisiblePosition();
					View topView = notebookScreen.getPagesList().getChildAt(0);
					// For example, if the first visible row is 5 and its view starts 20 px above
					// the list top, (5, -20) is saved and later passed to setSelectionFromTop.
					// With no child views the offset falls back to 0.
					int offset = (topView == null) ? 0 : topView.getTop();
					notebookPresenter.saveScrollPosition(position, offset);
				}
				if (listAnimator != null) {
					listAnimator.release();
				}
			} finally {
				NoteDatabaseHelper.getLock().release();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, a reused activity would keep reading the old extras when onResume reloads.
		setIntent(intent);
	}

	/**
	 * Load notebook from intent.
	 * 
	 * @param intent
	 *            The intent from which notebook identifier will be got.
	 */
	private void loadNotebook(Intent intent) {
		// -1 marks an absent extra. A missing section id leads to restoring the scroll position
		// instead of selecting a section.
		long notebookId = intent.getLongExtra(NOTEBOOK_ID_EXTRA, -1);
		final long sectionId = intent.getLongExtra(SECTION_ID_EXTRA, -1);
		final ScreenNotebookActivity activity = this;
		// The first callback receives the notebook list and the selected notebook. The second
		// callback closes the activity.
		NotebookLoader notebooksLoader = new NotebookLoader(this, notebookId,
				new BiAction() {
					@Override
					public void invoke(Object object, Object object2) {
						NotebookList list = (NotebookList) object;
						Notebook notebook = (Notebook) object2;
						bindNotebook(list, notebook);
					}

					private void bindNotebook(NotebookList notebooks,
							Notebook selectedNotebook) {
						// A null list is replaced by an empty one, so the screen still gets a
						// controller to bind.
						if (notebooks == null) {
							notebooks = new NotebookList();
						}
						activity.bindNotebook(activity.notebookScreen, notebooks);
						if (selectedNotebook != null) {
							notebookPresenter
									.setSelectedNotebook(selectedNotebook);
							// An explicit section wins over the saved scroll position. Selecting
							// it expands its ancestors and moves the selection there.
							if (-1 != sectionId) {
								notebookPresenter.selectItemById(sectionId);
							} else {
								restoreScrollPosition();
							}
						}
					}
				}, new VoidAction() {
					@Override
					public void invoke() {
						finish();
					}
				});
		notebooksLoader.execute();
	}

	/**
	 * Restore scroll position to last.
	 */
	private void restoreScrollPosition() {
		Pair<Integer, Integer> pos = notebookPresenter
				.getSavedScrollPosition();
		if (pos != null) {
			int sectionPosition = pos.first;
			int topOffset = pos.second;
			// A stale saved position is ignored. For example, position 12 with only 10 rows in the
			// adapter leaves the list where it is.
			if (sectionPosition >= 0
					&& sectionPosition < notebookScreen.getPagesList()
							.getAdapter().getCount()) {
				notebookScreen.getPagesList().setSelectionFromTop(
						sectionPosition, topOffset);
			}
		}
	}

	/**
	 * On-search event handler. Put current notebook id to the search context
	 * and begin search.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appSearchData = new Bundle();
		// Before the first load there is no controller, so the search starts without a parent
		// notebook id.
		long notebookId = (notebookPresenter != null) ? notebookPresenter
				.getSelectedNotebookId() : -1;
		if (-1 != notebookId) {
			appSearchData.putLong("com.gallevia.mobilenoter.search_context_parent_id", notebookId);
		}
		startSearch(null, false, appSearchData, false);
		return true;
	}

	/**
	 * Prepare menu view.
	 * 
	 * {@link Activity.onCreateOptionsMenu}, description for overridden method.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_screen_notebook, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles menu item selection.
	 * 
	 * {@link Activity.onMenuItemSelected}, description for overridden method.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.screen_notebook_menu_expand_all:
			notebookPresenter.expandAll();
			break;
		case R.id.screen_notebook_menu_collapse_all:
			notebookPresenter.collapseAll();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void bindNotebook(NotebookScreenView notebookScreen,
			NotebookList notebookList) {
		notebookPresenter = new NotebookListController(notebookList,
				this, listAnimator);
		final NotebookIconBinder iconBinder = new NotebookIconBinder(
				notebookPresenter);
		// This listener turns a notebook change into the icon binder's own change event, so the
		// header refreshes its icon. It is registered before the models are set, so the header
		// sees the first selection.
		notebookPresenter.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent object) {
				String property = object.getPropertyName();
				if ("selectedNotebookId".equals(property)) {
					iconBinder.notifyIconChanged();
				}
			}
		});
		notebookScreen.setModel(notebookPresenter);
		notebookScreen.getNotebookHeader().getHeaderViews()
				.setModel(iconBinder);
		notebookPresenter.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent object) {
				Object updated = object.getNewValue();
				String property = object.getPropertyName();
				// Only a Long value updates the notebook id in the title bar.
				if ("selectedNotebookId".equals(property) && updated != null
						&& updated instanceof Long) {
					titleBar.setNotebookId(((Long) object.getNewValue())
							.longValue());
				}
			}
		});
	}

}
