/*
 * Shows one stored page in a web view and lets the user switch it into a JavaScript editor running
 * inside that page. onCreate reads a page id and an optional array of sibling ids from the intent.
 * loadPageInBackground reads the page under the shared database lock, and initPage then builds the
 * layout, toolbar, web view, keyboard wrapper and script interface and loads the page URL.
 * Keystrokes go through CustomInputConnectionWrapper to PageEditorBridge, and editor callbacks
 * arrive in EditJavaScriptInterface, which records commands in PageSaver. Saving is asynchronous:
 * saveThenRun asks the editor for content, and savePage writes it once the saver is ready, then
 * runs the queued action.
 */
package com.gallevia.mobilenoter.ui.screens.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.CustomWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionHandler;
import unnamed.ActivityBootstrap;
import unnamed.ActivityContext;
import unnamed.AttachmentRemover;
import unnamed.DataRemover;
import unnamed.DatabaseHelper;
import unnamed.ListCursor;
import unnamed.MimeTypes;
import unnamed.Storage;
import unnamed.Page;
import unnamed.PageEditorBridge;
import unnamed.PageExportTask;
import unnamed.PageRef;
import unnamed.PageRepository;
import unnamed.PageSaver;
import unnamed.PageSiblingsLoader;
import unnamed.PageTree;
import unnamed.PendingAction;
import unnamed.ProgressTask;
import unnamed.QsgPageLoader;
import unnamed.SyncListener;
import unnamed.SyncSource;
import unnamed.SyncWorker;
import unnamed.ThemeSetup;

/**
 * Provides page display and edit capabilities.
 *
 */
public final class ScreenPageActivity extends Activity{
    private static final String LOG_TAG = "ScreenPageActivity";

    /**
     * Log tag for calls that come from the page script through EditJavaScriptInterface, kept apart
     * from the activity's own messages.
     */
    private static final String EDITOR_JS_LOG_TAG = "PageEditorJS";

    /**
     * Converts the stored float scale into the percent value that setInitialScale takes: a saved
     * scale of 1.5 becomes 150, and the 0.0f default used when nothing is stored becomes 0.
     */
    private static final int PERCENT_SCALE_FACTOR = 100;


    /** Shared preferences keys */
    private static final String PREF_WEB_VIEW_SCALE = "mobilenoter.settings.web.view.scale";

    /**
     * Action queued by saveThenRun and run on the UI thread by savePage once the save finishes,
     * then cleared; null means nothing runs after the save.
     */
    private PendingAction pendingSaveAction;

    /**
     * Set by saveThenRun and cleared by savePage; while it is true, further saveThenRun calls are
     * ignored together with the actions passed to them.
     */
    private boolean isSaving;

    /** Search query intent extra name. */
    private static String EXTRA_SEARCH_QUERY = "com.gallevia.mobilenoter.search_query";

    /** Id of loaded page extra name. */
    private static String EXTRA_PAGE_ID = "com.gallevia.mobilenoter.page_id";

    /** Navigation siblings extra. */
    private static String EXTRA_NAVIGATION_MAP = "com.gallevia.mobilenoter.navigation_map";

    /* Page to be displayed. */
    /* package */ Page page;


    /** Various layout parts of the screen. */
    PageLayout layout;
    /**
     * Every initPage call creates a new layout and toolbar, so any reference to the previous
     * instances is stale after a reload.
     */
    PageToolbar toolbar;

    /**
     * Page ids passed by the caller; when present they define next/back order instead of the page
     * tree, and finishWithResult then finishes the activity rather than reloading the page.
     */
    private long[] navigationMap;

    /** JS bridge to communicate with the page editor. */
    private PageEditorBridge editorBridge;

    /** Current search value (passed from the search results screen). */
    private String searchQuery;

    /** Siblings to use for backward and "next" navigation. */
    private ListCursor<Long> pageSiblings;

    /** Shared preferences keeper. */
    private SharedPreferences prefs;

    /* Saver to store page changes. */
    private PageSaver pageSaver;

    /**
     * The three menu items stay null until onCreateOptionsMenu runs, so every use of them checks
     * for null first.
     */
    private MenuItem nextItem = null;
    private MenuItem backItem = null;
    private MenuItem editingItem = null;


    /**
     * Flag showing that editing should be started when page will be loaded.
     * This flag handles a special case when we want to launch editor
     * during initialization (QSG page case).
     */
    boolean openEditorOnLoad = false;

    /**
     * True if editor is loaded and fully initialized.
     */
    private boolean editorLoaded = false;

    /**
     * True if editing was requested and the editor has not reported yet
     * that it is enabled.
     */
    private boolean editingRequested = false;

    /**
     * True if on next resume initialization sequence should be skipped.
     */
    private boolean skipResume = false;

    /**
     * Flag showing that in page should be saved on activity onPause() callback
     * handling.
     */
    private boolean shouldAutoSave = true;

    /**
     * Flag showing that main activity lifecycle method was called:
     * onPause() and have not been yet followed by onResume().
     */
    private boolean paused = false;

    /** True while an enter key press is handled and cursor location is not refreshed yet. */
    private final AtomicBoolean enterHandled = new AtomicBoolean(false);


    /** Bottom margin currently added to the web view for the edit panel. */
    int keyboardHeight = 0;

    /**
     * Input Connection wrapper for custom handling
     * of software keyboards.
     */
    private CustomInputConnectionWrapper inputConnection;

    /** Counts pending delete attachments/data actions. */
    private final AtomicInteger pendingRemovals = new AtomicInteger(0);

    /** Dialog Ids. */
    private static final int DELETE_DIALOG_ID = 1;

    /**
     * Page mode values.
     */
    private static final int MODE_VIEW = 0;

    /**
     * MODE_EDIT alone does not enable editing actions; isEditingMode also requires that the editor
     * has reported it is loaded.
     */
    private static final int MODE_EDIT = 1;

    /**
     * Updated by the editor's onPageModeChanged callback through showEditMode and showViewMode,
     * and reset to view by every loadPage.
     */
    private int pageMode = MODE_VIEW;


    /**
     * skipResume is set by onActivityResult after an image insert, so the resume that follows
     * skips reloading settings and restoring the keyboard; the flag is used up once. On that
     * skipped path paused also stays true, so setToolbarVisibility keeps ignoring calls until a
     * full resume.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
        } else {
            // Restores the settings that onPause wrote through Storage.saveSettings into the same
            // private preferences.
            Storage.loadSettings(getPreferences(Context.MODE_PRIVATE));

            skipResume = false;
            // startActivity and startActivityForResult clear this flag before leaving, so it is
            // turned back on here for the next pause.
            shouldAutoSave = true;
            // onPause hid the keyboard; if the keyboard bar was showing, the keyboard is forced
            // back. The null checks cover a resume before the first background load has built the
            // layout.
            if (null != layout && null != layout.getWebView()
            		&& null!=toolbar 
            		&& toolbar.getKeyboardBarVisibility() == View.VISIBLE) {
                InputMethodManager imm =
                    (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                imm.showSoftInput(layout.getWebView(),
                        InputMethodManager.SHOW_FORCED);
            }
            // From here setToolbarVisibility posts progress changes again.
            paused = false;
        }
    }

    @Override
	protected final void onPause() {
        super.onPause();

        // Keeps the current zoom so the next initPage restores it through setInitialScale.
        this.saveZoomScale();

        // commit writes synchronously, so the settings are stored before the activity can be
        // stopped.
        final SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        Storage.saveSettings(editor);
        editor.commit();

        // store current state of page
        paused = true;
        // The auto-save runs only when the editor is loaded in edit mode and this activity did not
        // itself start another activity; paused is already true, so saveThenRun's progress update
        // is skipped. The save finishes later through the editor callbacks.
        if (isEditingMode() && shouldAutoSave) {
            saveThenRun(null);
        }

        // Resets the window's soft input mode, which onResume may have set to always visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_UNCHANGED);
        hideKeyboard();

        Log.i(LOG_TAG, "onPause finished");
    }

    /**
     * Links opened from the page also go through startActivity, so following a link likewise
     * suppresses the auto-save on pause.
     */
    @Override
    public final void startActivityForResult(final Intent intent,
                                             final int requestCode) {
        // prevent page from automatic save
        shouldAutoSave = false;
        super.startActivityForResult(intent, requestCode);

    }

