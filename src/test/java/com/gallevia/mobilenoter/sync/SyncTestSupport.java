/*
 * Gives each sync test one harness object that holds three things: the host root folder the test
 * fills with page folders, the host that may be started on it, and the dashboard activity. setUp
 * must run before sync(), because sync() clicks a menu item on the dashboard that setUp builds.
 * tearDown stops any host that was set and undoes the AsyncTask executor override that setUp
 * installs. The static helpers write sync preferences, drive the main looper until a condition
 * holds, edit a page through the page screen's script interface by reflection, and read the app's
 * database back as maps keyed by name.
 */
package com.gallevia.mobilenoter.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.dashboard.ScreenDashboardActivity;
import com.gallevia.mobilenoter.ui.screens.page.webvieweditor.ScreenPageActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import mobilenoter.host.StandInHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.FeedEntry;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookList;
import unnamed.NotebookStore;

/**
 * Shared set-up of the sync tests: a host folder the test writes, the stand-in host
 * (stubs/host) started on it in this process, external storage mounted with free space, the
 * dashboard started, and a sync run from its menu as the user runs it.
 */
final class SyncTestSupport {

    /** A real web view posts to the UI thread; Robolectric's gives no handler. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Each call returns a fresh Handler on the main looper, so anything the page screen posts
         * through its web view runs when a test idles the main looper, as idle() and js() do after
         * every step.
         */
        @Implementation
        protected Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }
    }

    /**
     * The root of the folder tree; page() resolves every relative path against it, and the field
     * never changes after construction.
     */
    final File hostRoot;
    /**
     * Never assigned in this class; tearDown stops it only when something has set it, and
     * otherwise leaves it alone.
     */
    StandInHost host;
    /**
     * Set by setUp; sync() clicks a menu item on it, so sync() fails unless setUp has run first.
     */
    Activity dashboard;

    SyncTestSupport(File hostRoot) {
        this.hostRoot = hostRoot;
    }

    /** Storage mounted with 4 GB free; the dashboard started with its database set up. */
    void setUp() {
        // Set before the dashboard is built, so anything the dashboard reads of the storage state
        // during its setup already sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers one million blocks as the total, free and available counts for the external
        // storage directory, so free-space checks through StatFs find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // Makes AsyncTasks run inline on the calling thread, so their work is finished when
        // execute returns; tearDown removes this override again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dashboard = Robolectric.buildActivity(ScreenDashboardActivity.class).setup().get();
        // Three seconds of simulated main-looper time let delayed posts, such as the splash delay,
        // run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    void tearDown() {
        if (host != null) {
            host.stop();
        }
        // Restores the default AsyncTask executor, so the inline override does not carry into
        // later tests.
        ShadowPausedAsyncTask.reset();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Selects LAN as the sync target and stores the server address and key; commit writes
     * synchronously, so the next sync() already reads these values.
     */
    static void lanSettings(String address, int key) {
        preferences().edit().putString("mobilenoter.settings.sync.target", "lan")
                .putString("mobilenoter.settings.sync.lan.server", address)
                .putInt("mobilenoter.settings.sync.lan.server.key", key).commit();
    }

    /**
     * Works like lanSettings for the cloud target; the keys of the other target are left as they
     * were.
     */
    static void cloudSettings(String user, String password) {
        preferences().edit().putString("mobilenoter.settings.sync.target", "cloud")
                .putString("mobilenoter.settings.sync.cloud.user", user)
                .putString("mobilenoter.settings.sync.cloud.password", password).commit();
    }

    /** Runs a sync from the dashboard menu (the task runs at once) and returns the toast it shows. */
    String sync() {
        // Clearing earlier toasts makes the wait below end only on a toast shown by this sync.
        ShadowToast.reset();
        // clickMenuItem returns false when no handler takes the item, and that fails the test at
        // this point.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.dashboard_menu_sync));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void idleUntil(BooleanSupplier condition) {
        // The budget is sixty seconds of real time; each round advances the main looper by 10 ms
        // of simulated time and sleeps 5 ms of real time, so work on other threads can progress
        // between checks.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that is already true
            // returns at once; after the deadline the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    // ---- the host folder

    /** Writes a page folder under the host root: index.html, search text, tags and attachments. */
    File page(String path, String title, String body) throws IOException {
        // The path is relative to hostRoot; for example, page("NB/S1/P1", ...) creates
        // hostRoot/NB/S1/P1.
        File dir = new File(hostRoot, path);
        // The script reference climbs two folders up from the page folder. The title and body go
        // in as given, with no escaping, so callers pass plain text without markup characters.
        write(new File(dir, "index.html"), "<html><head><meta name=\"viewport\" content=\"width=device-width\">\n"
                + "<script src=\"../../JS/mobilenoter.js\"></script></head>\n<body><p>" + body + "</p></body></html>\n");
        write(new File(dir, "page.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?><Page name=\"" + title + "\"/>");
        write(new File(dir, "search_content.txt"), title + "\n" + body + "\n");
        // Each page gets one To Do tag whose text and object id are built from the title, so the
        // tags of different pages can be told apart.
        write(new File(dir, "tag_summary.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?><TagSummary>"
                + "<TagType id=\"1\" name=\"To Do\" icon=\"1\"/>"
                + "<Tag type=\"1\" text=\"Check " + title + "\" state=\"0\" objectId=\"obj-" + title + "\" index=\"0\"/></TagSummary>");
        // The attachment is named after the title; for example, title "P1" gives Inserted/P1.pdf
        // holding "%PDF-1.4 P1".
        write(new File(dir, "Inserted/" + title + ".pdf"), "%PDF-1.4 " + title);
        return dir;
    }

    static void write(File file, String text) throws IOException {
        // Missing parent folders are created first; Files.write then creates the file or truncates
        // an existing one.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Sets the modification time of everything under dir. */
    static void touch(File dir, long time) {
        // listFiles returns null for a plain file, which ends the recursion; a folder is stamped
        // only after all its children.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                touch(f, time);
            }
        }
        dir.setLastModified(time);
    }

    // ---- the app's side

    static void idle() {
        // Runs only the tasks that are due now on the main looper, without advancing the clock,
        // unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Edits a page on the page screen as the user does: editing turned on from the menu, back
     * pressed, and the page script's answers (one text edit command, the new HTML and text).
     */
    static void editPage(FeedEntry page, String html, String text) throws Exception {
        // The page is picked by its database id, carried in the extra the page screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenPageActivity.class)
                .putExtra(ScreenPageActivity.EXTRA_PAGE_ID, page.getId());
        ScreenPageActivity activity = Robolectric.buildActivity(ScreenPageActivity.class, intent).setup().get();
        idle();
        // Editing is turned on through the menu first; then the script's replies saying that
        // editing is on and that the mode is "edit" are fed in.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.screen_page_menu_enable_editing));
        idle();
        js(activity, "onEditingEnabled");
        js(activity, "onPageModeChanged", "edit");
        activity.onBackPressed();
        idle();
        // After back, three answers carry the edit: one TextEdit command, then the HTML and the
        // plain text. text goes into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        js(activity, "onStoreCommand", "TextEdit", "{\"id\":\"p1\",\"content\":\"" + text + "\"}");
        js(activity, "onSavePageClearContent", html);
        js(activity, "onSavePagePlainContent", text);
    }

    /** Calls a method of the page screen's "edit" interface, as the page script does. */
    private static void js(ScreenPageActivity activity, String name, Object... args) throws Exception {
        // The interface is the object registered on the page's web view under the name "edit".
        Object edit = shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("edit");
        // A method is matched by name and argument count only, and the first declared match is
        // used; getDeclaredMethods skips inherited methods.
        for (Method m : edit.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                // setAccessible allows the call even when the method or its class is not public.
                m.setAccessible(true);
                m.invoke(edit, args);
                // Idling after each call lets whatever the call posts run before the next call.
                idle();
                return;
            }
        }
        // When nothing matches, the method name is reported in the failure.
        throw new NoSuchMethodException(name);
    }

    /**
     * The pages folder under the external storage root.
     */
    static File pagesDir() {
        return new File(Environment.getExternalStorageDirectory(), ".mobilenoter/pages");
    }

    static SQLiteDatabase db() {
        // Every call opens a new writable connection, and the caller must close it.
        return new NoteDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static HashMap<String, FeedEntry> pagesByName() {
        // Pages are keyed by name, so when two pages share a name, the later one replaces the
        // earlier.
        SQLiteDatabase db = db();
        try {
            HashMap<String, FeedEntry> pages = new HashMap<String, FeedEntry>();
            for (FeedEntry page : new NotebookStore(db).loadPagesById().values()) {
                pages.put(page.getName(), page);
            }
            return pages;
        } finally {
            db.close();
        }
    }

    /** The stored notebooks by name, loaded with their groups, sections and pages. */
    static HashMap<String, Notebook> notebooksByName() {
        // loadNotebooks supplies only the list, so each notebook is loaded again by id to get its
        // full tree; when names repeat, the last notebook wins.
        SQLiteDatabase db = db();
        try {
            NotebookStore store = new NotebookStore(db);
            NotebookList list = store.loadNotebooks();
            HashMap<String, Notebook> notebooks = new HashMap<String, Notebook>();
            for (Notebook notebook : list.getNotebooks()) {
                notebooks.put(notebook.getName(), store.loadNotebook(notebook.getId()));
            }
            return notebooks;
        } finally {
            // Closed even when loading fails, since each helper opens its own connection.
            db.close();
        }
    }
}
