/*
 * Shows one notebook page from the local database in a WebView and lets the user switch it into an
 * editing mode that the page's own scripts drive. onCreate reads the page id and an optional list
 * of page ids from the intent. loadPageAsync then loads the page in a background task while
 * holding the shared database lock, and loadUi builds the views and wires together WebViewEditor,
 * JsBridge and the script interface named "edit". Script callbacks on EditJavaScriptInterface
 * record editing commands into PageCommandSaver and switch between view and edit modes. A save
 * runs beginSavePage, which asks the script for the page content; the content callbacks end in
 * commitPage, which writes to the database. Keyboard input goes through a hidden StubEditText
 * whose CustomInputConnectionWrapper forwards typed text to the script.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.CustomWebView;
import com.gallevia.mobilenoter.ui.lib.widgets.StubEditText;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApplyCommandsTask;
import unnamed.AttachmentDao;
import unnamed.BiAction;
import unnamed.ClassRegistry;
import unnamed.CollectionUtils;
import unnamed.FeedEntry;
import unnamed.FeedItem;
import unnamed.FilesUtils;
import unnamed.ItemTreeFlattener;
import unnamed.JsBridge;
import unnamed.ListNavigator;
import unnamed.MimeTypes;
import unnamed.Notebook;
import unnamed.NoOpSyncListener;
import unnamed.NoteDatabaseHelper;
import unnamed.PageCommandSaver;
import unnamed.NotebookStore;
import unnamed.PageNotFoundException;
import unnamed.Predicate;
import unnamed.ProgressTask;
import unnamed.QuickStartGuideBuilder;
import unnamed.SyncAborter;
import unnamed.SyncSettings;
import unnamed.TagDatabase;
import unnamed.TitleBarController;
import unnamed.UiUtils;
import unnamed.ValueAction;
import unnamed.VoidAction;

public final class ScreenPageActivity extends Activity
{
	private static final String LOG_TAG = "ScreenPageActivity";
	private static final String LOG_TAG_JSCRIPT = "PageEditorJS";

	/**
	 * Preference key for the WebView zoom scale. saveCurrentScale writes it and initWebView reads
	 * it back as the initial scale of the next WebView.
	 */
	private static final String PREFERENCE_SCALE = "mobilenoter.settings.web.view.scale";

	/**
	 * Created in loadUi, so it stays null until the first page has loaded; onResume checks for
	 * null for that reason.
	 */
	private TitleBarController title;
    private JsBridge jsWrapper;

	/**
	 * Created anew for each page in loadPage. It collects the commands the script reports and the
	 * page content, and commitPage writes them to the database.
	 */
	private PageCommandSaver commandSaver;

	/**
	 * This field used to check the need to load page images counter from preferences.
	 */
	private boolean skipImagesCounterLoading = false;

	/**
	 * This field contains feed entry that was handled by activity.
	 */
	private FeedEntry page;

	/**
	 * Whether the page should be saved when the activity is paused.
	 */
	private boolean needSaveOnPause = true;

    public static final String EXTRA_PAGE_ID = "com.gallevia.mobilenoter.page_id";
    public static final String EXTRA_SEARCH_QUERY = "com.gallevia.mobilenoter.search_query";
	public static final String EXTRA_NAVIGATION_MAP = "com.gallevia.mobilenoter.navigation_map";
	
	/**
	 * This field represents the list of page identifiers that will be available for navigation in current activity.
	 */
	private ListNavigator<Long> pagesNavigator = new ListNavigator<>(Collections.<Long>emptyList(), 0);

	/**
	 * Page ids supplied by the caller. When present, loadPage does not collect sibling pages from
	 * the notebook, and refreshData finishes the activity instead of reloading.
	 */
	private long[] externalNavigationMap;

	/**
	 * These three stay null until onCreateOptionsMenu runs, so every method that uses them checks
	 * for null first.
	 */
	private MenuItem menuItemLoadNextPage = null;
	private MenuItem menuItemLoadPrevPage = null;
	private MenuItem menuItemEdit = null;

    private CustomInputConnectionWrapper inputConnectionWrapper;
    /**
     * While true, setProgressBarVisibility posts nothing. onPause sets it before starting its
     * save, so that save's progress-bar calls are skipped.
     */
    private boolean activityPaused = false;
	/**
	 * Set after the guide page assets are copied. onPageFinished reads it so the reloaded page
	 * requests editing once it has loaded, then clears it.
	 */
	private boolean enableEditOnPageLoadFinishes = false;

    /**
     * Set when an Enter key-up is forwarded to the script and cleared when the script reports a
     * refreshed cursor location. While it is set, Delete key-ups are not forwarded. It is read and
     * written both by the input connection and by script callbacks, which run on different
     * threads.
     */
    private final AtomicBoolean enterKeySent = new AtomicBoolean(false);

	/**
	 * onActivityResult runs just before this method. When an image was just inserted there, the
	 * first branch only resets the flags: it neither reloads the shots counter nor forces the
	 * keyboard up. needSaveOnPause is set back to true in both branches because startActivity
	 * cleared it before the other activity opened.
	 */
	@Override
    protected final void onResume() {
		super.onResume();
		if (title != null) title.updateWifiState();

		if (skipImagesCounterLoading) {
			skipImagesCounterLoading = false;
			needSaveOnPause = true;
			activityPaused = false;
		} else {
			FilesUtils.loadShotsCounter(getPreferences(MODE_PRIVATE));
			skipImagesCounterLoading = false;
			needSaveOnPause = true;
			// holder and dataContext stay null until the first async load has finished, so a
			// resume during loading skips this. The keyboard is raised again only if the
			// text-editing bar was visible.
			if (holder != null && holder.getWebView() != null && dataContext != null && dataContext.getEditTextBarVisibility() == View.VISIBLE) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				keyboardController.showKeyboard();
			}
			activityPaused = false;
		}
    }

	/**
	 * Saves the zoom and persists the shots counter, then autosaves the page only while editing is
	 * in progress. The autosave is skipped when this activity itself launched another one, because
	 * needSaveOnPause is then false. Afterwards it hides the keyboard and stops forcing it
	 * visible.
	 */
	@Override
    protected final void onPause() {
		super.onPause();
		saveCurrentScale();

        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		FilesUtils.saveShotsCounter(editor);
		editor.commit();
        // This must come before beginSavePage so that the save does not touch the progress bar of
        // a paused activity.
        activityPaused = true;
		if (isEditingIsInProgress() && needSaveOnPause) {
			beginSavePage(null);
		}
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        hideSoftKeyboard();
	}

	/**
	 * Both start overrides clear needSaveOnPause, so that opening a picker, camera or viewer does
	 * not trigger the pause-time save; onResume turns the flag back on.
	 */
	@Override
	public final void startActivityForResult(Intent intent, int requestCode)
	{
		needSaveOnPause = false;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public final void startActivity( Intent intent ) {
		needSaveOnPause = false;
		super.startActivity(intent);
	}

	/**
	 * Handles three cases. Request 123321 is a gallery pick and request 321123 a camera shot, and
	 * both insert the image into the page. The third case is any result code 34, which reloads the
	 * page data under the database lock. Setting skipImagesCounterLoading here keeps the onResume
	 * that follows from reloading the shots counter.
	 */
	@Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// image picked from gallery
		if (123321 == requestCode) {
			if (resultCode == RESULT_OK) {
				if (data != null && dataContext != null) {
					Uri uri = data.getData();
					Log.i(LOG_TAG, "image was picked: " + uri.toString());
					skipImagesCounterLoading = true;
					dataContext.insertImage(uri, true);
				}
			}
		}
		// image taken from camera
		else if (321123 == requestCode) {
			if (resultCode == RESULT_OK) {
				String uriStr = null;
				boolean fromGallery = true;
				if (data != null) {
					uriStr = data.toURI();
					int spos = uriStr.indexOf('#');
					if (spos >= 0) uriStr = uriStr.substring(0, spos);
				}
				// With no usable data the image is taken from the last camera shot file and
				// treated as not from the gallery. If no such file exists, nothing is inserted.
				if (uriStr == null || 0 >= uriStr.length()) {
					fromGallery = false;
					File file = FilesUtils.getLastShot();
					if (null == file) {
						Log.e(LOG_TAG, "Unable to get image file");
						return;
					}
					uriStr = "file://" + file.getPath();
				}
				
				Log.i(LOG_TAG, "image was taken from cam: " + uriStr);

				skipImagesCounterLoading = true;
				if (dataContext != null) dataContext.insertImage(Uri.parse(uriStr), fromGallery);
			}
		} 
		else if(34 == resultCode){
			new ProgressTask(this, R.string.message_operation_is_in_progress) {

				// Written on the background thread and read in onCancelled on the UI thread;
				// onCancelled releases the lock only when this flag shows it was taken.
				private volatile boolean lockAcquired;

				@Override
				protected void onCancelled() {
					super.onCancelled();
					if (lockAcquired) {
						lockAcquired = false;
						NoteDatabaseHelper.getLock().release();
					}

					// A cancelled refresh ends the activity, still reporting result 34 to the
					// caller.
					setResult(34);
					finish();
				}

                @Override
				protected Object doInBackground(Object... params) {
            		try {
                		// Blocks the background thread until the database lock is free. If the
                		// wait is interrupted, lockAcquired stays false.
                		NoteDatabaseHelper.getLock().acquire();
                		lockAcquired = true;
            		} catch (InterruptedException ex) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object arg) {
            // refreshData runs while the lock taken in doInBackground is still held, and the
            // finally block releases it even if refreshData throws.
            try {
                super.onPostExecute(arg);
                refreshData();
            } finally {
                NoteDatabaseHelper.getLock().release();
            }
        }
			}.execute();
		}
	}

    /**
     * The default result is 33, and saves and refreshes later replace it with 34. Any running sync
     * is aborted and the preferences are cached before the page id is read. A missing id gives -1,
     * and then no page is loaded at all.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.installMenuBackground(this);

        setResult(33);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        new SyncAborter(new SyncSettings(this)).abort();
        preferences = getPreferences(MODE_PRIVATE);

        long pageId = getIntent().getLongExtra(EXTRA_PAGE_ID, -1);
        externalNavigationMap = getIntent().getLongArrayExtra(EXTRA_NAVIGATION_MAP);

        page = null;

        if (-1 != pageId) {
            // With a caller-supplied list, siblings are not looked up. The navigator is placed at
            // the page's index in that list; for list {5, 9, 12} and page 9 it starts at index 1.
            // If the page is not in the list, the navigator keeps the empty list.
            if (externalNavigationMap != null) {
                loadPageAsync(pageId, false);

                pagesNavigator = new ListNavigator<>(Collections.<Long>emptyList(), 0);

                for (int i = 0; i < externalNavigationMap.length; i++) {
                    if (pageId == externalNavigationMap[i]) {
                        ArrayList<Long> pages = CollectionUtils.toLongList(externalNavigationMap);

                        pagesNavigator = new ListNavigator<>(pages, i);
                        break;
                    }
                }
            } else {
                // Without a list, loadPage also flattens the page's notebook into the list used
                // for next and previous.
                loadPageAsync(pageId, true);
            }
        }

        if (!FilesUtils.isExternalStorageAvailable()) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * While editing, the page is saved first and the activity finishes in the save callback.
	 * needSaveOnPause is cleared there so that the onPause following finish does not start a
	 * second save.
	 */
	@Override
	public final void onBackPressed() {
		if (isEditingIsInProgress()) {
			beginSavePage(new VoidAction() {

				@Override
				public void invoke() {
					needSaveOnPause = false;
					finish();
				}
			});
		} else {
			super.onBackPressed();
		}
	}


    /**
     * True only once the script has reported editing enabled (onEditingEnabled) and has also
     * reported edit mode (onPageModeChanged).
     */
    private boolean isEditingIsInProgress() {
		return editingEnabled && PAGE_MODE_EDIT == pageMode;
	}

    /**
     * Marks the data as changed with result 34. Without a caller-supplied list the page is
     * reloaded in place; with one, the activity finishes without the pause-time save.
     */
    private void refreshData() {
        setResult(34);
        if (externalNavigationMap == null) {
            reloadPage();
        } else {
            needSaveOnPause = false;
            finish();
        }
    }

    /**
     * Runs on the UI thread and reads the database there. It requires page to be set. It keeps the
     * current zoom for the new WebView, and loadUi rebuilds every view. If the page no longer
     * exists, the activity finishes.
     */
    private void reloadPage() {
        try {
            saveCurrentScale();
            loadPage(page.getId(), true);
            loadUi(getIntent());
        } catch (PageNotFoundException ex) {
            finish();
        }
    }

	/**
	 * Shown from the script's onConfirm callback. The user's choice goes back to the script
	 * through confirmCompleted.
	 */
	private static final int DIALOG_DELETE_OUTLINE_CONFIRM = 1;
	
    @Override
    protected final Dialog onCreateDialog(int id) {
    	if (DIALOG_DELETE_OUTLINE_CONFIRM == id) {
	    	return new AlertDialog.Builder(this).setTitle(R.string.screen_page_delete_outline_confirm_message)
	               .setCancelable(true)
	               .setPositiveButton(R.string.screen_page_delete_outline_ok_button, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   jsWrapper.confirmCompleted(true);
	                       dismissDialog(DIALOG_DELETE_OUTLINE_CONFIRM);
	                   }
	               }).setNegativeButton(R.string.screen_page_delete_outline_cancel_button, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   jsWrapper.confirmCompleted(false);
	                       dismissDialog(DIALOG_DELETE_OUTLINE_CONFIRM);
	                   }
	               }).create();
    	}
    	
        return super.onCreateDialog(id);
    }

    /**
     * holder, dataContext and keyboardController are replaced on every loadUi and stay null before
     * the first load completes.
     */
    private EditorViewHolder holder;
    private WebViewEditor dataContext;
    private String searchQuery;
    private SharedPreferences preferences;
    private StubEditText stubEditText;

    private SoftKeyboardHelper keyboardController;

	/**
	 * Parses current intent requests and loads UI into the window.
	 */
    private void loadUi(Intent intent) {
		hideSoftKeyboard();

        // Every call builds a new view tree, presenter, WebView and bridge. A reload, a page
        // navigation or the guide-asset copy therefore drops the previous instances.
        holder = new EditorViewHolder(this, (byte)0);
        dataContext = new WebViewEditor(this, page);
		holder.setPresenter(dataContext);

        // A small 100x30 field pinned to the bottom that can never take focus; input reaches it
        // through the wrapper that initWebView installs. Adding it at index 0 makes it the first
        // child of the root, drawn beneath the others.
        stubEditText = new StubEditText(this);
        stubEditText.setLayoutParams(new FrameLayout.LayoutParams(100, 30, Gravity.BOTTOM));
        stubEditText.setFocusable(false);
        stubEditText.setFocusableInTouchMode(false);
        stubEditText.setSingleLine(false);
        stubEditText.applyConfiguration(getResources().getConfiguration());
        holder.getRoot().addView(stubEditText, 0);

		// The stub field must exist before initWebView, which attaches the input wrapper and key
		// processor to it.
		keyboardController = new SoftKeyboardHelper(this, stubEditText);
		setContentView(holder.getRoot());

		CustomWebView contentWebView = holder.getWebView();
		initWebView(contentWebView);

        // Created after initWebView. The script interface and the input wrapper only look up
        // jsWrapper when they are called, so the order is enough.
        jsWrapper = new JsBridge(contentWebView);

        searchQuery = intent.getStringExtra(EXTRA_SEARCH_QUERY);

		if (searchQuery != null) {
			dataContext.setSearchQuery(searchQuery);
		}

		// Skipped when no page was loaded. A page without a link gets a hidden WebView and a "no
		// content" label instead of content.
		if (null != page) {
			String url = page.getLink();
			if (null == url) {
		        /* the page has no data to load */
				contentWebView.setVisibility(View.GONE);
				holder.getNoContentLabel().setVisibility(View.VISIBLE);
				stubEditText.setVisibility(View.INVISIBLE);
				dataContext.setProgressBarVisibility(View.GONE);
			}
			contentWebView.loadUrl(url);
			Log.i(LOG_TAG, "Start loading: " + url);
		}

        dataContext.setAttachmentsPanel(holder.getAttachmentsPanel());
		dataContext.setWebView(contentWebView);
		dataContext.setInputBlocker(holder.getTouchInputBlocker());
		dataContext.setJsWrapper(jsWrapper);
		dataContext.setInkDrawer(holder.getInkDrawer());
		dataContext.setCommandSaver(commandSaver);

		// When the presenter signals it is ready, the keyboard is shown if a controller exists.
		dataContext.setReadyCallback(new VoidAction() {
            @Override
            public void invoke() {
                if (keyboardController != null) keyboardController.showKeyboard();
            }
        });

		setupSearchPanelButtonReactions();

		// Every action the title bar runs is passed through here, so it runs only after a save
		// when editing is in progress and at once otherwise.
		title = new TitleBarController(this, ClassRegistry.getClassRef(), new ValueAction<VoidAction>() {

			@Override
			public void invoke(VoidAction voidAction) {
				if (isEditingIsInProgress()) beginSavePage(voidAction);
				else voidAction.invoke();
			}
		});

		// After a successful sync, the page is re-read from the database through refreshData.
		title.setSyncListener(new NoOpSyncListener() {
			@Override
			public void syncFinishedSuccessfully() {
				refreshData();
			}
		});
    }

	private void setupSearchPanelButtonReactions() {
		holder.getFindNextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findNext();
            }
        });

		holder.getFindPrevButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPrev();
            }
        });


		holder.getCloseSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
	}

    /**
     * The whole loadPage runs under the database lock, and the lock is released even when loading
     * throws. A missing page cancels the task, so onCancelled finishes the activity and a toast is
     * shown on the UI thread. An interrupted wait returns normally, so loadUi still runs. loadUi
     * always runs on the UI thread after a successful load.
     */
    private void loadPageAsync(final long pageId, final boolean loadSiblings) {
        new ProgressTask(ScreenPageActivity.this, R.string.message_operation_is_in_progress) {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                finish();
            }

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    NoteDatabaseHelper.getLock().acquire();
                    try {
                        loadPage(pageId, loadSiblings);
                    } finally {
                        NoteDatabaseHelper.getLock().release();
                    }
                } catch (InterruptedException ex) {
                    return null;
                } catch (PageNotFoundException ex) {
                    ex.printStackTrace();
                    cancel(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScreenPageActivity.this, R.string.screen_page_content_no_content, Toast.LENGTH_LONG).show();
                        }
                    });
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object arg) {
                super.onPostExecute(arg);
                loadUi(getIntent());
            }
        }.execute();
    }

	/**
	 * Called on a background thread from loadPageAsync and on the UI thread from reloadPage. It
	 * resets the mode to view with editing disabled, creates a new command saver, and stamps the
	 * page with the current date before writing it back. A database open failure only shows a
	 * toast.
	 */
	private void loadPage(long pageId, boolean loadSiblings) throws PageNotFoundException {
		try {
			NoteDatabaseHelper dbHelper = new NoteDatabaseHelper(this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				NotebookStore pageDao = new NotebookStore(db);
				page = pageDao.findPage(pageId);

				if (page == null) throw new PageNotFoundException();

				commandSaver = new PageCommandSaver(this, page);
				pageMode = PAGE_MODE_VIEW;
				editingEnabled = false;
				page.setDate(new Date());
				pageDao.updatePage(page);

				if (loadSiblings) {
					// Flattens the page's notebook tree into an ordered list of page ids and finds
					// this page in it. For ids [3, 7, 8] and page 7 the index is 1; for page 4 the
					// loop ends at 3, which equals the size, so the index falls back to 0.
					Notebook nb = pageDao.loadNotebook(pageDao.getNotebookId((FeedItem) page));
					ArrayList<Long> pageIds = ItemTreeFlattener.collectIds(new ItemTreeFlattener(null).flatten(nb));

					int i = 0;
					for (; i < pageIds.size(); ++i)
					{
						// The Long from the list is unboxed because pageId is a primitive long, so
						// values are compared, not references.
						if (pageIds.get(i) == pageId) break;
					}

					if (pageIds.size() == i) i = 0;
					pagesNavigator = new ListNavigator<>(pageIds, i);
					enableDisableNavigationMenuItems();
				}
			} finally {
				db.close();
			}
		} catch (SQLiteException ex) {
			showDbOpenFailToast();
		}
	}

	/**
	 * Moves search highlight to next search term occurrence.
     */
    public final void findNext() {
        WebView webView = holder.getWebView();
        webView.findAll(searchQuery);
        webView.findNext(true);
    }

	/**
	 * Moves search highlight to previous search term occurrence.
     */
    public final void findPrev() {
        WebView webView = holder.getWebView();
        webView.findNext(false);
    }

	/**
	 * Closes search results.
     */
    public final void closeSearch() {
        WebView webView = holder.getWebView();
        webView.clearMatches();
        holder.getSearchPanel().setVisibility(View.GONE);
    }

    /**
     * Does nothing before the first loadUi. The scale is stored as a float, for example 1.5.
     */
    private void saveCurrentScale() {
		if (preferences != null && holder != null) {
			SharedPreferences.Editor edit = preferences.edit();
			float scale = holder.getWebView().getScale();
			edit.putFloat(PREFERENCE_SCALE, scale);
			edit.commit();
		}
    }

    private static final int FLOAT_TO_PERCENTS_RATE = 100;

	private void initWebView(CustomWebView webView) {
        setWebSettings(webView);
		webView.setWebViewClient(new PageContentWebViewClient());
        // setInitialScale takes a percentage, so a stored 1.5 becomes 150. When nothing is stored
        // the value is 0, which is the WebView default scale.
        webView.setInitialScale((int)(FLOAT_TO_PERCENTS_RATE * preferences.getFloat(PREFERENCE_SCALE, 0f)));

		// The WebView never takes focus; all keyboard input goes through the stub field instead.
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);

        // emulates a shift key press on long click
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Log.d(LOG_TAG, "Long click in web view");
                KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
                shiftPressEvent.dispatch(v);
				return true;
			}
		});

        // add javascript callback interface
        EditJavaScriptInterface jsInterface = new EditJavaScriptInterface();
		// Exposes every method marked @JavascriptInterface to page scripts under the name "edit".
		// Such calls arrive on a WebView background thread, not the UI thread.
		webView.addJavascriptInterface(jsInterface, "edit");

		inputConnectionWrapper = new CustomInputConnectionWrapper();
		stubEditText.setInputConnectionWrapper(inputConnectionWrapper);
		// While the text-editing bar is visible, left and right D-pad keys move the script's caret
		// and are reported as handled. Every other key returns false and is left to normal
		// processing.
		stubEditText.setCustomKeysProcessor(new Predicate<KeyEvent>() {
			@Override
			public boolean invoke(KeyEvent keyEvent) {
                final int keyCode = keyEvent.getKeyCode();
                boolean result = isTextEditingIsOn() && (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode);
                if (result) {
                    if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) jsWrapper.moveCursorRight();
                    else jsWrapper.moveCursorLeft();
                }
                return result;
			}
		});

        // Moves the ink overlay by the negated callback values so the ink stays on the content
        // while the page scrolls. The overlay is moved only while it is enabled.
        webView.setOnScrollCallback(new BiAction<Integer, Integer>() {
            @Override
            public void invoke(Integer dx, Integer dy) {
                if (null != dx && null != dy && null != holder && holder.getInkDrawer().isEnabled()) {
                    holder.getInkDrawer().scrollBy(-dx, -dy);
                }
            }
        });
	}

    /**
     * Text editing counts as on exactly while the edit-text bar is visible. dataContext must
     * already exist.
     */
    private boolean isTextEditingIsOn() {
        return dataContext.getEditTextBarVisibility() == View.VISIBLE;
    }

	/**
	 * JavaScript must be on for the editor bridge and page scripts to work. With LOAD_NO_CACHE
	 * every load reads the page again instead of using cached copies. A wide viewport with
	 * overview mode lets the page start zoomed out to its width, and a fixed user agent string is
	 * set.
	 */
	private void setWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        // setting javascript.
        settings.setJavaScriptEnabled(true);

        // enable zoom wigets
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // disable caching
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // scale page
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.getUserAgentString();
        settings.setUserAgentString("MobileNoter WebView");
	}

    /**
     * pageMode is reset to view in loadPage and otherwise changes only when the script reports a
     * mode change.
     */
    private static final int PAGE_MODE_VIEW = 0;
	private static final int PAGE_MODE_EDIT = 1;
	private int pageMode = PAGE_MODE_VIEW;

	/**
	 * Steps the navigator and opens the id it returns. A PageNotFoundException shows a toast
	 * instead.
	 */
	private void navigate(boolean next) {
		try {
			if (next) {
				navigateToPage( pagesNavigator.next() );
			} else {
				navigateToPage( pagesNavigator.previous() );
			}
		} catch (PageNotFoundException ex) {
            Toast.makeText(this, R.string.screen_page_message_no_page, Toast.LENGTH_LONG).show();
        }
	}

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu_screen_page, menu);

    	menuItemEdit = menu.findItem(R.id.screen_page_menu_enable_editing);
    	menuItemLoadNextPage = menu.findItem(R.id.screen_page_menu_next);
    	menuItemLoadPrevPage = menu.findItem(R.id.screen_page_menu_back);
    	enableDisableNavigationMenuItems();

        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Next and back save first while editing and navigate in the save callback; itemId is final so
	 * the callback can read it. The edit item has three cases. If editing is not yet enabled,
	 * editing is requested, and guide pages first copy their assets and reload. If editing is
	 * enabled in edit mode, the page is saved and switched to view. If it is enabled in view mode,
	 * it switches to edit.
	 */
	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.screen_page_menu_text_selection == item.getItemId()) {
            startTextSelect();
            return true;
        }
        
		final int itemId = item.getItemId();
    	if (R.id.screen_page_menu_next == itemId || R.id.screen_page_menu_back == itemId) {
    		if (isEditingIsInProgress()) {
    			beginSavePage(new VoidAction() {
    				@Override
    				public void invoke() {
    					navigate(R.id.screen_page_menu_next == itemId);
    				}
    			});
    		} else {
    			navigate(R.id.screen_page_menu_next == itemId);
    		}
    		
    		return true;
    	}
    	
    	if (R.id.screen_page_menu_enable_editing == item.getItemId()) {
    	    dataContext.setProgressBarVisibility(View.VISIBLE);

			if (!editingEnabled) {
				// While this flag is set, onPrepareOptionsMenu disables the edit item.
				// onEditingEnabled clears the flag and re-enables the item.
				editingEnabledRequestInProgress = true;
                if (QuickStartGuideBuilder.isGuidePage(page)) {
                    enableEditForQSG();
                } else {
                    jsWrapper.enableContentEditing2("edit");
                }
			} else if (PAGE_MODE_EDIT == pageMode) {
				savePageAndSetViewMode();
			} else if (PAGE_MODE_VIEW == pageMode) {
				jsWrapper.setPageMode("edit");
			}
		}
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Above SDK level 7 the WebView method emulateShiftHeld is called by reflection; at or below
     * it, a shift-down key event is sent instead.
     */
    private void startTextSelect() {
		if (7 < Build.VERSION.SDK_INT) {
			startTextSelectForNewApi();
		} else {
			startTextSelectForEclair();
		}
	}

	private void startTextSelectForEclair() {
		CustomWebView webView = holder.getWebView();
		KeyEvent pressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
		pressEvent.dispatch(webView);
	}

	/**
	 * Any reflection failure is only printed, so text selection simply does not start.
	 */
	private void startTextSelectForNewApi() {
		try {
			Method method = WebView.class.getMethod("emulateShiftHeld");
			method.invoke(holder.getWebView());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Copies the guide page's assets and the default assets while holding the database lock, on a
     * background thread. onPostExecute runs even when copying failed or was interrupted. It sets
     * enableEditOnPageLoadFinishes and rebuilds the UI, so editing is requested once the reloaded
     * page finishes loading.
     */
    private void enableEditForQSG() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    NoteDatabaseHelper.getLock().acquire();
                    try {
                        NoteDatabaseHelper dbHelper = new NoteDatabaseHelper(ScreenPageActivity.this);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            QuickStartGuideBuilder.copyPageAssets(page, db, getAssets());
                            FilesUtils.copyDefaultAssets(getAssets());
                        } catch (IOException ex) {
                            Log.e(LOG_TAG, "Unable to copy QSG page to sd card", ex);
                            return null;
                        } finally {
                            db.close();
                        }
                    } catch (SQLiteException ex) {
                        showDbOpenFailToast();
                        return null;
                    } finally {
                        NoteDatabaseHelper.getLock().release();
                    }
                } catch (InterruptedException ex) {
                    Log.e(LOG_TAG, "Interrupted while copying QSG page to sd card", ex);
                    return null;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void arg) {
                enableEditOnPageLoadFinishes = true;
                loadUi(getIntent());
            }
        }.execute();
    }

    /**
     * The save is asynchronous and ends in commitPage. The switch to view mode is sent to the
     * script right away, without waiting for the save.
     */
    private void savePageAndSetViewMode() {
        beginSavePage(null);
        jsWrapper.setPageMode("view");
	}

	/**
	 * The edit item shows "complete editing" while editing is being requested (disabled) or is in
	 * progress (enabled); otherwise it shows "enable editing".
	 */
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	
    	MenuItem item = menu.findItem(R.id.screen_page_menu_enable_editing);
    	if (item != null) {
        	if (editingEnabledRequestInProgress) {
        		item.setTitle(R.string.screen_page_menu_complete_editing);
        		item.setIcon(R.drawable.i_accept);
        		item.setEnabled(false);
        	} else if (isEditingIsInProgress()) {
        		item.setTitle(R.string.screen_page_menu_complete_editing);
        		item.setIcon(R.drawable.i_accept);
        	} else {
            	item.setTitle(R.string.screen_page_menu_enable_editing);
        		item.setIcon(R.drawable.i_edit);
        	}
    	}
    	
    	return true;
	}

    private static final int DELAY_BEFORE_RAISE_ORIENTATION_CHANGED = 1000;
	
    /**
     * Re-reads the attachments panel height from resources for the new configuration and lays the
     * container out again. While text editing, it updates the stub field's configuration and
     * notifies the script of the orientation change one second later.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		if (holder != null) {
			LinearLayout panel = holder.getAttachmentsPanel();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)panel.getLayoutParams();
			params.height = (int)getResources().getDimension(R.dimen.screen_page_attachments_panel_height);
			panel.setLayoutParams(params);
			holder.getMainContainer().requestLayout();

			if (isEditingIsInProgress()) {
                if (isTextEditingIsOn() && holder != null && jsWrapper != null) {
                    holder.getWebView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jsWrapper.raiseOrientationChanged();
                        }
                    }, DELAY_BEFORE_RAISE_ORIENTATION_CHANGED);
                    stubEditText.applyConfiguration(newConfig);
                }
			}
		}
    }

	/**
	 * Keeps the current zoom for the next page. Siblings are not reloaded, so the navigator that
	 * next or previous already moved stays in use, and the menu state is refreshed from it.
	 */
	private void navigateToPage(long pageId) throws PageNotFoundException {
		saveCurrentScale();
		loadPageAsync(pageId, false);
		enableDisableNavigationMenuItems();
	}

	private void enableDisableNavigationMenuItems() {
		if (menuItemLoadNextPage != null)
			menuItemLoadNextPage.setEnabled(pagesNavigator.hasNext());

		if (menuItemLoadPrevPage != null)
			menuItemLoadPrevPage.setEnabled(pagesNavigator.hasPrevious());
	}

	/**
	 * Opens the URI with any app that handles ACTION_VIEW for the given type; links pass a null
	 * type. If no app handles it, a short toast is shown instead of a crash.
	 */
	private void openLinkOrAttach(Uri uri, String mediaType) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mediaType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.screen_page_could_not_open_link), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The height currently added to the WebView's bottom margin, or 0 when no space is reserved.
	 */
	private int webViewBottomConstrain = 0;

	/**
	 * Runs through the WebView's handler so the bar's height is read after pending layout. Only
	 * the change since the last call is added. For example, with nothing reserved a 120 px bar
	 * adds 120; if the bar later measures 150, only 30 more is added and 150 is stored.
	 */
	private void constraintWebViewBottom(final View constraint) {
		final CustomWebView webView = holder.getWebView();
		webView.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webView.getLayoutParams());
				params.bottomMargin += constraint.getHeight() - webViewBottomConstrain;
				webViewBottomConstrain = constraint.getHeight();
				
				webView.setLayoutParams(params);
				webView.requestLayout();
				webView.getParent().requestLayout();
			}
		});
	}

	/**
	 * Subtracts the stored height from the WebView's existing layout params and resets it to 0. It
	 * does nothing when no space is reserved.
	 */
	private void removeWebViewBottomConstraint() {	
		if( 0 == webViewBottomConstrain )
			return;

		holder.getWebView().getHandler().post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.getWebView().getLayoutParams();
				params.bottomMargin -= webViewBottomConstrain;

				holder.getWebView().getParent().requestLayout();
				webViewBottomConstrain = 0;
			} 
		});
	}

    /**
     * saveInProgress blocks overlapping saves and stays set until commitPage runs.
     * pageSavedCallback holds the action to run once the save is committed.
     */
    private boolean saveInProgress;
    private VoidAction pageSavedCallback;

	/**
	 * Calls made while a save is running are ignored, including their callbacks. The sequence is:
	 * stop audio recording, save the ink, then ask the script to finish pending commands, reset
	 * its state and send both content forms. Those answers return through onSavePageClearContent
	 * and onSavePagePlainContent, which lead to commitPage.
	 */
	private void beginSavePage(VoidAction callback) {
        if (saveInProgress) return;
        saveInProgress = true;
        setProgressBarVisibility(View.VISIBLE);

        pageSavedCallback = callback;
        dataContext.stopAudioRecording();
        dataContext.saveInk(new VoidAction() {
            @Override
            public void invoke() {
                jsWrapper.completePendingCommands();
                jsWrapper.resetState();
                jsWrapper.requestPageClearContent();
                jsWrapper.requestPagePlainContent();
            }
        });
    }

    /**
     * Runs on the script callback thread and may be called once for each content form. Data is
     * written, and the result set to 34, only when the saver has content. The callback is cleared
     * before it is posted, so a second commit does not run it again. On a database or I/O error
     * only the flag and progress bar are reset; the callback stays stored and does not run.
     */
    private void commitPage() {
		try {
	    	if (null != commandSaver && commandSaver.hasContent()) {
	        	NoteDatabaseHelper dbHelper = new NoteDatabaseHelper(ScreenPageActivity.this);
	        	SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    commandSaver.save(db);
                    setResult(34);
                } finally {
                    db.close();
                }

	        	runOnUiThread(new Runnable() {
	        		@Override
	        		public void run() {
	        			Toast.makeText(ScreenPageActivity.this, R.string.screen_page_saved_message, Toast.LENGTH_LONG).show();
	        		}
	        	});
	        }
	        
	        saveInProgress = false;
			setProgressBarVisibility(View.GONE);

	        if (null != pageSavedCallback) {
	        	final VoidAction callback = pageSavedCallback;
	        	pageSavedCallback = null;
	        	runOnUiThread(new Runnable() {
	        		@Override
	        		public void run() {
	        			try {
	        				callback.invoke();
	        			} catch (Exception ex) {
	        				Log.e(LOG_TAG, "Exception while executing page save callback", ex);
	        			}
	        		}
	        	});
	        }
		} catch (SQLiteException ex) {
			saveInProgress = false;
			setProgressBarVisibility(View.GONE);
			showDbOpenFailToast();
		} catch (IOException ex) {
			saveInProgress = false;
			setProgressBarVisibility(View.GONE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ScreenPageActivity.this, R.string.error_operation_failed, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Posts the toast to the UI thread because callers run on background and script threads.
	 */
	private void showDbOpenFailToast() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(ScreenPageActivity.this, R.string.error_db_open_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

    /**
     * Null content is ignored. Otherwise the HTML form is stored and committed as soon as the
     * saver reports content; setPagePlainContent below does the same for the plain form.
     */
    private void setPageHtml(String html) {
        if (html == null) return;
    	commandSaver.setHtmlContent(html);
        if (commandSaver.hasContent()) commitPage();
    }

    private void setPagePlainContent(String text) {
        if (text == null) return;
    	commandSaver.setPlainContent(text);
        if (commandSaver.hasContent()) commitPage();
    }

    /**
     * editingEnabled is set only by the script's onEditingEnabled and reset by loadPage.
     * editingEnabledRequestInProgress covers the time between requesting editing and that
     * callback.
     */
    private boolean editingEnabled = false;
    private boolean editingEnabledRequestInProgress = false;

	/**
	 * One shared Runnable, posted to the UI thread, that re-enables the edit menu item when it
	 * exists.
	 */
	private final Runnable enableEditMenuItem = new Runnable() {
		@Override
		public void run() {
			if (menuItemEdit != null) menuItemEdit.setEnabled(true);
		}
	};

    /**
     * Called from the script thread. pageMode changes at once, and the view changes are posted to
     * the UI thread: all editing bars are hidden, attachments come back, and the reserved bottom
     * space is released.
     */
    private void onViewMode() {
        pageMode = PAGE_MODE_VIEW;

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dataContext.setProgressBarVisibility(View.INVISIBLE);

				dataContext.setEditingBarVisibility(View.GONE);
				dataContext.setEditTextBarVisibility(View.GONE);
				dataContext.setInksBarVisibility(View.GONE);
				
				dataContext.showAttachmentsExpandButton();
				dataContext.reloadAttachments();

				removeWebViewBottomConstraint();
			}
		});
    }

    /**
     * Like onViewMode, the mode changes at once and views update later. The editing bar is shown,
     * attachments are hidden, and space equal to the bar's container height is kept free below the
     * WebView.
     */
    private void onEditMode() {
        pageMode = PAGE_MODE_EDIT;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                dataContext.setProgressBarVisibility(View.INVISIBLE);

                dataContext.setEditingBarVisibility(View.VISIBLE);
				dataContext.hideAttachments();

				constraintWebViewBottom(holder.getEditingBar().getContainer());
			}
		});
    }

    /**
     * Does nothing while the activity is paused; dataContext must exist when the posted task runs.
     */
    private void setProgressBarVisibility(final int visibility) {
        if (!activityPaused) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataContext.setProgressBarVisibility(visibility);
                }
            });
        }
    }

    /**
     * The number of outstanding remove results after an object delete. It is set to 2, and each
     * remove-result callback decrements it; the progress bar is hidden when it reaches 0.
     */
    private final AtomicInteger progressBarSwitchOnsCount = new AtomicInteger(0);
	
	/**
	 * Receives calls from page scripts on a WebView background thread, so any view change is
	 * posted with runOnUiThread. addedImages records the image ids seen during this interface's
	 * lifetime; it is used to turn a repeated ImageAdd into a BlockMove.
	 */
	private final class EditJavaScriptInterface
	{
        private static final String ARGUMENT_ID = "id";
        private static final String COMMAND_IMAGE_ADD = "ImageAdd";
        private static final String COMMAND_OBJECT_DELETE = "ObjectDelete";
        private static final String COMMAND_BLOCK_MOVE = "BlockMove";

        private static final String SELECTION_INFO_TYPE = "type";
        private HashSet<String> addedImages = new HashSet<String>();

        /**
         * Showing the keyboard swaps the editing bar and title bar for the text bar. Hiding it
         * restores the title; in edit mode it swaps the text bar back to the editing bar,
         * otherwise it hides the text bar and releases the reserved bottom space.
         */
        @JavascriptInterface
        public final void onEnsureKeyboardVisibility(final boolean visible) {
			runOnUiThread(new Runnable() {
				@Override public void run()
                {
                    if (visible) {
                        keyboardController.showKeyboard();
                        dataContext.setEditTextBarVisibility(View.VISIBLE);
                        dataContext.setEditingBarVisibility(View.GONE);
                        holder.getPageTitleBar().setVisibility(View.GONE);
                    }
                    else
                    {
                        keyboardController.hideKeyboard();
                        holder.getPageTitleBar().setVisibility(View.VISIBLE);

                        if (PAGE_MODE_EDIT == pageMode) {
                            if (dataContext.getEditTextBarVisibility() == View.VISIBLE) {
                                dataContext.setEditingBarVisibility(View.VISIBLE);
                                dataContext.setEditTextBarVisibility(View.GONE);
                            }
                        } else {
                            dataContext.setEditTextBarVisibility(View.GONE);
                            removeWebViewBottomConstraint();
                        }
                    }
				}
			});
		}

		/**
		 * Every non-null command is stored, possibly rewritten first. A second ImageAdd with
		 * {"id":"i1","x":"10","y":"20"} is stored as a BlockMove with x 10, y 20, cmdType
		 * BlockMove and id i1. An ObjectDelete asks the script which resources and descendants to
		 * remove and shows the progress bar until both answers arrive. On malformed JSON the
		 * command is stored unchanged.
		 */
		@JavascriptInterface
		public final void onStoreCommand(String cmd, String paramsSerialized) {
			if (null != cmd && null != paramsSerialized) {
				Log.d(LOG_TAG_JSCRIPT, "onStoreCommand " + cmd + ", args:" + paramsSerialized);

                if (COMMAND_IMAGE_ADD.equals(cmd)) {
                    try {
                        JSONObject cmdParams = new JSONObject(paramsSerialized);
                        String id = cmdParams.getString(ARGUMENT_ID);
                        if (!addedImages.contains(id)) {
                            addedImages.add(id);
                        } else {
                            // an already added image is stored as a move of that block
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("x", cmdParams.getString("x"));
                            params.put("y", cmdParams.getString("y"));
                            params.put("cmdType", COMMAND_BLOCK_MOVE);
                            params.put(ARGUMENT_ID, id);
                            paramsSerialized = new JSONObject(params).toString();
                            cmd = COMMAND_BLOCK_MOVE;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (COMMAND_OBJECT_DELETE.equals(cmd)) {
                    JSONObject cmdParams;
                    try {
                        cmdParams = new JSONObject(paramsSerialized);
                        String objectId = cmdParams.getString(ARGUMENT_ID);
                        progressBarSwitchOnsCount.set(2);
                        jsWrapper.requestResources2Remove(objectId);
                        jsWrapper.requestDescendants2Remove(objectId);
                        setProgressBarVisibility(View.VISIBLE);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

				commandSaver.addCommand(cmd, paramsSerialized);
			} else {
				Log.e(LOG_TAG_JSCRIPT, "onStoreCommand: argument is null");
			}
		}

		/**
		 * Marks editing as enabled and ends the pending request. Re-enabling the menu item is
		 * posted to the UI thread.
		 */
		@JavascriptInterface
		public final void onEditingEnabled() {
			Log.d(LOG_TAG_JSCRIPT, "onEditingEnabled");
			editingEnabled = true;
			editingEnabledRequestInProgress = false;
			runOnUiThread(enableEditMenuItem);
		}

		@JavascriptInterface
		public final void onPageLoading(String pageName) {
			Log.d(LOG_TAG_JSCRIPT, "onPageLoading " + pageName);
		}

		@JavascriptInterface
		public final void onPageLoaded(String pageName) {
			Log.d(LOG_TAG_JSCRIPT, "onPageLoaded " + pageName);
		}

		/**
		 * Only "edit" and "view" are acted on; any other mode is just logged.
		 */
		@JavascriptInterface
		public final void onPageModeChanged(String mode) {
			Log.d(LOG_TAG_JSCRIPT, "onPageModeChanged " + mode);

			if ("edit".equals(mode)) onEditMode();
            else if ("view".equals(mode)) onViewMode();
		}

        /**
         * Clears the Enter flag so Delete works again, and asks for the current text style and
         * paragraph type to refresh the toolbar. It resets the input wrapper's tracking and
         * requests the real caret position. Restarting input on the stub field makes the input
         * method drop its state.
         */
        @JavascriptInterface
        public final void onRefreshCursorLocation(final String data) {
            Log.d(LOG_TAG_JSCRIPT, "onRefreshCursorLoc " + data);
            enterKeySent.compareAndSet(true, false);
            jsWrapper.requestCurrentTextStyle();
            jsWrapper.requestCurrentParagraphType();
            inputConnectionWrapper.invalidatePosition();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.restartInput(stubEditText);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.getAddTextButton().setChecked(false);
                }
            });
        }

		/**
		 * Always unchecks the add-text button. While audio is recording, selecting a text object
		 * finishes the recording with that object's id.
		 */
		@JavascriptInterface
		public final void onSelectionChanged(final String selectionInfo) {
			Log.d(LOG_TAG_JSCRIPT, "onSelectionChanged " + selectionInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.getAddTextButton().setChecked(false);
                }
            });
            if (null != dataContext && dataContext.isRecording()) {
                try {
                    JSONObject selectionInfoObj = new JSONObject(selectionInfo);
                    String selectionType = selectionInfoObj.getString(SELECTION_INFO_TYPE);
                    if ("text".equals(selectionType)) {
                        String id = selectionInfoObj.getString(ARGUMENT_ID);
                        dataContext.finishAudioRecording(id);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "JSONException in onSelectionChanged", e);
                }
            }
		}

		/**
		 * The answer's first and last characters are dropped and the rest is split on markers like
		 * "[3]". For example, "(a.png[0]b.mp3)" gives ["a.png", "b.mp3"], and a string of 2
		 * characters or fewer removes nothing. Files are deleted only for paths that resolve
		 * inside the page folder, while attachment rows are deleted for every path. The counter is
		 * decremented in all cases.
		 */
		@JavascriptInterface
		public final void onRequestResources2RemoveResult(final String resources) {
			Log.d(LOG_TAG_JSCRIPT, "onRequestResources2RemoveResult: " + resources);

			if (2 < resources.length()) {
				String[] paths = resources.substring(1, resources.length() - 1).split("\\[\\d+\\]");
				FilesUtils.deleteFiles(FilesUtils.resolvePagePath(page),
						pathsInsideFolder(String.valueOf(FilesUtils.resolvePagePath(page)), paths));
				deleteAttachments(paths);
			}
			if (progressBarSwitchOnsCount.decrementAndGet() == 0) {
				setProgressBarVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Turns file: URIs into paths and resolves relative paths against baseDir. A path is kept
		 * only if its canonical form starts with the canonical base plus a separator, so for base
		 * "/a/page" the paths "/a/page/x.png" pass while "/a/page2/x.png" and the folder itself do
		 * not. The original strings are returned. If the base cannot be resolved, the result is
		 * empty.
		 */
		private String[] pathsInsideFolder(String baseDir, String[] paths) {
			ArrayList<String> kept = new ArrayList<String>();
			String basePath;
			try {
				basePath = new File(baseDir).getCanonicalPath();
			} catch (IOException ex) {
				Log.e(LOG_TAG, "Unable to resolve page folder", ex);
				return new String[0];
			}
			for (String path : paths) {
				if (path == null || path.length() == 0) continue;
				String filePath = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
				if (filePath == null) continue;
				File file = new File(filePath);
				if (!file.isAbsolute()) file = new File(baseDir, filePath);
				try {
					if (file.getCanonicalPath().startsWith(basePath + File.separator)) kept.add(path);
				} catch (IOException ex) {
					Log.e(LOG_TAG, "Unable to resolve resource path " + path, ex);
				}
			}
			return kept.toArray(new String[kept.size()]);
		}

		/**
		 * Runs on the script thread and blocks there until the database lock is free. file: URIs
		 * are reduced to plain paths before deleteByPath, and empty entries are skipped.
		 */
		private void deleteAttachments(final String[] paths) {
			try {
				NoteDatabaseHelper.getLock().acquire();
				try {
					SQLiteDatabase db = new NoteDatabaseHelper(ScreenPageActivity.this).getWritableDatabase();
					try {
						AttachmentDao attachmentDao = new AttachmentDao(db);
						for (String path : paths) {
							if (path == null || path.length() == 0) continue;
							if (path.startsWith("file:")) {
								path = Uri.parse(path).getPath();
							}
							attachmentDao.deleteByPath(path);
						}
					} finally {
						db.close();
					}
				} catch (SQLiteException ex) {
					showDbOpenFailToast();
				} finally {
					NoteDatabaseHelper.getLock().release();
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Uses the same bracketed list format as resource removal and deletes the tag rows of each
		 * listed object id while holding the database lock. The counter is decremented even when
		 * the list is empty.
		 */
		@JavascriptInterface
		public final void onRequestData2RemoveResult(final String tagIds) {
			Log.d(LOG_TAG_JSCRIPT, "onRequestData2RemoveResult: " + tagIds);

			if (2 < tagIds.length()) {
				String[] tagIdsArr = tagIds.substring(1, tagIds.length() - 1).split("\\[\\d+\\]");
				try {
					NoteDatabaseHelper.getLock().acquire();
					try {
						SQLiteDatabase db = new NoteDatabaseHelper(ScreenPageActivity.this).getWritableDatabase();
						try {
							TagDatabase tagDatabase = new TagDatabase(db);
							for (String idStr : tagIdsArr) {
								if (idStr == null || idStr.length() <= 0) continue;
								tagDatabase.deleteByObjectId(idStr);
							}
						} finally {
							db.close();
						}
					} catch (SQLiteException ex) {
						showDbOpenFailToast();
					} finally {
						NoteDatabaseHelper.getLock().release();
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

			}

			if (progressBarSwitchOnsCount.decrementAndGet() == 0) {
				setProgressBarVisibility(View.INVISIBLE);
			}
		}

		/**
		 * The dialog must be shown from the UI thread; the user's answer reaches the script
		 * through confirmCompleted.
		 */
		@JavascriptInterface
		public final void onConfirm() {
			Log.d(LOG_TAG_JSCRIPT, "onConfirm");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(DIALOG_DELETE_OUTLINE_CONFIRM);
				}
			});
		}

		@JavascriptInterface
		public final void onPlay(String args) {			
			Log.d(LOG_TAG_JSCRIPT, "onPlay " + args);
		}

		@JavascriptInterface
		public final void onSavePageClearContent(final String content) {
			Log.d(LOG_TAG_JSCRIPT, "onSavePageClearContent ");
			setPageHtml(content);
		}

        @JavascriptInterface
        public final void onSavePagePlainContent(String content) {
            Log.d(LOG_TAG_JSCRIPT, "onSavePagePlainContent ");
            setPagePlainContent(content);
        }

        /**
         * Gives the script's caret position to the input wrapper, which derives the start of the
         * composing text from it.
         */
        @JavascriptInterface
        public final void onRequestCursorLocationResult(int cursorLocation) {
            Log.d(LOG_TAG_JSCRIPT, "onRequestCursorLocationResult " + cursorLocation);
            inputConnectionWrapper.setCursorLocation(cursorLocation);
        }

        /**
         * The style is applied to the presenter on the UI thread; a null style is ignored.
         */
        @JavascriptInterface
        public final void onRequestCurrentTextStyleResult(final String textStyle) {
            Log.d(LOG_TAG_JSCRIPT, "onRequestCurrentTextStyleResult " + textStyle);
            if (null != textStyle) {
                runOnUiThread(new Runnable() {
                	
                	@Override
                	public void run() {
                	    dataContext.restoreTextStyle(textStyle);
                	}
                });
            }
        }

        /**
         * Returns the size in page units rather than screen pixels: 1080 px wide at scale 1.5
         * gives 720. getInnerHeight does the same for height.
         */
        @JavascriptInterface
        public final int getInnerWidth() {
        	CustomWebView wview = holder.getWebView();
        	return (int)((float)wview.getWidth() / wview.getScale());
        }

        @JavascriptInterface
        public final int getInnerHeight()
        {
        	CustomWebView wview = holder.getWebView();
        	return (int)((float)wview.getHeight() / wview.getScale());
        }

        @JavascriptInterface
        public final float getZoom() {
        	return holder.getWebView().getScale();
        }

        /**
         * The first and last characters are dropped before the value is applied, so a quoted "p"
         * becomes p. A 2-character value gives an empty string, and a shorter one is ignored.
         */
        @JavascriptInterface
        public final void onRequestCurrentParagraphTypeResult(final String paragraphType) {
            Log.d(LOG_TAG_JSCRIPT, "onRequestCurrentParagraphTypeResult " + paragraphType);
            if (null != paragraphType && 1 < paragraphType.length()) {
                runOnUiThread(new Runnable() {
                	
                	@Override
                	public void run() {
                	    dataContext.applyParagraphType(paragraphType.substring(1, paragraphType.length() - 1));
                	}
                });
            }
        }

        /**
         * Forwarded from the script thread directly to the presenter, like the document offset and
         * maximum z-index results below.
         */
        @JavascriptInterface
        public final void onRequestPixelsToPointsCoeffResult(final float coeff) {
            Log.d(LOG_TAG_JSCRIPT, "PixelToPointsCoeff: " + coeff);
            dataContext.setInkScale(coeff);
        }

        @JavascriptInterface
        public final void onRequestDocumentOffsetResult(int left, int top) {
            Log.d(LOG_TAG_JSCRIPT, "Document Offset: " + left + ", " + top);
            dataContext.setDocumentOffset(left, top);
        }

		@JavascriptInterface
		public final void onRequestMaxZIndexResult(int zindex) {
			Log.d(LOG_TAG_JSCRIPT, "Max z-index: " + zindex);
			dataContext.setMaxZIndex(zindex);
		}

        /**
         * Paths without a file: prefix get the file scheme, and paths starting with "Media" or
         * "Inserted" are placed under the page folder. The MIME type comes from the final path, so
         * "Media/a.jpg" is typed from the page-folder path. file: URIs are parsed unchanged.
         */
        @JavascriptInterface
        public final void onOpenFile(String filePath) {
            Log.d(LOG_TAG_JSCRIPT, "onOpenFile");

            if (null == filePath) {
                Log.w(LOG_TAG_JSCRIPT, "onOpenFile path is null");
            } else {
                Uri uri;
                if ( !filePath.startsWith("file:") ) {
                    Uri.Builder uriBuilder = new Uri.Builder().scheme("file").authority("");
                    String path = filePath;
                    if (path.startsWith("Media") || path.startsWith("Inserted")) {
                    	path = FilesUtils.resolvePagePath(page) + "/" + path;
                    }
                    uriBuilder.path(path);
                    uri = uriBuilder.build();
                    filePath = path;
                } else {
                    uri = Uri.parse(filePath);
                }
                String mediaType = MimeTypes.getMimeType(filePath);
                openLinkOrAttach(uri, mediaType);
            }
        }

		/**
		 * Links open with a null MIME type, so the system picks a handler from the URI alone.
		 */
		@JavascriptInterface
		public final void onOpenLink(String link) {
			Log.d(LOG_TAG_JSCRIPT, "onOpenLink");
			if (null == link) {
				Log.w(LOG_TAG_JSCRIPT, "onOpenLink url is null");
			} else {
				Uri uri = Uri.parse(link);
				openLinkOrAttach(uri, null);
			}
		}

        @JavascriptInterface
        public final void log(String message) {
            Log.d(LOG_TAG_JSCRIPT, "Log: " + message);
        }
	}
	
	/**
	 * After each load it highlights the search query (half a second later), either requests
	 * editing for the guide-page flow or hides the progress bar, and then starts
	 * ApplyCommandsTask. setFindIsUp is called by reflection, and any failure is ignored.
	 */
	private final class PageContentWebViewClient extends WebViewClient
	{
		@Override
	    public final void onPageFinished(final WebView view, String url) {
	    	super.onPageFinished(view, url);

            if (searchQuery != null) {
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int occurrences = view.findAll(searchQuery);
                        dataContext.setFoundOccurrencesCount(occurrences);
                        holder.getSearchPanel().setVisibility(View.VISIBLE);
                        Log.i(LOG_TAG, "Search content for:" + searchQuery + ", found " + occurrences + " occurences");
                        try {
                            Method m = WebView.class.getDeclaredMethod("setFindIsUp", Boolean.TYPE);
                            m.setAccessible(true);
                            m.invoke(view, true);
                        } catch (Exception ignored) {}
                    }
                }, DELAY_BEFORE_SEARCH);
            }

			if (enableEditOnPageLoadFinishes) {
				jsWrapper.enableContentEditing2("edit");
				enableEditOnPageLoadFinishes = false;
			} else {
                dataContext.setProgressBarVisibility(View.INVISIBLE);
			}
			
            applyCommandsIfNeeded();
	    }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Log.i(LOG_TAG, "Should override url loading " + url);
        	String mediaType = null;
        	String path = url;
        	if( url.startsWith("file:") ){
	        	mediaType = MimeTypes.getMimeType(url);
	        	path = Uri.encode(Uri.decode(path), ":/");
        	}
			openLinkOrAttach( Uri.parse(path) , mediaType );
		    return true;
		}

		@Override
        public final void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
	        Log.i(LOG_TAG, "Resource loaded "+ url);
		}

        /**
         * Any load error hides the WebView and shows the "no content" label.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
            view.setVisibility(View.GONE);
            holder.getNoContentLabel().setVisibility(View.VISIBLE);
			Log.i(LOG_TAG, "Received error "+ failingUrl);
        }
	}

	private void hideSoftKeyboard() {
        if (keyboardController != null) {
            keyboardController.hideKeyboard();
        }
    }

    private void applyCommandsIfNeeded()
    {
        new ApplyCommandsTask(this, jsWrapper).execute(page);
    }


    private static final int DELAY_BEFORE_SEARCH = 500;
    /**
     * Mirrors what the input method types so it can be forwarded to the script. composingTextStart
     * is the offset where the current composing text begins in the current text run, composingText
     * is the uncommitted text, and committedText holds text committed since the last reset.
     * syncObject guards these three across input-method calls and script callbacks.
     */
    public class CustomInputConnectionWrapper extends InputConnectionWrapper
    {
        private boolean altPressed = false;
        private boolean shiftPressed = false;
        private int composingTextStart = 0;
        private CharSequence composingText = "";
        private final StringBuilder committedText = new StringBuilder();
        private final Object syncObject = new Object();

        public CustomInputConnectionWrapper() {
            super(null, true);
        }

        /**
         * Replaces the composing text in the script, or inserts at the start offset when there is
         * none, then moves the offset past it. For example, with the offset at 5 and composing
         * "hel", committing "hello" replaces 3 characters at 5 and the offset becomes 10.
         */
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            CharSequence t = text;
            if (null == t) t = "";

            synchronized(syncObject) {
                if (composingText.length() > 0) {
                    jsWrapper.replaceRichTextRange(composingTextStart, t.toString(), composingText.length());
                } else {
                    jsWrapper.addRichTextRange(composingTextStart, t.toString());
                }
                composingText = "";
                composingTextStart += t.length();
                committedText.append(t);
            }
            holder.getEditTextBar().hidePopup();
            return super.commitText(t, newCursorPosition);
        }

        /**
         * The offset stays put while the composing text is replaced: at offset 5, composing "he"
         * followed by "hel" replaces 2 characters at 5 with "hel".
         */
        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            CharSequence t = text;
            if (null == t) t = "";

            synchronized(syncObject) {
                if (composingText.length() > 0) {
                    jsWrapper.replaceRichTextRange(composingTextStart, t.toString(), composingText.length());
                } else {
                    jsWrapper.addRichTextRange(composingTextStart, t.toString());
                }
                composingText = t;
            }
            holder.getEditTextBar().hidePopup();
            return super.setComposingText(t, newCursorPosition);
        }

        /**
         * The script's caret sits after the composing text, so the start is caret minus composing
         * length: caret 12 with "hel" gives 9.
         */
        public void setCursorLocation(int cursorLocation) {
            synchronized(syncObject) {
                composingTextStart = cursorLocation - composingText.length();
            }
        }

        /**
         * Clears all tracking and asks the script for the real caret; the answer comes back
         * through setCursorLocation.
         */
        public void invalidatePosition() {
            synchronized(syncObject) {
                composingText = "";
                composingTextStart = 0;
                committedText.delete(0, committedText.length());
                jsWrapper.requestCursorLocation();
            }
        }

        /**
         * The composing text becomes committed text: with offset 5 and "hel", the offset becomes
         * 8.
         */
        @Override
        public boolean finishComposingText() {
            synchronized(syncObject) {
                composingTextStart += composingText.length();
                committedText.append(composingText);
                composingText = "";
            }
            return super.finishComposingText();
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            if (0 != (states & KeyEvent.META_ALT_ON)) {
                altPressed = false;
            }
            if (0 != (states & KeyEvent.META_SHIFT_ON)) {
                shiftPressed = false;
            }

            return super.clearMetaKeyStates(states);
        }

        /**
         * Removes beforeLength characters plus the composing text in the script, moves the offset
         * back (never below 0), and inserts the composing text again. With offset 8, composing
         * "ab" and beforeLength 3, it removes 5 characters, moves to 5, re-adds "ab", and trims 3
         * characters from committedText. afterLength is only passed to the superclass.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            synchronized (syncObject) {
                jsWrapper.removeLastRichText(beforeLength + composingText.length());
                composingTextStart = beforeLength > composingTextStart ? 0 : composingTextStart - beforeLength;
                if (composingText.length() > 0) jsWrapper.addRichTextRange(composingTextStart, composingText.toString());
                int length = committedText.length();
                committedText.delete(length > beforeLength ? length - beforeLength : 0, length);
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        /**
         * Caps mode is computed from the mirrored text, not from the page.
         */
        @Override
        public int getCursorCapsMode(int reqModes) {
            String text = committedText + composingText.toString();
            return TextUtils.getCapsMode(text, text.length(), reqModes);
        }

        /**
         * Returns the last n characters of the mirrored text, for example "llo" for "hello" with n
         * 3, or all of it when it is shorter.
         */
        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            String completeText = committedText + composingText.toString();
            return n < completeText.length() ? completeText.substring(completeText.length() - n) : completeText;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            return super.getExtractedText(request, flags);
        }

		/**
		 * Acts on key-ups only. Delete removes one character unless Enter is still pending. Enter
		 * is forwarded once until the cursor refreshes, and it starts a new text run at offset 0.
		 * Alt and Shift latch for the next printable character, and printable keys are inserted at
		 * the offset, which then advances. Every key-up also hides the popup and asks for the
		 * caret position.
		 */
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
            final int action = event.getAction();
            if (KeyEvent.ACTION_UP == action) {
                int keyCode = event.getKeyCode();
                if (KeyEvent.KEYCODE_DEL == keyCode) {
                    if (!enterKeySent.get()) {
                        synchronized (syncObject) {
                            jsWrapper.removeLastRichText(1);
                            int length = committedText.length();
                            if (length > 0) committedText.delete(length - 1, length);
                            --composingTextStart;
                        }
                    }
                } else if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (enterKeySent.compareAndSet(false, true)) {
                        enterKeySent.set(true);
                        synchronized (syncObject) {
                            jsWrapper.addTextAfter();
                            committedText.delete(0, committedText.length());
                            composingTextStart = 0;
                        }
                    }
                } else if (KeyEvent.KEYCODE_ALT_LEFT == keyCode || KeyEvent.KEYCODE_ALT_RIGHT == keyCode) {
                    shiftPressed = false;
                    altPressed = true;
                } else if (KeyEvent.KEYCODE_SHIFT_LEFT == keyCode || KeyEvent.KEYCODE_SHIFT_RIGHT == keyCode) {
                    shiftPressed = true;
                    altPressed = false;
                } else if (event.getUnicodeChar() != 0 && (event.isPrintingKey() || KeyEvent.KEYCODE_SPACE == keyCode)) {
                    // The latched modifier picks the character; for example, with Alt latched the
                    // alt-shifted character of the key is inserted. Both latches are then cleared.
                    int ch = altPressed ? event.getUnicodeChar(KeyEvent.META_ALT_ON) : shiftPressed ? event.getUnicodeChar(KeyEvent.META_SHIFT_ON) : event.getUnicodeChar();
                    altPressed = shiftPressed = false;
                    synchronized (syncObject) {
                        jsWrapper.addRichTextRange(composingTextStart, Character.toString((char) ch));
                        committedText.append((char) ch);
                        ++composingTextStart;
                    }
                } else {
                    Log.d(LOG_TAG, "special key sended: " + keyCode);
                }
                holder.getEditTextBar().hidePopup();
                jsWrapper.requestCursorLocation();
            }
			return super.sendKeyEvent(event);
		}

        /**
         * An editor action (the input method's action key) is treated as an Enter key-up, so it
         * follows the same once-per-refresh rule.
         */
        @Override
        public boolean performEditorAction(int editorAction) {
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            return super.performEditorAction(editorAction);
        }
    }
}