    @Override
    public final void startActivity(final Intent intent) {
        // prevent page from saving on pause
        shouldAutoSave = false;
        super.startActivity(intent);
    }

    /**
     * Three cases are handled: request code 123321 inserts a picked image, request code 321123
     * inserts a camera image, and result code 34 from any other request reloads the page. Other
     * results are ignored.
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (123321 == requestCode) {
            if (Activity.RESULT_OK == resultCode && intent != null) {
                Uri uri = intent.getData();
                Log.i(LOG_TAG, "image was picked: " + uri.toString());
                skipResume = true;
                // The picked image is passed to the toolbar with the attachment flag set to true.
                toolbar.insertImage(uri, true);
            }
        } else if (321123 == requestCode) {
            String uriString = "";
            boolean isFromAttachments = false;
            if (Activity.RESULT_OK == resultCode) {
                if (null != intent) {
                    uriString = intent.toURI();
                    int sharpIndex = uriString.indexOf('#');
                    if (sharpIndex >= 0) {
                        uriString = uriString.substring(0, sharpIndex);
                    }

                    // an empty result means the image was stored to the camera file
                    if (uriString.length() <= 0) {
                        uriString = "file://" + Storage.getCameraImageFile().getPath();
                    } else {
                        isFromAttachments = true;
                    }
                } else {
                    // With no returned intent the photo is taken from the shared camera file, and
                    // the attachment flag stays false.
                    uriString = "file://" + Storage.getCameraImageFile().getPath();
                }
                Log.i(LOG_TAG, "image was taken from cam: " + uriString);
                // The insert happens before the following onResume, which must not rerun its
                // keyboard and settings steps.
                skipResume = true;
                toolbar.insertImage(Uri.parse(uriString), isFromAttachments);
            }
        } else if (34 == resultCode) {
            // page was modified by a child activity
            final ProgressTask<Object, Object, Object> pt =
                new ProgressTask<Object, Object, Object>(this, R.string.message_operation_is_in_progress) {
                    // Volatile because doInBackground sets it on a worker thread and onCancelled
                    // reads it on the UI thread.
                    private volatile boolean lockHeld = false;

                    @Override
                    protected void onCancelled() {
                        // On cancel the lock is released only if doInBackground had already taken
                        // it, and the activity finishes with result 34.
                        if (lockHeld) {
                            lockHeld = false;
                            DatabaseHelper.getLock().release();
                        }
                        super.onCancelled();
                        setResult(34);
                        finish();
                    }
                    @Override
                    protected Object doInBackground(final Object... params) {

                        try {
                            // Blocks until every other holder of the shared lock releases it; if
                            // the wait is interrupted, lockHeld stays false.
                            DatabaseHelper.getLock().acquire();
                            lockHeld = true;
                        } catch (InterruptedException e) {

                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(final Object result) {
                        try {
                            super.onPostExecute(result);
                            finishWithResult();
                        } finally {
                            DatabaseHelper.getLock().release();
                        }

                    }
                };
            pt.execute();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeSetup.apply(this);

        // page is unchanged by default
        setResult(33);

        // RGBA_8888 gives the window full colour depth for the page rendering.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        new ActivityBootstrap(new ActivityContext(this)).run();

        prefs = getPreferences(Context.MODE_PRIVATE);

        // With no id extra the default -1 skips loading entirely, so initPage never runs and
        // layout stays null for the whole session.
        final long pageId = getIntent().getLongExtra(EXTRA_PAGE_ID, -1l);
        navigationMap = getIntent().getLongArrayExtra(EXTRA_NAVIGATION_MAP);

        page = null;
        if (-1 != pageId) {
            // Without a navigation map, loadPage builds the sibling list from the page tree; with
            // one, the siblings come from the map and the tree is not read.
            if (null == navigationMap) {
                loadPageInBackground(pageId, true);
            } else {
                loadPageInBackground(pageId, false);
                // If the id is not in the map the cursor stays on an empty list. For a map {5, 9,
                // 12} and page 9 the cursor is placed at index 1.
                pageSiblings = new ListCursor<Long>(Collections.<Long>emptyList(), 0);
                for (int i = 0; i < navigationMap.length; ++i) {
                    if (pageId == navigationMap[i]) {
                        pageSiblings = new ListCursor<Long>(toLongList(navigationMap), i);
                        break;
                    }
                }
            }
        }

        if (!Storage.isSdCardAvailable()) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Boxes each id in order; a null array returns null.
     */
    private static List<Long> toLongList(final long[] ar) {
        if (null == ar) {
            return null;
        }

        final List<Long> result = new ArrayList<Long>();
        for (final long l : ar) {
            result.add(l);
        }
        return result;
    }

