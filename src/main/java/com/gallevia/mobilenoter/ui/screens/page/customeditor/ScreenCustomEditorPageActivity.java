/*
 * Shows one note page in an editable view: it loads the page record from the database, parses its
 * page.xml from storage or from the app assets, and wraps the result in a PageEditorContext bound
 * to the editor widgets. Loading runs in LoadPageTask. That task reads the database, then parses
 * the page on a worker thread with a 256 KB stack, and hands a LoadResult to onLoadPageFinish on
 * the UI thread. Saving goes through beginSavePage. It flushes the editor and lets dataContext
 * finish its own work. Then SavePageTask writes page.xml under the shared database lock and runs a
 * follow-up action. The fields dataContext, pagesNavigator and externalNavigationMap, and the
 * flags needSaveOnPause and fromActivityResult, link the lifecycle callbacks, menu handlers and
 * tasks.
 */
package com.gallevia.mobilenoter.ui.screens.page.customeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jallarix.OneNoteParser.model.OneNote.API.Page;
import com.jallarix.OneNoteParser.model.OneNote.API.Tag;
import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.widget.MNPageEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import unnamed.BitmapLoader;
import unnamed.ClassRegistry;
import unnamed.Command;
import unnamed.CollectionUtils;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.FeedItem;
import unnamed.FilesUtils;
import unnamed.ItemTreeFlattener;
import unnamed.KeyValuePair;
import unnamed.ListNavigator;
import unnamed.NoOpSyncListener;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookEditor;
import unnamed.PageItem;
import unnamed.PageNotFoundException;
import unnamed.PageStore;
import unnamed.PageUtils;
import unnamed.Preconditions;
import unnamed.QuickStartGuideBuilder;
import unnamed.TitleBarController;
import unnamed.ValueAction;
import unnamed.VoidAction;

/**
 * Страничка с редактором заметки.
 */

public final class ScreenCustomEditorPageActivity extends Activity {
	/**
	 * Key in the activity's private preferences for the editor zoom. It is read when a page
	 * finishes loading and written on pause and before moving to another page.
	 */
	private static final String PREFERENCE_SCALE = "mobilenoter.settings.web.view.scale";
	private static final String LOG_TAG = "CustomPageViewActivity";
	/**
	 * Page ids passed in the intent. When this is non-null, previous/next follow this list instead
	 * of the notebook order, and a sync refresh closes the screen instead of reloading the page.
	 */
	private long[] externalNavigationMap;
	/**
	 * Starts empty at index 0, so the menu can ask hasNext/hasPrevious before any page is loaded.
	 * loadPageFromDB or createPagesNavigator replaces it.
	 */
	private ListNavigator<Long> pagesNavigator = new ListNavigator<Long>(Collections.<Long> emptyList(), 0);
	private PageEditorScreen holder;
	private SharedPreferences preferences;
	private TitleBarController title;
	private MenuItem menuItemLoadNextPage;
	private MenuItem menuItemLoadPrevPage;