    /**
     * In edit mode the back press waits for the save. The queued action turns off auto-save so the
     * pause caused by finish does not start a second save. If a save is already running,
     * saveThenRun drops this action and the press has no effect.
     */
    @Override
    public final void onBackPressed() {
        if (isEditingMode()) {
            saveThenRun(new PendingAction() {
                public void invoke() {
                    shouldAutoSave = false;
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both conditions are needed: onEditingEnabled set editorLoaded, and the last mode the editor
     * reported was edit.
     */
    private boolean isEditingMode() {
        return editorLoaded && MODE_EDIT == pageMode;
    }

    /**
     * Result 34 replaces the default 33 from onCreate. Without a navigation map the page, its
     * siblings and the whole UI are rebuilt on the calling thread; with a map the activity
     * finishes instead. A page that no longer exists also finishes the activity.
     */
    private void finishWithResult() {
        setResult(34);
        if (null == navigationMap) {
            // reload page
            try {
                saveZoomScale();
                // Reloading resets pageMode to view, clears editorLoaded and creates a new
                // PageSaver, so commands recorded before are discarded.
                loadPage(page.getId(), true);
                initPage(getIntent());
            } catch (final PageNotFoundException e) {
                finish();
            }
        } else {
            shouldAutoSave = false;
            finish();
        }
    }

    /**
     * Same reload as finishWithResult's no-map branch, but it leaves the activity result
     * unchanged.
     */
    private void reloadPage() {
        try {
            saveZoomScale();
            loadPage(page.getId(), true);
            initPage(getIntent());
        } catch (final PageNotFoundException e) {
            finish();
        }
    }

    @Override
    protected final Dialog onCreateDialog(final int id) {
        // Each button reports the user's answer to the editor through confirmOutlineDelete and
        // then dismisses; because the dialog is cancelable, a back press closes it without
        // reporting any answer.
        if (DELETE_DIALOG_ID == id) {
            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            final Dialog d = b.setTitle(
                    R.string.screen_page_delete_outline_confirm_message)
                .setCancelable(true)
                .setPositiveButton(R.string.screen_page_delete_outline_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                editorBridge.confirmOutlineDelete(true);
                                dismissDialog(DELETE_DIALOG_ID);
                            }
                        })
                .setNegativeButton(R.string.screen_page_delete_outline_cancel_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                editorBridge.confirmOutlineDelete(false);
                                dismissDialog(DELETE_DIALOG_ID);
                            }
                        }).create();
            return d;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Initializes page view and mobile noter container - web view.
     *
     * @param intent
     *      Intent which launched page screen activity.
     */
    private void initPage(final Intent intent) {
        // hide virtual keyboard
        hideKeyboard();


        // Builds a new layout and toolbar and replaces the content view, which is how reloads and
        // the editor start after a copy refresh the whole screen.
        layout = new PageLayout(this);
        toolbar = new PageToolbar(this, page);
        layout.setToolbar(toolbar);
        setContentView(layout.getContentView());

        final CustomWebView webView = layout.getWebView();
        final WebSettings ws = webView.getSettings();
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        // JavaScript must be on because the editor runs inside the page and calls back through the
        // "edit" interface.
        ws.setJavaScriptEnabled(true);

        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setAppCacheEnabled(false);
        // No cache, so a reload after editing or syncing reads the page files again rather than
        // stale copies.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        Log.d(LOG_TAG, "UserAgent: " + ws.getUserAgentString());
        // The stock user agent is logged before it is replaced with a fixed string.
        ws.setUserAgentString("MobileNoter WebView");

        webView.setWebViewClient(new PageContentWebViewClient());
        // Restores the zoom saved by saveZoomScale; for example a stored 1.25 gives an initial
        // scale of 125.
        webView.setInitialScale((int)(PERCENT_SCALE_FACTOR
                * prefs.getFloat(PREF_WEB_VIEW_SCALE, 0.0f)));

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        // A long press sends the same synthetic shift-left key-down event as the text selection
        // menu item and consumes the long press by returning true.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View view) {
                Log.d(LOG_TAG, "Long click in web view");
                new KeyEvent(0 /*downTime*/, 0 /*eventTime*/, 0 /*ACTION_DOWN*/, 59 /*KEYCODE_SHIFT_LEFT*/, 0 /*repeat*/, 0 /*metaState*/)
                    .dispatch(view);
                return true;
            }
        });

        // A new wrapper is made for each web view; its callbacks turn keyboard input into editor
        // bridge calls.
        inputConnection = new CustomInputConnectionWrapper();
        webView.setInputConnectionWrapper(inputConnection);
        // Page scripts reach EditJavaScriptInterface under the name "edit".
        webView.addJavascriptInterface(new EditJavaScriptInterface(), "edit");
        editorBridge = new PageEditorBridge(webView);

        // When a search query came with the intent, the toolbar shows it and onPageFinished
        // highlights its matches.
        searchQuery = intent.getStringExtra(EXTRA_SEARCH_QUERY);
        if (null != searchQuery) {
            toolbar.setSearchQuery(searchQuery);
        }

        // page is null when the background load did not find the row; the web view then stays
        // empty.
        if (null != page) {
            final String url = page.getUrl();
            // A page without a URL swaps the web view for the error view and hides the progress
            // indicator.
            if (null == url) {
                webView.setVisibility(View.GONE);
                layout.getErrorView().setVisibility(View.VISIBLE);
                toolbar.setProgressVisibility(View.GONE);
            }
            webView.loadUrl(url);
            Log.i(LOG_TAG, "Start loading: " + url);
        }

        toolbar.setAttachmentsPanel(layout.getAttachmentsPanel());

        toolbar.setWebView(layout.getWebView());

        toolbar.setEditPanel(layout.getEditPanel());

        toolbar.setEditorBridge(editorBridge);

        bindNavigationClicks();

        (new SyncWorker(this, SyncSource.getInstance(),
                new ActionHandler<PendingAction>() {
                    public void invoke(final PendingAction action) {
                        if (isEditingMode()) {
                            saveThenRun(action);
                        } else {
                            action.invoke();
                        }
                    }
                })).setListener(new SyncListener() {
                    public void syncFinishedSuccessfully() {
                        finishWithResult();
                    }
                });
    }