	/**
	 * Created on the loading thread by loadPageContent and null until a page parses successfully,
	 * which is why most users of it check for null first.
	 */
	private PageEditorContext dataContext;
	/**
	 * Set after an image is inserted from an activity result. The next onResume then keeps the
	 * in-memory shots counter instead of reloading the stored value.
	 */
	private boolean skipImagesCounterLoading = false;
	/**
	 * Cleared whenever another activity is started or the screen finishes after a save, so onPause
	 * does not begin a second save. It is set again on every onResume.
	 */
	private boolean needSaveOnPause = true;
	/**
	 * Set when a result arrives while a page is loaded. The onResume that follows then skips
	 * reloading from the intent, which would replace dataContext and the image just inserted.
	 */
	private boolean fromActivityResult = false;
	/**
	 * Bottom margin in pixels currently added to the editor for the editing bar. A value of 0
	 * means none is applied.
	 */
	private int pageViewBottomConstrain = 0;
    private Button redoBtn;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        holder = new PageEditorScreen(this);
        setContentView(holder.getRootView());
        preferences = getPreferences(MODE_PRIVATE);
        final ScreenCustomEditorPageActivity activity = this;
        // The title bar passes in a VoidAction. If the editor is in edit mode, the page is saved
        // first and the action runs after the save; otherwise the action runs at once.
        title = new TitleBarController(this, ClassRegistry.getClassRef(), new ValueAction() {
            @Override
            public void invoke(Object o) {
                VoidAction saveCallback = (VoidAction) o;
                if (activity.isEditingIsInProgress()) {
                    activity.beginSavePage(saveCallback);
                } else {
                    saveCallback.invoke();
                }
            }
        });
        title.setSyncListener(new NoOpSyncListener() {
            @Override
            public void syncFinishedSuccessfully() {
                // After a successful sync, refreshData either reloads the page or closes the
                // screen.
                activity.refreshData();
            }
        });
    }

    @Override
	protected void onRestart() {
		// Restores the bitmaps that onStop released.
		reloadBitmaps();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-armed on each resume because startActivity and startActivityForResult clear it.
		needSaveOnPause = true;
		if (title != null) {
			title.updateWifiState();
		}
		refreshImagesCounter();
		// An activity result is delivered before onResume, so a flag set there suppresses exactly
		// one reload from the intent.
		if (!fromActivityResult) {
			loadPageFromIntent(getIntent());
		} else {
			fromActivityResult = false;
		}
	}

	private void refreshImagesCounter() {
		// The skip flag is used once. Either branch leaves it false.
		if (skipImagesCounterLoading) {
			skipImagesCounterLoading = false;
		} else {
			FilesUtils.loadShotsCounter(getPreferences(MODE_PRIVATE));
			skipImagesCounterLoading = false;
		}
	}

	private void loadPageFromIntent(Intent intent) {
		// An id of -1 means the intent has no page extra, and then nothing is loaded.
		long pageId = intent.getLongExtra("com.gallevia.mobilenoter.page_id", -1);
		if (-1 != pageId) {
			// A null map means loadPageFromDB builds the navigator from the page's notebook
			// instead.
			externalNavigationMap = getIntent().getLongArrayExtra("com.gallevia.mobilenoter.navigation_map");
			String searchQuery = intent.getStringExtra("com.gallevia.mobilenoter.search_query");
			new LoadPageTask(searchQuery).execute(pageId);
		}
	}

	/**
	 * Создаем навигатор так, чтобы можно было прыгать между страничками из переданного списка.
	 * 
	 * @param pageId
	 *            - текущий id страницы
	 * @param ids
	 *            - список id-шников страниц
	 */
	private void createPagesNavigator(Long pageId, long[] ids) {
		// Reset first, so a page id that is not in the list leaves both navigation items disabled.
		// For example, with the map {5, 9, 12} and page 9, the navigator starts at index 1, and
		// both next and previous are available.
		pagesNavigator = new ListNavigator<Long>(Collections.<Long> emptyList(), 0);
		for (int i = 0; i < externalNavigationMap.length; i++) {
			if (pageId == ids[i]) {
				ArrayList<Long> list = CollectionUtils.toLongList(externalNavigationMap);
				pagesNavigator = new ListNavigator<Long>(list, i);
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dataContext != null) {
			// Bitmaps are dropped while the screen is hidden and reloaded in onRestart.
			dataContext.releaseBitmaps();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scale and the shots counter are saved on every pause, and commit writes them
		// synchronously.
		saveCurrentScale();
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		FilesUtils.saveShotsCounter(editor);
		editor.commit();
		// The page is saved automatically only in edit mode, and only when this screen did not
		// itself start another activity.
		if (isEditingIsInProgress() && needSaveOnPause) {
			beginSavePage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.menu_screen_page_custom_editor, menu);
		// The items are kept so enableDisableNavigationMenuItems can update them later, when the
		// navigator is replaced after the menu exists.
		menuItemLoadNextPage = menu.findItem(R.id.screen_page_menu_next);
		menuItemLoadPrevPage = menu.findItem(R.id.screen_page_menu_back);
		enableDisableNavigationMenuItems();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.screen_page_menu_enable_editing);
		// Pending editor changes are flushed before edit mode and the undo/redo availability are
		// read below.
		holder.getPageEditor().flushPendingChanges();
		if (menuItem != null) {
			// The toggle item shows "complete" or "enable" to match the mode. Undo and redo are
			// visible only while editing.
			final boolean isEditing = holder.getPageEditor().isEditMode();
			if (isEditing) {
				menuItem.setTitle(R.string.screen_page_menu_complete_editing);
				menuItem.setIcon(R.drawable.i_accept);
			} else {
				menuItem.setTitle(R.string.screen_page_menu_enable_editing);
				menuItem.setIcon(R.drawable.i_edit);
			}

            MenuItem undoItem = menu.findItem(R.id.menu_page_view_undo);
            if(undoItem != null) {
                undoItem.setVisible(isEditing);
                undoItem.setEnabled(holder.getPageEditor().canUndo());
            }

            MenuItem redoItem = menu.findItem(R.id.menu_page_view_redo);
            if(redoItem != null) {
                redoItem.setVisible(isEditing);
                redoItem.setEnabled(holder.getPageEditor().canRedo());
            }
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		if (R.id.screen_page_menu_text_selection == menuItem.getItemId()) {
			// The text selection item is consumed without any action.
			result = true;
		} else {
			int id = menuItem.getItemId();
			if (R.id.screen_page_menu_next == id || R.id.screen_page_menu_back == id) {
				// In edit mode, moving to another page waits for the save to finish, then leaves
				// edit mode and moves. Outside edit mode it moves at once.
				final boolean next = (R.id.screen_page_menu_next == id) ? true : false;
				if (holder.getPageEditor().isEditMode()) {
					final ScreenCustomEditorPageActivity activity = this;
					beginSavePage(new VoidAction() {
						@Override
						public void invoke() {
							activity.setEditMode(false);
							activity.navigate(next);
						}
					});
				} else {
					navigate(next);
				}
				result = true;
			} else {
				if (R.id.screen_page_menu_enable_editing == menuItem.getItemId()) {
					// The editing toggle saves and exits when already editing. Otherwise, quick
					// start guide pages are first copied out of the assets through
					// enableEditForQSG, and other pages switch to edit mode directly. Nothing
					// happens when no page is loaded.
					if (holder.getPageEditor().isEditMode()) {
                        final ScreenCustomEditorPageActivity activity = this;
						beginSavePage(new VoidAction() {
							@Override
							public void invoke() {
                                activity.setEditMode(false);
							}
						});
					} else if (dataContext != null) {
						if (QuickStartGuideBuilder.isGuidePage(dataContext.getPage())) {
							enableEditForQSG(dataContext.getPage());
						} else {
							setEditMode(true);
						}
					}
				}
                // Undo and redo act on the editor, and the returned value comes from the
                // superclass.
                if(menuItem.getItemId() == R.id.menu_page_view_undo) {
                    holder.getPageEditor().undo();
                } else if(menuItem.getItemId() == R.id.menu_page_view_redo) {
                    holder.getPageEditor().redo();
                }
				result = super.onOptionsItemSelected(menuItem);
			}
		}
		return result;
	}

	/**
	 * Будет ли страничка в режиме редактирования.
	 */
	final void setEditMode(boolean enabled) {
		holder.getPageEditor().setEditMode(enabled);
		// Requires a loaded page, because dataContext is dereferenced without a check.
		PageEditorContext context = dataContext;
		if (enabled) {
			context.setProgressBarVisibility(View.INVISIBLE);
			context.setEditingBarVisibility(View.VISIBLE);
			context.hideAttachments();
		} else {
			context.setProgressBarVisibility(View.INVISIBLE);
			context.setEditingBarVisibility(View.GONE);
			context.showAttachmentsExpandButton();
			context.reloadAttachments();
		}
		// Редактор сдвигается над панелью редактирования или возвращается на место
		if (enabled) {
			constraintPageViewBottom(holder.getEditingBar().getBottomView());
		} else {
			removePageViewBottomConstraint();
		}
	}

	/**
	 * The change is posted to the editor's handler so it runs after the editing bar has been laid
	 * out and its height is known. The margin grows only by the difference from what was already
	 * applied. A 120 px bar with 0 applied adds 120; a second call with the same bar adds 0.
	 */
	private void constraintPageViewBottom(View bottomSpace) {
		final MNPageEditor pageEditor = holder.getPageEditor();
		final View headerView = bottomSpace;
		final ScreenCustomEditorPageActivity activity = this;
		Runnable action = new Runnable() {
			@Override
			public void run() {
				// Works on a copy of the current layout params and installs it with
				// setLayoutParams.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) pageEditor.getLayoutParams());
				lp.bottomMargin += headerView.getHeight() - activity.pageViewBottomConstrain;
				activity.pageViewBottomConstrain = headerView.getHeight();
				pageEditor.setLayoutParams(lp);
				pageEditor.requestLayout();
				pageEditor.getParent().requestLayout();
			}
		};
		pageEditor.getHandler().post(action);
	}

	private void removePageViewBottomConstraint() {
		// Subtracts exactly the amount recorded by constraintPageViewBottom and then resets the
		// record. Nothing is posted when no margin was added.
		if (pageViewBottomConstrain != 0) {
			final ScreenCustomEditorPageActivity activity = this;
			Runnable action = new Runnable() {
				@Override
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.holder.getPageEditor().getLayoutParams();
					lp.bottomMargin -= activity.pageViewBottomConstrain;
					activity.holder.getPageEditor().getParent().requestLayout();
					activity.pageViewBottomConstrain = 0;
				}
			};
			holder.getPageEditor().getHandler().post(action);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// True only when a page is already loaded; otherwise onResume must still load one.
		fromActivityResult = dataContext != null;
		// Request code 123321 carries the chosen image's URI in the result data. It is inserted
		// with the flag set to true.
		if (123321 == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null && dataContext != null) {
				Uri selectedImage = data.getData();
				Log.i(LOG_TAG, "image was picked: " + selectedImage.toString());
				skipImagesCounterLoading = true;
				dataContext.insertImage(selectedImage, true);
			}
		} else if (321123 == requestCode) {
			if (resultCode == Activity.RESULT_OK && dataContext != null) {
				boolean inserted = true;
				String uri = null;
				if (data != null) {
					uri = data.toURI();
					int refIndex = uri.indexOf('#');
					if (refIndex >= 0) {
						uri = uri.substring(0, refIndex);
					}
				}

				if ((uri == null) || (uri.length() <= 0)) {
					File shotFile = FilesUtils.getLastShot();
					if (shotFile == null) {
						Log.e(LOG_TAG, "Unable to get image file");
						// With no shot file, nothing is inserted.
						return;
					}
					uri = "file://" + shotFile.getPath();
					inserted = false;
				}
				Log.i(LOG_TAG, "image was taken from cam: " + uri);

				skipImagesCounterLoading = true;
				dataContext.insertImage(Uri.parse(uri), inserted);
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Starting another activity leaves the page open, so the automatic save in the next
		// onPause is disabled.
		needSaveOnPause = false;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		needSaveOnPause = false;
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
        // In edit mode, the screen saves first and finishes only after the save completes, with
        // the automatic save turned off so onPause does not save again.
        if (isEditingIsInProgress()) {
			final ScreenCustomEditorPageActivity activity = this;
			beginSavePage(new VoidAction() {
				@Override
				public void invoke() {
					activity.needSaveOnPause = false;
					activity.finish();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When this callback runs instead of recreating the activity, the attachments panel height
		// is re-read from the dimension resources for the new configuration and applied.
		super.onConfigurationChanged(newConfig);
		if (holder != null) {
			LinearLayout attPanel = holder.getAttachmentsPanel();
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)attPanel.getLayoutParams();
			lp.height = (int) getResources().getDimension(R.dimen.screen_page_attachments_panel_height);
			attPanel.setLayoutParams(lp);
			holder.getMainContainer().requestLayout();
		}
	}

	private void refreshData() {
		// Result code 34 is handed to the caller. Without an external map the page is reloaded in
		// place; with one, the screen finishes without the automatic save.
		setResult(34);
		if (externalNavigationMap == null) {
			loadPageFromIntent(getIntent());
		} else {
			needSaveOnPause = false;
			finish();
		}
	}

	private void enableDisableNavigationMenuItems() {
		// Both items are null until onCreateOptionsMenu has run.
		if (menuItemLoadNextPage != null) {
			menuItemLoadNextPage.setEnabled(pagesNavigator.hasNext());
		}
		if (menuItemLoadPrevPage != null) {
			menuItemLoadPrevPage.setEnabled(pagesNavigator.hasPrevious());
		}
	}

	private void beginSavePage() {
		beginSavePage(null);
	}

	/**
	 * Stops audio recording, flushes and prepares the editor, then gives dataContext.beforeSave an
	 * action that starts SavePageTask on the page directory. The caller's action runs only after
	 * the write. If dataContext or its directory is null, the failure is logged and that action
	 * never runs, so back and navigation requests that wait on it do nothing.
	 */
	private void beginSavePage(final VoidAction action) {
		if (dataContext == null) {
			Log.e(LOG_TAG, "Failed to save page: dataContext is null");
			return;
		}
		final String pageDir = dataContext.getPageDir();
		if (pageDir == null) {
			Log.e(LOG_TAG, "Failed to save page: pageDir is null");
		} else {
			dataContext.stopAudioRecording();

			holder.getPageEditor().flushPendingChanges();

			holder.getPageEditor().prepareForSave();

            final ScreenCustomEditorPageActivity activity = this;
			VoidAction saveAction = new VoidAction() {
				@Override
				public void invoke() {
					(activity.new SavePageTask(action)).execute(pageDir);
				}
			};
            dataContext.beforeSave(saveAction);
		}
	}

	/**
	 * Runs on the task thread. It stamps the entry with the current date and writes it back. A
	 * missing entry raises PageNotFoundException. When asked, it flattens the notebook of the
	 * page's section into an ordered id list and places the navigator at this page. For example,
	 * ids [3, 7, 8] and page 8 give index 2, so next is disabled.
	 */
	private FeedEntry loadPageFromDB(long pageId, boolean buildNavigator) throws PageNotFoundException {
		SQLiteDatabase db = new NoteDatabaseHelper(this).getWritableDatabase();
		try {
			PageStore pageStore = new PageStore(db);
			FeedEntry entry = pageStore.getPage(pageId);
			if (entry == null) {
				throw new PageNotFoundException();
			} else {
				entry.setDate(new Date());
				pageStore.updatePage(entry);
				if (buildNavigator) {
					long sectionId = pageStore.getSectionOf((FeedItem) entry);
					Notebook notebook = pageStore.getNotebook(sectionId);
					ItemTreeFlattener flattener = new ItemTreeFlattener(null);
					ArrayList<FeedItem> flattenNotebook = flattener.flatten(notebook);

                    ArrayList<Long> ids = ItemTreeFlattener.collectIds(flattenNotebook);
					
					int startingIndex = 0;
					for (int i = 0; i < ids.size(); i++) {
						// The Long element is unboxed, so the ids are compared by value.
						if (ids.get(i) == pageId) {
							startingIndex = i;
							break;
						}
					}
					if (ids.size() == startingIndex) {
						startingIndex = 0;
					}
					pagesNavigator = new ListNavigator<Long>(ids, startingIndex);
					enableDisableNavigationMenuItems();
				}
			}
			return entry;
		} finally {
			// The database closes on every path, including the not-found exception.
			db.close();
		}
	}

	private void reloadBitmaps() {
		if (dataContext != null) {
			dataContext.reloadBitmaps();
		}
	}

	private void applyCommands(FeedEntry page, NotebookEditor editor) {
		try {
			applyCommands(loadCommands(page), editor);
		} catch (InterruptedException e) {
			// If waiting for the lock is interrupted, the tags keep the completion state stored in
			// page.xml.
			Log.e(LOG_TAG, "Failed to apply commands", e);
		}
	}

	/**
	 * Only the first command seen for each owner:index key is applied, and the commands arrive in
	 * the "DESC" order requested by loadCommands. If "A:2" comes first with completed "1" and
	 * later with "0", the tag ends up completed. A command missing any of its three arguments is
	 * skipped. Any value other than "1" clears completion.
	 */
	private void applyCommands(ArrayList<Command> commands, NotebookEditor editor) {
		HashSet<String> set = new HashSet<String>();
		for (Command command : commands) {
			KeyValuePair ownerID = command.getArgument("ownerID");
			KeyValuePair index = command.getArgument("index");
			KeyValuePair completed = command.getArgument("completed");
			if ((ownerID != null) && (index != null) && (completed != null)) {
				String compoundKey = ownerID.getValue() + ":" + index.getValue();
				if (set.add(compoundKey)) {
					Tag tag = findTag(editor, ownerID.getValue(), index.getValue());
					if (tag != null) {
						tag.completed = ("1".equals(completed.getValue()) ? true : false);
					}
				}
			}
		}
	}

	/**
	 * Returns the tag of the first item that has this owner and a tag with this index, or null
	 * when there is none.
	 */
	private Tag findTag(NotebookEditor editor, String ownerID, String index) {
		Tag tag = null;
		for (PageItem item : editor.items) {
			if (ownerID.equals(item.ownerId)) {
				if ((item.tag != null) && index.equals(item.tag.index)) {
					tag = item.tag;
					break;
				}
			}
		}
		return tag;
	}

	private ArrayList<Command> loadCommands(FeedEntry page) throws InterruptedException {
		ArrayList<Command> result = null;
		// The shared database lock is held across opening, querying and closing, as in savePage
		// and moveQSGPageToSDCard.
		NoteDatabaseHelper.getLock().acquire();
		try {
			SQLiteDatabase db = new NoteDatabaseHelper(this).getWritableDatabase();
			try {
				CommandStore store = new CommandStore(db);
				result = store.getPageCommandsOfType(page, "SetTagCompletion", "DESC");
			} finally {
				db.close();
			}
		} finally {
			NoteDatabaseHelper.getLock().release();
		}
		return result;
	}

	/**
	 * Any failure, including a missing file, is logged and returns null, which loadPageContent
	 * turns into OTHER_ERROR.
	 */
	private Page loadPageXmlFromSDCard(String pageDir) {
		try {
			File file = new File(pageDir, "page.xml");
			InputStream inputStream = new FileInputStream(file);
			try {
				return loadPageXml(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to load page.xml", e);
		}
		return null;
	}

	private Page loadPageXmlFromAssets(String pageDir) {
		try {
			AssetManager assets = getAssets();
			// Asset paths are relative, so loadPageContent has already stripped the
			// "/android_asset/" prefix.
			InputStream inputStream = assets.open(pageDir + "/page.xml");
			try {
				return loadPageXml(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to load page.xml", e);
		}
		return null;
	}

	private Page loadPageXml(InputStream inputStream) throws Exception {
		InputStreamReader reader = new InputStreamReader(inputStream);
		Page page = PageUtils.getSerializer().read(Page.class, reader, false);
		Log.i(LOG_TAG, "Page name: " + page.name);
		return page;
	}

	enum LoadResult {
		SUCCESS, OUT_OF_MEMORY, PAGE_NOT_FOUND, OTHER_ERROR
	}

	/**
	 * Shows a spinner dialog that cannot be cancelled while the task runs, then dismisses it and
	 * redraws the editor. Errors from the dialog are swallowed so they do not stop the task.
	 * Subclasses that override onPostExecute call this version.
	 */
	abstract class ProgressTask<Param, Progress, Result> extends AsyncTask<Param, Progress, Result> {
		private ScreenCustomEditorPageActivity activity = ScreenCustomEditorPageActivity.this;
		private final String message;
		private ProgressDialog progressDialog;
		private ProgressTask(String message) {
			Preconditions.checkNotNull(message, "message is null");
			this.message = message;
		}
		public ProgressTask(int messageID) {
			this.message = getResources().getString(messageID);
			Preconditions.checkNotNull(messageID, "message id not found");
		}
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(message);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
			}
		}
		@Override
		protected void onPostExecute(Result result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}

			activity.holder.getPageEditor().invalidate();
		}
	}

	private final class LoadPageTask extends ProgressTask<Long, Void, LoadResult> {
		private final String searchQuery;

		public LoadPageTask(String searchQuery) {
			super(R.string.screen_page_message_loading_page);
			this.searchQuery = searchQuery;
		}

		@Override
		protected LoadResult doInBackground(final Long... pageId) {
			LoadResult result = null;
			if ((pageId == null) || (pageId.length == 0)) {
				result = LoadResult.OTHER_ERROR;
			} else {
				try {
					// The navigator is built from the notebook only when the intent supplied no
					// page list.
					boolean buildNavigator = externalNavigationMap == null;
					final FeedEntry entry = loadPageFromDB(pageId[0].longValue(), buildNavigator);
					if (externalNavigationMap != null) {
						createPagesNavigator(pageId[0], externalNavigationMap);
					}
					if (entry == null) {
						result = LoadResult.PAGE_NOT_FOUND;
					} else {
						// Page content is parsed on a dedicated thread with a 256 KB stack, and
						// the task blocks on join, so the result is only reported once loading has
						// ended. The LoadResult returned by loadPageContent is passed back, and
						// running out of memory on that thread is reported as OUT_OF_MEMORY.
						final LoadResult[] contentResult = new LoadResult[1];
						Thread thread = new Thread(Thread.currentThread().getThreadGroup(), new Runnable() {
							@Override
							public void run() {
								try {
									contentResult[0] = loadPageContent(entry);
								} catch (OutOfMemoryError e) {
									contentResult[0] = LoadResult.OUT_OF_MEMORY;
								}
							}
						}, "loadPageThread", 256 * 1024);
						thread.start();
						try {
							thread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return LoadResult.OTHER_ERROR;
						}
						result = contentResult[0];
					}
				} catch (PageNotFoundException e) {
					Log.e(LOG_TAG, "Page not found", e);
					result = LoadResult.PAGE_NOT_FOUND;
				} catch (OutOfMemoryError e) {
					result = LoadResult.OUT_OF_MEMORY;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(final LoadResult result) {
			// The outcome is shown before the superclass dismisses the dialog and redraws the
			// editor.
			onLoadPageFinish(result, searchQuery);
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs on a worker thread. Guide pages are read from the assets with AssetBitmapLoader, and
	 * other pages from storage with BitmapCache; for example, "/android_asset/qsg/p1" becomes the
	 * asset path "qsg/p1". On success, dataContext is replaced, initialized, and given the stored
	 * tag completion commands. An entry without a content id gives OTHER_ERROR.
	 */
	LoadResult loadPageContent(FeedEntry entry) {
		LoadResult result = null;
		if (entry.getContentId() == null) {
			result = LoadResult.OTHER_ERROR;
		} else {
			Page page = null;
			String pageDir = null;
			BitmapLoader bitmapLoader = null;

			if (QuickStartGuideBuilder.isGuidePage(entry)) {
				pageDir = FilesUtils.resolvePagePath(entry);
				final String assetsPrefix = "/android_asset/";
				if (pageDir.startsWith(assetsPrefix)) {
					pageDir = pageDir.substring(assetsPrefix.length());
				}
				page = loadPageXmlFromAssets(pageDir);
				bitmapLoader = new AssetBitmapLoader(getAssets(), pageDir);
			} else {
				pageDir = FilesUtils.resolvePagePath(entry);
				page = loadPageXmlFromSDCard(pageDir);
				bitmapLoader = new BitmapCache(new File(pageDir));
			}
			if (page == null) {
				result = LoadResult.OTHER_ERROR;
			} else {
				dataContext = new PageEditorContext(this, pageDir, entry, page, holder.getPageEditor(), bitmapLoader);
				dataContext.initialize();
				applyCommands(entry, dataContext.getNotebookEditor());
				result = LoadResult.SUCCESS;
			}
		}
		return result;
	}

	/**
	 * Runs on the UI thread. On success it wires dataContext into the view holder, restores the
	 * saved scale (default 1.0), and, when a search query is present, counts and shows its
	 * matches. On failure it hides the progress bar and shows a message chosen by the result; a
	 * null result or OTHER_ERROR gets the generic load failure text.
	 */
	final void onLoadPageFinish(final LoadResult result, String searchQuery) {
		if (LoadResult.SUCCESS == result) {
			if (dataContext != null) {
				holder.setPresenter(dataContext);
				dataContext.setAttachmentsPanel(holder.getAttachmentsPanel());
				dataContext.setInkDrawer(holder.getInkDrawer());
				dataContext.setInputBlocker(holder.getTouchInputBlocker());
				dataContext.setProgressBarVisibility(View.GONE);
			}
			holder.getPageEditor().setScale(preferences.getFloat(PREFERENCE_SCALE, 1.0f));
			if (searchQuery != null) {
				int resultCount = holder.getPageEditor().findOccurrences(searchQuery);
				dataContext.setSearchQuery(searchQuery);
				dataContext.setFoundOccurrencesCount(resultCount);
				dataContext.setSearchPanelVisibility(View.VISIBLE);
			}
		} else {
			int messageId = R.string.screen_page_message_failed_to_load_page;
			if (LoadResult.OUT_OF_MEMORY == result) {
				messageId = R.string.screen_page_message_out_of_memory;
			} else if (LoadResult.PAGE_NOT_FOUND == result) {
				messageId = R.string.screen_page_message_no_page;
			}
			holder.getProgressBar().setVisibility(View.GONE);
			holder.getNoContentLabel().setVisibility(View.VISIBLE);
			holder.getNoContentLabel().setText(messageId);
		}
	}

	/**
	 * Writes the page on the background thread. On the UI thread it shows the "saved" toast, runs
	 * the callback, and then leaves edit mode.
	 */
	private final class SavePageTask extends ProgressTask<String, Void, Void> {
		private final VoidAction callback;
        private ScreenCustomEditorPageActivity activity2;

		public SavePageTask(VoidAction callback) {
			super(R.string.screen_page_message_saving_page);
            activity2 = ScreenCustomEditorPageActivity.this;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(String... pageDir) {
			if ((pageDir != null) && (pageDir.length != 0)) {
                activity2.savePage(pageDir[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void dummy) {
			super.onPostExecute(dummy);
			Toast.makeText(activity2.getApplicationContext(), R.string.screen_page_saved_message, Toast.LENGTH_LONG).show();
			if (callback != null) {
				try {
					callback.invoke();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception after saving", e);
				}
			}
            // Runs after the callback, so edit mode also ends when no callback was given.
            activity2.setEditMode(false);
		}
	}

	/**
	 * Under the shared lock, PageSaver gets the page model, the editor, the directory and
	 * dataContext's pending media indexes, and saves page.xml together with the database. If
	 * waiting for the lock is interrupted, nothing is written.
	 */
	private void savePage(String pageDir) {
		File file = new File(pageDir, "page.xml");
		try {
			NoteDatabaseHelper.getLock().acquire();
			try {
				SQLiteDatabase db = new NoteDatabaseHelper(this).getWritableDatabase();
				try {
					PageSaver pageSaver = new PageSaver(dataContext.getPage(), holder.getPageEditor(), pageDir);
					pageSaver.setPendingInserts(dataContext.getMediaIndexes());
					pageSaver.save(db, file);
				} finally {
					db.close();
				}
			} finally {
				NoteDatabaseHelper.getLock().release();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	public boolean isEditingIsInProgress() {
		// Edit mode is read from the editor widget each time instead of being stored here.
		return holder.getPageEditor().isEditMode();
	}

	private void saveCurrentScale() {
		// Both fields are checked because this method runs from onPause and from page navigation.
		if ((preferences != null) && (holder != null)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putFloat(PREFERENCE_SCALE, holder.getPageEditor().getScale());
			editor.commit();
		}
	}

	/**
	 * Moves the navigator one step and loads that page. A PageNotFoundException is reported with a
	 * toast.
	 */
	private void navigate(boolean next) {
		try {
			if (next) {
				navigateToPage(pagesNavigator.next());
			} else {
				navigateToPage(pagesNavigator.previous());
			}
		} catch (PageNotFoundException e) {
			Toast.makeText(this, R.string.screen_page_message_no_page, Toast.LENGTH_LONG).show();
		}
	}

	private void navigateToPage(long entryId) throws PageNotFoundException {
		// Saving the scale first lets the next page open at the same zoom, because
		// onLoadPageFinish reads the stored value back.
		saveCurrentScale();
		(new LoadPageTask(null)).execute(entryId);
		// Called after the navigator has moved, so the items match its new position.
		enableDisableNavigationMenuItems();
	}

	/**
	 * Copies the guide page out of the assets, then re-parses it on a 256 KB stack thread, as
	 * LoadPageTask does. It reports SUCCESS once that thread ends and then turns on edit mode.
	 * With anything other than exactly one entry, the result is null and the failure message is
	 * shown.
	 */
	private void enableEditForQSG(FeedEntry page) {
        new ProgressTask<FeedEntry, Integer, LoadResult>(R.string.message_operation_is_in_progress) {
            @Override
            protected LoadResult doInBackground(FeedEntry... entries) {
                LoadResult result = null;
                if ((entries != null) && (entries.length == 1)) {
                    final FeedEntry entry1 = entries[0];
                    moveQSGPageToSDCard(entry1);
                    Thread thread = new Thread(Thread.currentThread().getThreadGroup(), new Runnable() {
                        @Override
                        public void run() {
                            loadPageContent(entry1);
                        }
                    }, "loadPageThread", 256 * 1024);
                    thread.start();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return LoadResult.OTHER_ERROR;
                    }
                    result = LoadResult.SUCCESS;
                }
                return result;
            }

            @Override
            protected void onPostExecute(final LoadResult result) {
                onLoadPageFinish(result, null);
                if (LoadResult.SUCCESS == result) {
                    setEditMode(true);
                }
                super.onPostExecute(result);
            }
        }.execute(page);
	}

	/**
	 * Runs on a worker thread under the shared lock. It copies the page's assets through the
	 * database and the default assets to storage. I/O errors are logged, and a failure to open the
	 * database shows a toast.
	 */
	final void moveQSGPageToSDCard(FeedEntry page) {
		try {
			NoteDatabaseHelper.getLock().acquire();
			try {
				SQLiteDatabase db = new NoteDatabaseHelper(this).getWritableDatabase();
				try {
					QuickStartGuideBuilder.copyPageAssets(page, db, getAssets());
					FilesUtils.copyDefaultAssets(getAssets());
				} catch (IOException e) {
					Log.e(LOG_TAG, "Unable to copy QSG page to sd card", e);
				} finally {
					db.close();
				}
			} catch (SQLiteException e) {
				showDbOpenFailToast();
			} finally {
				NoteDatabaseHelper.getLock().release();
			}
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "Interrupted while copying QSG page to sd card", e);
		}
	}

	private void showDbOpenFailToast() {
		// The toast is posted to the UI thread because the caller runs on a worker thread.
		final ScreenCustomEditorPageActivity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, R.string.error_db_open_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
}