    /**
     * Wires the find bar: find highlights the query, the second button steps through matches, and
     * close clears the highlights and hides the bar.
     */
    private void bindNavigationClicks() {
        layout.getFindButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                findInPage();
            }
        });

        layout.getFindNextButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                findNextMatch();
            }
        });

        layout.getFindCloseButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                clearFindMatches();
            }
        });

    }

    /**
     * Runs loadPage on a worker thread under the database lock. onPostExecute calls initPage in
     * every case, including after a missing page or an interrupted wait, and cancelling the task
     * finishes the activity.
     */
    private void loadPageInBackground(final long pageId, final boolean loadSiblings) {
        final ProgressTask<Object, Object, Object> loader = new ProgressTask<Object, Object, Object>(
                this, R.string.message_operation_is_in_progress) {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                finish();
            }

            @Override
            protected Object doInBackground(final Object... params) {
                try {
                    DatabaseHelper.getLock().acquire();
                    try {
                        loadPage(pageId, loadSiblings);
                    } finally {
                        DatabaseHelper.getLock().release();
                    }
                } catch (final InterruptedException e) {
                    // ignore
                } catch (final PageNotFoundException e) {
                    // The toast must be posted because doInBackground is not on the UI thread.
                    e.printStackTrace();
                    // The toast is shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ScreenPageActivity.this,
                                    R.string.screen_page_content_no_content,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Object result) {
                super.onPostExecute(result);
                initPage(getIntent());
            }
        };

        loader.execute();
    }

    /**
     * Opens its own writable database connection and closes it in the finally block even when the
     * page is missing.
     */
    private void loadPage(final long pageId, final boolean loadSiblings)
            throws PageNotFoundException {
        final DatabaseHelper dbHelper = new DatabaseHelper(this);
        final SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        try {
            final PageRepository repository = new PageRepository(sdb);
            page = repository.findPage(pageId);
            if (null == page) {
                // The page field has already been set to null at this point, which initPage later
                // treats as nothing to show.
                throw new PageNotFoundException();
            }

            // A new saver and view mode for each load, so the editor must be started again for the
            // newly loaded page.
            pageSaver = new PageSaver(this, page);
            pageMode = MODE_VIEW;
            editorLoaded = false;

            // Stamps the open time and writes it back right away.
            page.setLastOpened(new Date());
            repository.update(page);

            if (loadSiblings) {
                // Collects the ids of the whole tree under this page's root, so next/back can move
                // across the entire tree.
                final PageTree rootPageTree = repository.loadTree(repository.findRoot((PageRef) page));
                final ArrayList<Long> siblings =
                    PageSiblingsLoader.toIdList(new PageSiblingsLoader(null)
                        .collect(rootPageTree));
                int pos = 0;
                for (/**/; pos < siblings.size(); ++pos) {
                    // siblings holds Long values and pageId is a long, so this compares values
                    // after unboxing.
                    if (siblings.get(pos) == pageId) {
                        break;
                    }
                }
                // If the page is not in the list, pos equals size and falls back to 0; for
                // siblings [3, 7, 8], page 8 gives 2 and page 4 gives 0.
                pos = (siblings.size() == pos) ? 0 : pos;
                pageSiblings = new ListCursor<Long>(siblings, pos);
                updateNavigationButtons();
            }
        } finally {
            sdb.close();
        }
    }

    /**
     * Performs "find in page" search.
     */
    public final void findInPage() {
        // findAll highlights every occurrence of the current query, and findNext(true) then moves
        // to a match going forward.
        final WebView webView = layout.getWebView();
        webView.findAll(searchQuery);
        webView.findNext(true);
    }

    public final void findNextMatch() {
        layout.getWebView().findNext(false);
    }

    /**
     * Removes the highlights left by findAll and hides the find bar until the next page load shows
     * it.
     */
    public final void clearFindMatches() {
        layout.getWebView().clearMatches();
        layout.getFindBar().setVisibility(View.GONE);
    }

    /**
     * Does nothing before prefs or layout exist, for example on a pause during the first
     * background load. Otherwise it stores the current scale, such as 1.25, for initPage to
     * restore.
     */
    private void saveZoomScale() {
        if (null == prefs || null == layout) {
            return;
        }
        final SharedPreferences.Editor editor =
            prefs.edit();
        editor.putFloat(PREF_WEB_VIEW_SCALE, layout.getWebView().getScale());
        editor.commit();
    }
    
    /**
     * Applies the same settings, client, focus, long-press handling, keyboard wrapper and script
     * interface as initPage, but creates no editor bridge.
     */
    private void configureWebView(final CustomWebView webView) {
        final WebSettings ws = webView.getSettings();
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);

        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        Log.d(LOG_TAG, "UserAgent: " + ws.getUserAgentString());
        ws.setUserAgentString("MobileNoter WebView");

        webView.setWebViewClient(new PageContentWebViewClient());
        webView.setInitialScale((int)(PERCENT_SCALE_FACTOR
                * prefs.getFloat(PREF_WEB_VIEW_SCALE, 0.0f)));

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View view) {
                Log.d(LOG_TAG, "Long click in web view");
                new KeyEvent(0 /*downTime*/, 0 /*eventTime*/, 0 /*ACTION_DOWN*/, 59 /*KEYCODE_SHIFT_LEFT*/, 0 /*repeat*/, 0 /*metaState*/)
                    .dispatch(view);
                return true;
            }
        });

        inputConnection = new CustomInputConnectionWrapper();
        webView.setInputConnectionWrapper(inputConnection);
        webView.addJavascriptInterface(new EditJavaScriptInterface(), "edit");
    }

    /**
     * Only the WebSettings part of that setup, without listeners, input wrapper or script
     * interface.
     */
    private static void configureWebViewSettings(final WebView webView) {
        final WebSettings ws = webView.getSettings();
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);

        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        Log.d(LOG_TAG, "UserAgent: " + ws.getUserAgentString());
        ws.setUserAgentString("MobileNoter WebView");
    }

    /**
     * Turns input-method calls into editor bridge edits by offset. It tracks where the current
     * composing text begins in the editor and keeps a copy of the text entered since the last
     * cursor refresh. It is created with no target connection.
     */
    public class CustomInputConnectionWrapper extends InputConnectionWrapper {
        /**
         * One-shot modifiers: a hardware alt or shift key-up sets one and clears the other, and
         * both are cleared after the next printed character or by clearMetaKeyStates.
         */
        private boolean altPressed = false;
        private boolean shiftPressed = false;

        /**
         * Editor offset where the composing text begins; after a commit it points just past the
         * committed text.
         */
        private int composingTextStart = 0;
        private CharSequence composingText = "";

        /**
         * Copy of the text typed since the last invalidation, used to answer getTextBeforeCursor
         * and getCursorCapsMode without asking the editor.
         */
        private final StringBuilder committedText = new StringBuilder();

        /**
         * Guards the offset, the composing text and the copy, since input-method calls and script
         * callbacks such as onRequestCursorLocationResult can arrive on different threads.
         */
        private final Object syncObject = new Object();

        public CustomInputConnectionWrapper() {
            super(null, true);
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public boolean commitText(final CharSequence text, final int newCursorPosition) {
            // A commit replaces any composing text already shown in the editor, otherwise inserts
            // at the offset. For composing "hel" at 10 and commit "hello", replaceText(10,
            // "hello", 3) runs and the offset becomes 15. Null text is treated as empty.
            final CharSequence inputText = null == text ? "" : text;
            synchronized (syncObject) {
                if (composingText.length() > 0) {
                    editorBridge.replaceText(composingTextStart, inputText.toString(),
                            composingText.length());
                } else {
                    editorBridge.insertText(composingTextStart, inputText.toString());
                }
                composingText = "";
                composingTextStart += inputText.length();
                committedText.append(inputText);
            }
            layout.getInputIndicator().refresh();
            return super.commitText(inputText, newCursorPosition);
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public boolean setComposingText(final CharSequence text, final int newCursorPosition) {
            // Replaces the earlier composing text in place, or inserts when none is shown; the
            // offset does not move, so the next call replaces again. For "h" at 10 then "he",
            // replaceText(10, "he", 1) runs.
            final CharSequence newText = null == text ? "" : text;
            synchronized (syncObject) {
                if (composingText.length() > 0) {
                    editorBridge.replaceText(composingTextStart, newText.toString(),
                            composingText.length());
                } else {
                    editorBridge.insertText(composingTextStart, newText.toString());
                }

                composingText = newText;
            }
            layout.getInputIndicator().refresh();
            return super.setComposingText(newText, newCursorPosition);
        }

        /**
         * The editor reports the caret, which sits after the composing text, so the start is the
         * caret minus its length; a caret at 20 with composing "ab" gives 18.
         */
        public void setCursorLocation(final int loc) {
            synchronized (syncObject) {
                composingTextStart = loc - composingText.length();
            }
        }

        /**
         * Forgets all local position state, then asks the editor for the caret. Until
         * onRequestCursorLocationResult answers, the offset stays 0.
         */
        public void invalidatePosition() {
            synchronized (syncObject) {
                composingText = "";
                composingTextStart = 0;
                committedText.delete(0, committedText.length());
                editorBridge.requestCursorLocation();
            }
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public boolean finishComposingText() {
            // The composing text stays in the editor as typed text: it is added to the copy and
            // the offset moves past it.
            synchronized (syncObject) {
                composingTextStart += composingText.length();
                committedText.append(composingText);
                composingText = "";
            }
            return super.finishComposingText();
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public boolean clearMetaKeyStates(final int states) {
            // Clears only the latched modifiers named in the mask, then passes the call on.
            if (0 != (states & KeyEvent.META_ALT_ON)) {
                altPressed = false;
            }
            if (0 != (states & KeyEvent.META_SHIFT_ON)) {
                shiftPressed = false;
            }
            return super.clearMetaKeyStates(states);
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public boolean deleteSurroundingText(final int left, final int roght) {
            // Deletes the composing text plus left characters before it, moves the offset back by
            // left without going below 0, and puts the composing text back. For offset 10,
            // composing "ab" and left 3: deleteText(5), offset 7, insert "ab" at 7, and three
            // characters are removed from the copy. Only the left count is applied to the editor.
            synchronized (syncObject) {
                editorBridge.deleteText(composingText.length() + left);
                composingTextStart = composingTextStart > left
                        ? composingTextStart - left : 0;
                if (composingText.length() > 0) {
                    editorBridge.insertText(composingTextStart, composingText.toString());
                }
                final int clen = committedText.length();
                committedText.delete(Math.max(clen - left, 0), clen);
            }
            return super.deleteSurroundingText(left, roght);
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public int getCursorCapsMode(final int reqModes) {
            // Caps mode is worked out from the copy, so after an invalidation it is computed on an
            // empty string.
            final String beforeCursor = committedText + composingText.toString();
            return TextUtils.getCapsMode(beforeCursor, beforeCursor.length(),
                    reqModes);
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public CharSequence getTextBeforeCursor(final int inputLength, final int flags) {
            // Returns at most the last inputLength characters of the copy; for "hello", 3 gives
            // "llo" and 10 gives "hello". The flags are not used.
            final String beforeCursor = committedText + composingText.toString();
            return inputLength < beforeCursor.length()
                    ? beforeCursor.substring(beforeCursor.length() - inputLength)
                    : beforeCursor;
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public ExtractedText getExtractedText(final ExtractedTextRequest request, final int flags) {
            return super.getExtractedText(request, flags);
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public boolean sendKeyEvent(final KeyEvent event) {
            // Only key-up events are acted on, so each press is handled once; every event, down or
            // up, is still passed on to super.
            if (KeyEvent.ACTION_UP == event.getAction()) {
                final int keyCode = event.getKeyCode();

                if (KeyEvent.KEYCODE_DEL == keyCode) {
                    // While an Enter is waiting for its cursor refresh, Delete is skipped so it
                    // cannot remove characters at an offset that is no longer valid.
                    if (!enterHandled.get()) {
                        synchronized (syncObject) {
                            editorBridge.deleteText(1);
                            final int clen = committedText.length();
                            if (clen > 0) {
                                committedText.delete(clen - 1, clen);
                            }
                            // The offset moves back by one even when the copy is already empty.
                            composingTextStart -= 1;
                        }
                    }
                } else if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    // compareAndSet allows only one line break per cursor refresh;
                    // onRefreshCursorLocation clears the flag. The copy and offset are reset
                    // because a new line begins.
                    if (enterHandled.compareAndSet(false, true)) {
                        enterHandled.set(true);
                        synchronized (syncObject) {
                            editorBridge.insertLineBreak();
                            committedText.delete(0, committedText.length());
                            composingTextStart = 0;
                        }
                    }
                } else if (KeyEvent.KEYCODE_ALT_RIGHT == keyCode
                        || KeyEvent.KEYCODE_ALT_LEFT == keyCode) {
                    altPressed = true;
                    shiftPressed = false;
                } else if (KeyEvent.KEYCODE_SHIFT_LEFT == keyCode
                        || KeyEvent.KEYCODE_SHIFT_RIGHT == keyCode) {
                    shiftPressed = true;
                    altPressed = false;
                } else {
                    // Only keys with a printable character, or space, are inserted, using the
                    // latched alt or shift state if one is set.
                    if (0 != event.getUnicodeChar() && (event.isPrintingKey()
                            || KeyEvent.KEYCODE_SPACE == keyCode)) {
                        final int unicodeChar;
                        if (altPressed) {
                            unicodeChar = event.getUnicodeChar(
                                    KeyEvent.META_ALT_ON);
                        } else if (shiftPressed) {
                            unicodeChar = event.getUnicodeChar(
                                    KeyEvent.META_SHIFT_ON);
                        } else {
                            unicodeChar = event.getUnicodeChar();
                        }

                        altPressed = false;
                        shiftPressed = false;

                        synchronized (syncObject) {
                            editorBridge.insertText(composingTextStart,
                                    Character.toString((char) unicodeChar));
                            committedText.append((char)unicodeChar);
                            composingTextStart += 1;
                        }
                    } else {
                        Log.d(LOG_TAG, "special key sended: " + keyCode);
                    }
                }

                layout.getInputIndicator().refresh();
                // Every key-up asks the editor for the caret so the offset is corrected after the
                // local estimate.
                editorBridge.requestCursorLocation();
            }

            return super.sendKeyEvent(event);
        }

		/**
		 * {@inheritDoc}
		 */
        @Override
        public boolean performEditorAction(final int actionCode) {
            // Any editor action from the keyboard is treated as an Enter key-up, so it follows the
            // line-break path in sendKeyEvent.
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            return super.performEditorAction(actionCode);
        }
    }

    /**
     * Methods called by the page script under the name "edit". The web view calls them off the UI
     * thread, so every view change is posted with runOnUiThread.
     */
    private final class EditJavaScriptInterface {
        private static final String COMMAND_IMAGE_ADD = "ImageAdd";

        private static final String COMMAND_BLOCK_MOVE = "BlockMove";

        private static final String COMMAND_OBJECT_DELETE = "ObjectDelete";

        /**
         * Image ids already added through this interface; each initPage creates a new interface,
         * so the set starts empty after every reload.
         */
        private HashSet<String> addedImages = new HashSet<String>();

        private EditJavaScriptInterface() {
            // nothing to do
        }

        /**
         * Showing forces the keyboard and swaps the edit and bottom bars for the keyboard bar.
         * Hiding brings back the bottom bar, plus the edit bar in edit mode or the removal of the
         * bottom margin in view mode.
         */
        public final void onEnsureKeyboardVisibility(final boolean visible) {
            final InputMethodManager iom =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

            final IBinder token = layout.getWebView().getWindowToken();
            if (visible) {
                iom.toggleSoftInputFromWindow(token,
                        InputMethodManager.SHOW_FORCED, 1);
                runOnUiThread(new Runnable() {
                    public void run() {
                        toolbar.setKeyboardBarVisibility(View.VISIBLE);
                        toolbar.setEditBarVisibility(View.GONE);
                        layout.getBottomBar().setVisibility(View.GONE);
                    }
                });
            } else {
                iom.hideSoftInputFromWindow(token, 0);
                runOnUiThread(new Runnable() {
                    public void run() {
                        toolbar.setKeyboardBarVisibility(View.GONE);
                        layout.getBottomBar().setVisibility(View.VISIBLE);
                        if (MODE_EDIT == pageMode) {
                            toolbar.setEditBarVisibility(View.VISIBLE);
                        } else {
                            resetBottomMargin();
                        }
                    }
                });
            }
        }

        /**
         * Every non-null command ends up in pageSaver, including ones whose JSON failed to parse,
         * which are kept with their original text.
         */
        public final void onStoreCommand(final String commandName, final String argsString) {
            if (null == commandName || null == argsString) {
                Log.e(EDITOR_JS_LOG_TAG, "onStoreCommand: argument is null");
                return;
            }


            String resultCommandName = commandName;
            String resultArgString = argsString;
            Log.d(EDITOR_JS_LOG_TAG, "onStoreCommand " + commandName
                    + ", args:" + argsString);

            try {
                // remember all inserted images, a repeated add is stored as a move
                if (COMMAND_IMAGE_ADD.equals(commandName)) {
                    final JSONObject data = new JSONObject(argsString);
                    final String objectId = data.getString("id");
                    // The first add of an id is kept as is; a repeated add of the same id is
                    // stored as a BlockMove with that id and the new x and y, for example
                    // {"id":"a","x":"10","y":"20"} becomes BlockMove with the same three values.
                    if (!addedImages.contains(objectId)) {
                        addedImages.add(objectId);
                    } else {
                        final Map<String, String> m2 = new HashMap<String, String>();
                        m2.put("x", data.getString("x"));
                        m2.put("y", data.getString("y"));
                        m2.put("cmdType", COMMAND_BLOCK_MOVE);
                        m2.put("id", objectId);
                        resultCommandName = COMMAND_BLOCK_MOVE;
                        resultArgString = new JSONObject(m2).toString();
                    }
                } else if (COMMAND_OBJECT_DELETE.equals(commandName)) {
                    final JSONObject data = new JSONObject(argsString);
                    final String objectId = data.getString("id");
                    // Asks the editor which files and data belong to the deleted object; the
                    // answers come back through the two remove-result callbacks below, which hide
                    // the progress indicator when their decrement reaches zero.
                    pendingRemovals.set(1);
                    editorBridge.requestResourcesToRemove(objectId);
                    editorBridge.requestDataToRemove(objectId);
                    setToolbarVisibility(View.VISIBLE);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            pageSaver.addCommand(resultCommandName, resultArgString);
        }

        /**
         * Re-enables the editing menu item, which onPrepareOptionsMenu disabled while the editor
         * start was pending.
         */
        private final Runnable enableEditingItem = new Runnable() {
            public void run() {
                if (null != editingItem) {
                    editingItem.setEnabled(true);
                }
            }
        };

        /**
         * Marks the editor as usable and ends the pending request; the mode itself arrives
         * separately through onPageModeChanged.
         */
        public final void onEditingEnabled() {
            Log.d(EDITOR_JS_LOG_TAG, "onEditingEnabled");
            editorLoaded = true;
            editingRequested = false;
            runOnUiThread(enableEditingItem);
        }

        public final void onPageLoading(final String pageId) {
            Log.d(EDITOR_JS_LOG_TAG, "onPageLoading " + pageId);
        }

        public final void onPageLoaded(final String pageId) {
            Log.d(EDITOR_JS_LOG_TAG, "onPageLoaded " + pageId);
        }

        public final void onPageModeChanged(final String mode) {
            Log.d(EDITOR_JS_LOG_TAG, "onPageModeChanged " + mode);

            // Only "edit" and "view" change the mode; any other value is logged and ignored.
            if ("edit".equals(mode)) {
                showEditMode();
            } else if ("view".equals(mode)) {
                showViewMode();
            }
        }

        /**
         * Ends the Enter latch, asks for the style and paragraph type at the new caret, resets the
         * wrapper's position state and restarts input so the keyboard drops what it held for the
         * old position.
         */
        public final void onRefreshCursorLocation(final String type) {
            Log.d(EDITOR_JS_LOG_TAG, "onRefreshCursorLoc " + type);

            enterHandled.compareAndSet(true, false);
            editorBridge.requestTextStyle();
            editorBridge.requestParagraphType();

            inputConnection.invalidatePosition();

            final InputMethodManager iom = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

            iom.restartInput(layout.getWebView());

            runOnUiThread(new Runnable() {
                public void run() {
                    layout.getSelectionToggle().setChecked(false);
                }
            });
        }

        public final void onSelectionChanged(final String data) {
            Log.d(EDITOR_JS_LOG_TAG, "onSelectionChanged " + data);
            runOnUiThread(new Runnable() {
                public void run() {
                    layout.getSelectionToggle().setChecked(false);
                }
            });
        }

        /**
         * Results of length 2 or less carry nothing. Otherwise the first and last characters are
         * removed and the rest is split at bracketed numbers, so "a.png[1]b.png" gives "a.png" and
         * "b.png"; empty pieces are skipped later.
         */
        public final void onRequestResources2RemoveResult(final String data) {
            Log.d(EDITOR_JS_LOG_TAG, "onRequestResources2RemoveResult: " + data);
            if (2 >= data.length()) {
                return;
            }

            final String s = data.substring(1, data.length() - 1);
            final String[] files = s.split("\\[\\d+\\]");

            final String pageDir = Storage.getPageDir(page);
            // Files are deleted only if they resolve inside the page folder, but attachment
            // records are removed for every name.
            Storage.deleteFiles(pageDir, filesInside(pageDir, files));
            deleteAttachments(files);

            if (0 == pendingRemovals.decrementAndGet()) {
                setToolbarVisibility(View.INVISIBLE);
            }
        }

        /**
         * Keeps names whose canonical path lies under the canonical base folder. With base
         * /sd/p1/, "img.png" is kept and "../p2/x" is dropped. The trailing separator stops
         * /sd/p10 from matching /sd/p1. Any IOException empties the whole result.
         */
        private String[] filesInside(final String baseDir, final String[] names) {
            final List<String> result = new ArrayList<String>();
            try {
                String base = new File(baseDir, ".").getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                for (final String name : names) {
                    if (null == name || name.length() == 0) {
                        continue;
                    }
                    if (new File(baseDir, name).getCanonicalPath().startsWith(base)) {
                        result.add(name);
                    }
                }
            } catch (final IOException e) {
                Log.e(EDITOR_JS_LOG_TAG, "Unable to resolve files to remove", e);
                result.clear();
            }
            return result.toArray(new String[result.size()]);
        }

        /**
         * Removes the attachment record for each non-empty name under the shared lock with one
         * database connection; an interrupted wait removes nothing.
         */
        private void deleteAttachments(final String[] files) {
            try {
                DatabaseHelper.getLock().acquire();
                try {
                    final DatabaseHelper dbHelper = new DatabaseHelper(ScreenPageActivity.this);
                    final SQLiteDatabase sdb = dbHelper.getWritableDatabase();
                    try {
                        final AttachmentRemover attachmentRemover = new AttachmentRemover(sdb);
                        for (final String originalFile : files) {
                            if (null == originalFile || originalFile.length() == 0) {
                                continue;
                            }
                            attachmentRemover.remove(originalFile);
                        }
                    } finally {
                        sdb.close();
                    }
                } finally {
                    DatabaseHelper.getLock().release();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses the result the same way as the resources callback and removes each element id
         * under the shared lock; an interrupted wait removes nothing but still counts down.
         */
        public final void onRequestData2RemoveResult(final String data) {
            Log.d(EDITOR_JS_LOG_TAG, "onRequestData2RemoveResult: " + data);
            if (2 >= data.length()) {
                return;
            }

            final String s = data.substring(1, data.length() - 1);
            final String[] elements = s.split("\\[\\d+\\]");

            try {
                DatabaseHelper.getLock().acquire();
                try {
                    final DatabaseHelper dbHelper = new DatabaseHelper(ScreenPageActivity.this);
                    final SQLiteDatabase sdb = dbHelper.getWritableDatabase();
                    try {
                        final DataRemover dataRemover = new DataRemover(sdb);
                        for (final String elementId : elements) {
                            if (null == elementId || elementId.length() <= 0) {
                                continue;
                            }
                            dataRemover.remove(elementId);
                        }
                    } finally {
                        sdb.close();
                    }
                } finally {
                    DatabaseHelper.getLock().release();
                }
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

            if (0 == pendingRemovals.decrementAndGet()) {
                setToolbarVisibility(View.INVISIBLE);
            }
        }

        /**
         * Asks the user to confirm an outline delete; the answer goes back to the editor from the
         * dialog built in onCreateDialog.
         */
        public final void onConfirm() {
            Log.d(EDITOR_JS_LOG_TAG, "onConfirm");
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(DELETE_DIALOG_ID);
                }
            });
        }

        public final void onPlay(final String url) {
            Log.d(EDITOR_JS_LOG_TAG, "onPlay " + url);
        }

        /**
         * Answer to requestClearContent sent by saveThenRun; it may complete the save.
         */
        public final void onSavePageClearContent(final String content) {
            Log.d(EDITOR_JS_LOG_TAG, "onSavePageClearContent ");
            saveClearContent(content);
        }

        /**
         * Answer to requestPlainContent sent by saveThenRun; it may complete the save.
         */
        public final void onSavePagePlainContent(final String content) {
            Log.d(EDITOR_JS_LOG_TAG, "onSavePagePlainContent ");
            savePlainContent(content);
        }

        /**
         * Answer to the wrapper's requestCursorLocation; it resets the composing offset from the
         * reported caret.
         */
        public final void onRequestCursorLocationResult(final int locationResponse) {
            Log.d(EDITOR_JS_LOG_TAG, "onRequestCursorLocationResult "
                    + locationResponse);
            inputConnection.setCursorLocation(locationResponse);
        }

        public final void onRequestCurrentTextStyleResult(final String styles) {
            Log.d(EDITOR_JS_LOG_TAG, "onRequestCurrentTextStyleResult " + styles);
            if (null != styles) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toolbar.setTextStyle(styles);
                    }
                });
            }
        }

        /**
         * Converts view pixels to page units by dividing by the zoom; a 720 px wide view at scale
         * 1.5 gives 480.
         */
        public final int getInnerWidth() {
            final CustomWebView webView = layout.getWebView();
            return (int) (webView.getWidth() / webView.getScale());
        }
        public final int getInnerHeight() {
            final CustomWebView webView = layout.getWebView();
            return (int) (webView.getHeight() / webView.getScale());
        }

        public final float getZoom() {
            final float zoom = layout.getWebView().getScale();
            Log.d(EDITOR_JS_LOG_TAG, "Zoom: " + zoom);
            return zoom;
        }

        /**
         * Values of length 1 or less are ignored; otherwise the first and last characters are
         * removed, so a value "\"h1\"" reaches the toolbar as h1.
         */
        public final void onRequestCurrentParagraphTypeResult(final String paragraphType) {
            Log.d(EDITOR_JS_LOG_TAG, "onRequestCurrentParagraphTypeResult " + paragraphType);
            if (null == paragraphType || 1 >= paragraphType.length()) {
                return;
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    toolbar.setParagraphType(paragraphType.substring(1, paragraphType.length() - 1));
                }
            });
        }

        public final void log(final String value) {
            Log.d(EDITOR_JS_LOG_TAG, "Log: " + value);
        }
    }

    /**
     * Page-load events: highlights search matches, starts the editor when asked, opens links
     * outside the web view and shows the error view on load errors.
     */
    private final class PageContentWebViewClient extends WebViewClient {
        @Override
        public final void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);

            if (null != searchQuery) {
                // The match count is taken after a delay, giving the web view time before findAll
                // runs. setFindIsUp is looked up by reflection and skipped where the call fails.
                view.postDelayed(new Runnable() {
                    public void run() {
                        final int numberOfMatches = view.findAll(searchQuery);

                        toolbar.setMatchCount(numberOfMatches);
                        layout.getFindBar().setVisibility(View.VISIBLE);
                        Log.i(LOG_TAG, "Search content for:" + searchQuery
                                + ", found " + numberOfMatches + " occurences");

                        try {
                            WebView.class.getMethod("setFindIsUp", Boolean.TYPE)
                                .invoke(view, true);
                        } catch (final Exception e) {
                            // method is not available on this platform
                        }
                    }
                }, FIND_HIGHLIGHT_DELAY_MS);
            }
            // open editor if it was requested before loading
            if (openEditorOnLoad) {
                // The editor start asked for before the reload runs now; the progress indicator
                // then stays visible until the editor reports a mode.
                editorBridge.startEditor("edit");
                openEditorOnLoad = false;
            } else {
                toolbar.setProgressVisibility(View.INVISIBLE);
            }
            // Runs PageExportTask after every finished load, including reloads.
            startPageTask();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view,
                final String url) {
            Log.i(LOG_TAG, "Should override url loading " + url);
            // Every link leaves the web view for an external viewer; only file links get a MIME
            // type from their extension. Characters outside the URL syntax are encoded.
            final String mimeType = (url.startsWith("file://")) ? MimeTypes.getMimeType(url) : null;
            try {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                // Characters in the listed set are kept as they are, so existing %-escapes
                // survive, and others such as a space become %20. Returning true keeps the web
                // view itself from navigating.
                i.setDataAndType(Uri.parse(Uri.encode(url, "/:?#&=%+;,@$")), mimeType);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This goes through the overridden startActivity, so the following pause does not
                // auto-save.
                startActivity(i);
            } catch (final ActivityNotFoundException e) {
                final String msg = getString(R.string.screen_page_could_not_open_link);
                Toast.makeText(ScreenPageActivity.this,
                        msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public final void onLoadResource (final WebView view, final String url) {
            super.onLoadResource(view, url);
            Log.i(LOG_TAG, "Resource loaded " + url);
        }

        @Override
        public final void onReceivedError (final WebView view, final int errorCode,
                final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Any load error swaps the web view for the error view.
            view.setVisibility(View.GONE);
            layout.getErrorView().setVisibility(View.VISIBLE);
            Log.i(LOG_TAG, "Received error " + failingUrl);
        }
    }

    /**
     * Shows next or previous page.
     */
    private void navigatePage(final boolean isNext) {
        // Moves the sibling cursor forward or back before loading; the cursor keeps its new
        // position even if the load fails.
        try {
            if (isNext) {
                openPage(pageSiblings.next());
            } else {
                openPage(pageSiblings.previous());
            }
        } catch (final PageNotFoundException e) {
            Toast.makeText(this, R.string.screen_page_message_no_page,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Keeps references to the editing and navigation items so later state changes can enable
        // or disable them outside menu preparation.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_screen_page, menu);

        editingItem =
            menu.findItem(R.id.screen_page_menu_enable_editing);
        nextItem =
            menu.findItem(R.id.screen_page_menu_next);
        backItem =
            menu.findItem(R.id.screen_page_menu_back);
        updateNavigationButtons();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        // Sends the same synthetic shift-left key-down event as a long press on the web view.
        if (R.id.screen_page_menu_text_selection == item.getItemId()) {
            new KeyEvent(0 /*downTime*/, 0 /*eventTime*/, 0 /*ACTION_DOWN*/,
                    59 /*KEYCODE_SHIFT_LEFT*/, 0 /*repeat*/, 0 /*metaState*/)
                    .dispatch(layout.getWebView());
            handled = true;
        } else {
            final int itemId = item.getItemId();
            if (R.id.screen_page_menu_next == itemId
                    || R.id.screen_page_menu_back == itemId) {
                // In edit mode, navigation waits for the save to complete.
                if (isEditingMode()) {
                    saveThenRun(new PendingAction() {
                        public void invoke() {
                            navigatePage(R.id.screen_page_menu_next == itemId);
                        }
                    });
                } else {
                    navigatePage(R.id.screen_page_menu_next == itemId);
                }
                handled = true;
            }

            // This branch leaves handled false, so the editing item is also passed to super
            // afterwards.
            if (R.id.screen_page_menu_enable_editing == item.getItemId()) {
                toolbar.setProgressVisibility(View.VISIBLE);
                if (editorLoaded) {
                    // Leaving edit mode starts the save and switches the editor to view right
                    // away, without waiting for the save to complete.
                    if (MODE_EDIT == pageMode) {
                        // Saving editing results
                        saveThenRun(null);
                        // Switching to view mode
                        editorBridge.setMode("view");
                    } else if (MODE_VIEW == pageMode) {
                        editorBridge.setMode("edit");
                    }
                } else if (!editorLoaded) {
                    // The menu item stays disabled and titled as complete until onEditingEnabled
                    // arrives.
                    editingRequested = true;
                    if (QsgPageLoader.isQsgPage(page)) {
                        // For a page matching QsgPageLoader.isQsgPage, the page and assets are
                        // first copied to storage under the shared lock; the page is then rebuilt
                        // with openEditorOnLoad set, so the editor starts from onPageFinished. A
                        // failed copy is only logged and the reload still happens.
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(final Void... params) {
                                try {
                                    DatabaseHelper.getLock().acquire();
                                    try {
                                        final DatabaseHelper dbHelper = new DatabaseHelper(ScreenPageActivity.this);
                                        final SQLiteDatabase sdb = dbHelper.getWritableDatabase();
                                        try {
                                            QsgPageLoader.copyToStorage(page, sdb, getAssets());
                                            Storage.copyAssets(getAssets());
                                        } catch (IOException e) {
                                            Log.e(LOG_TAG, "Unable to copy QSG page to sd card", e);
                                        } finally {
                                            sdb.close();
                                        }
                                    } finally {
                                        DatabaseHelper.getLock().release();
                                    }
                                } catch (InterruptedException e) {
                                    Log.e(LOG_TAG, "Interrupted while copying QSG page to sd card", e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(final Void result) {
                                openEditorOnLoad = true;
                                initPage(getIntent());
                            }
                        }.execute();
                    } else {
                        editorBridge.startEditor("edit");
                    }
                }

            }
            if (!handled) {
                handled  = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * The same copy and reload with editor start as the inline block in onOptionsItemSelected.
     */
    private void copyQsgPage() {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    DatabaseHelper.getLock().acquire();
                    try {
                        final DatabaseHelper dbHelper = new DatabaseHelper(ScreenPageActivity.this);
                        final SQLiteDatabase sdb = dbHelper.getWritableDatabase();
                        try {
                            QsgPageLoader.copyToStorage(page, sdb, getAssets());
                            Storage.copyAssets(getAssets());
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Unable to copy QSG page to sd card", e);
                        } finally {
                            sdb.close();
                        }
                    } finally {
                        DatabaseHelper.getLock().release();
                    }
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "Interrupted while copying QSG page to sd card", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                openEditorOnLoad = true;
                initPage(getIntent());
            }
        }.execute();
    }

    /**
     * Starts the save and switches the editor to view without waiting for the save to complete.
     */
    private void switchToViewMode() {
        // Saving editing results
        saveThenRun(null);
        // Switching to view mode
        editorBridge.setMode("view");
    }


    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem enableEditingItem =
            menu.findItem(R.id.screen_page_menu_enable_editing);
        if (null != enableEditingItem) {
            // Three states: a pending editor start shows a disabled complete item, edit mode shows
            // an enabled complete item, and anything else shows the enable-editing item.
            if (editingRequested) {
                enableEditingItem.setTitle(
                        R.string.screen_page_menu_complete_editing);
                enableEditingItem.setIcon(R.drawable.i_accept);
                enableEditingItem.setEnabled(false);
            } else if (isEditingMode()) {
                enableEditingItem.setTitle(
                        R.string.screen_page_menu_complete_editing);
                enableEditingItem.setIcon(R.drawable.i_accept);
            } else {
                enableEditingItem.setTitle(
                        R.string.screen_page_menu_enable_editing);
                enableEditingItem.setIcon(R.drawable.i_edit);

            }
        }

        // Returning true always lets the menu be shown.
        return true;
    }


    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // restore properties
        final LinearLayout ll = layout.getAttachmentsPanel();
        final FrameLayout.LayoutParams attachmentsParams =
            (FrameLayout.LayoutParams) ll.getLayoutParams();
        // The panel height is read again from resources, which can hold different values for the
        // new configuration.
        final int attHeight = (int)getResources().getDimension(R.dimen.screen_page_attachments_panel_height);
        attachmentsParams.height = attHeight;
        ll.setLayoutParams(attachmentsParams);
        layout.getContainer().requestLayout();
    }

    /**
     * Loads without rebuilding siblings, so the cursor already moved by navigatePage stays valid;
     * the buttons are updated right away from that cursor.
     */
    private void openPage(final long pageId) throws PageNotFoundException {
        saveZoomScale();
        loadPageInBackground(pageId, false);
        updateNavigationButtons();
    }

    private void updateNavigationButtons() {
        if (null != nextItem) {
            nextItem.setEnabled(null != pageSiblings && pageSiblings.hasNext());
        }
        if (null != backItem) {
            backItem.setEnabled(null != pageSiblings && pageSiblings.hasPrevious());
        }
    }

    /**
     * Posted so the bar's height is read after layout. Only the change since the last call is
     * added: with keyboardHeight 0 and a bar 120 px high the margin grows by 120, and a later call
     * with 150 adds 30.
     */
    private void adjustBottomMargin(final View constraint) {
        final CustomWebView webView = layout.getWebView();
        final Handler handler = webView.getHandler();
        handler.post(new Runnable() {
            public void run() {
                final FrameLayout.LayoutParams webViewLayoutParams =
                    new FrameLayout.LayoutParams((ViewGroup.LayoutParams)webView.getLayoutParams());
                final 
                int delta = constraint.getHeight() - keyboardHeight;

                webViewLayoutParams.bottomMargin 
                	+= delta;
                keyboardHeight = constraint.getHeight();

                webView.setLayoutParams(webViewLayoutParams);
                webView.requestLayout();
                webView.getParent().requestLayout();
            }
        });
    }

    /**
     * Removes the amount recorded in keyboardHeight from the current layout parameters and sets it
     * back to 0; when nothing was added it does nothing.
     */
    private void resetBottomMargin() {
        if (0 != keyboardHeight) {
            final CustomWebView webView = layout.getWebView();
            final Handler handler = webView.getHandler();
            handler.post(new Runnable() {
                public void run() {
                    final FrameLayout.LayoutParams webViewLayoutParams =
                        (FrameLayout.LayoutParams) layout.getWebView().getLayoutParams();
                    webViewLayoutParams.bottomMargin -= keyboardHeight;
                    layout.getWebView().getParent().requestLayout();
                    keyboardHeight = 0;
                }
            });
        }
    }

    /* Private helper methods. */
    
    private void saveThenRun(final PendingAction action) {
    	// Starts a save only when none is running. The editor then returns clear and plain content
    	// through onSavePageClearContent and onSavePagePlainContent, and savePage runs the action.
    	// A null action just saves.
    	if (!isSaving) {
	    	setToolbarVisibility(View.VISIBLE);
	        // trigger save process 
	    	editorBridge.beginSave();
	        editorBridge.flushInput();
	        editorBridge.requestClearContent();
	        editorBridge.requestPlainContent();
    		isSaving = true;
    		pendingSaveAction = action;
    	}
    }

    // called internally	    
    private void savePage() {
        // Runs on the script callback thread. When the saver is missing or not ready, nothing is
        // written, but the flag is still cleared and the queued action still runs.
        if ((null != pageSaver) && pageSaver.isReadyToSave()) {
            final DatabaseHelper dbHelper = new DatabaseHelper(ScreenPageActivity.this);
            final SQLiteDatabase sdb = dbHelper.getWritableDatabase();
            try {
                pageSaver.save(sdb);
            } finally {
                sdb.close();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ScreenPageActivity.this, R.string.screen_page_saved_message,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        isSaving = false;
        setToolbarVisibility(View.GONE);
        // run pending action after save
        final PendingAction action = pendingSaveAction;
        pendingSaveAction = null;
        if (action != null) {
            // The queued action runs on the UI thread; an exception from it is logged and goes no
            // further.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        action.invoke();
                    } catch ( Exception e) {
                        Log.e(LOG_TAG, "Exception while executing page save callback", e);
                    }
                }
            });
        }
    }

    /**
     * Null content is ignored; whichever content call finds the saver ready triggers the write.
     */
    private void saveClearContent(final String html) {
        if (null != html) {
            pageSaver.setClearContent(html);
            if (pageSaver.isReadyToSave()) {
                savePage();
            }
        }
    }

    private void savePlainContent(final String html) {
        if (null != html) {
            pageSaver.setPlainContent(html);
            if (pageSaver.isReadyToSave()) {
                savePage();
            }
        }
    }

    /**
     * pageMode changes at once on the calling thread, while the view changes are posted to the UI
     * thread.
     */
    private void showViewMode() {
        pageMode  = MODE_VIEW;
        runOnUiThread(new Runnable() {
            public void run() {
                toolbar.setProgressVisibility(View.INVISIBLE);
                toolbar.setEditBarVisibility(View.GONE);
                toolbar.enterViewMode();
                toolbar.resetState();
                resetBottomMargin();
            }
        });
    }

    /**
     * pageMode changes at once on the calling thread; the posted step reserves space under the
     * page for the edit bar.
     */
    private void showEditMode() {
        pageMode  = MODE_EDIT;
        runOnUiThread(new Runnable() {
            public void run() {
                toolbar.setProgressVisibility(View.INVISIBLE);
                toolbar.setEditBarVisibility(View.VISIBLE);
                toolbar.enterEditMode();
                adjustBottomMargin(layout.getEditToolbar().getView());
            }
        });
    }

    /**
     * Progress changes are ignored while the activity is paused.
     */
    private void setToolbarVisibility(final int visibility) {
        if (!paused) {
	    	runOnUiThread(new Runnable() { 
	            public void run() {
	                    toolbar.setProgressVisibility(visibility);
	            }
	        });
        }
    }

    private void hideKeyboard() {
    	// Skips hiding before the first initPage has built the layout.
    	if (null != layout && null!= layout.getWebView()) {
	        final InputMethodManager iom = (InputMethodManager) getSystemService(
	                Context.INPUT_METHOD_SERVICE);
	        iom.hideSoftInputFromWindow(layout.getWebView().getWindowToken(), 0);
    	}
    }
    
    private void startPageTask() {
        final PageExportTask pageTask = new PageExportTask(this, editorBridge);
        pageTask.execute(page);
    }

    /** Search highlighting delay to give some time for web view. */
    private static final int FIND_HIGHLIGHT_DELAY_MS = 500;

    /**
     * Thrown by loadPage when no page row has the requested id.
     */
    private static final class PageNotFoundException extends Exception {
        PageNotFoundException() {
            // nothing to do here
        }
    }
}
