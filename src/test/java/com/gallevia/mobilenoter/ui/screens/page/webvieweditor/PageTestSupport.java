/*
 * Supplies the shared fixture of the page screen tests: it stores notebooks, sections, pages and
 * attachments in the app database, writes their files under external storage and starts
 * ScreenPageActivity with the extras it reads. The RecordingWebView shadow keeps every URL the web
 * view loads and each find step in static lists, which setUp clears; tests read the URLs through
 * lastUrl and takeScripts. js plays the page script by calling the "edit" javascript interface
 * through reflection. menu, click and js all end in settle, which closes tool panel popups before
 * running the main looper. setUp must run before open, and tearDown restores the AsyncTask
 * executor.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.ComboToolPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import unnamed.Attachment;
import unnamed.AttachmentDao;
import unnamed.FeedEntry;
import unnamed.FeedSection;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookStore;

/**
 * Shared set-up of the page screen tests: pages stored through NotebookStore with their HTML in
 * page folders on external storage, the screen opened as PageNavigator opens it, the page script
 * played by calling the "edit" interface the screen registers, and every javascript: URL the
 * screen loads recorded.
 */
final class PageTestSupport {

    /**
     * Markup every stored page gets: a paragraph p1 holding one tag checkbox with index 0, which
     * the tests' stored commands target, and a script reference relative to the page file.
     */
    static final String HTML = "<html><head><script type=\"text/javascript\" src=\"../../JS/mobilenoter.js\"></script>"
            + "</head><body><p id=\"p1\">Hello <input type=\"checkbox\" class=\"tag\" data-index=\"0\"></p></body></html>";

    /** Records every URL a web view loads, the javascript: calls included; the page shows at 100%. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so that tests can read them without reaching the shadow, and every screen opened
         * in a test appends to the same lists until setUp clears them.
         */
        static final ArrayList<String> URLS = new ArrayList<String>();
        static final ArrayList<Boolean> FINDS = new ArrayList<Boolean>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before the base shadow handles the load, in the order the screen issues
            // them.
            URLS.add(url);
            super.loadUrl(url);
        }

        /** The page's search finds three hits; each step through them is recorded, true for next. */
        @Implementation
        protected int findAll(String find) {
            return 3;
        }

        @Implementation
        protected void findNext(boolean forward) {
            FINDS.add(forward);
        }

        /**
         * Fixed at 1.0, so anything the screen computes from the zoom behaves as at 100%.
         */
        @Implementation
        protected float getScale() {
            return 1.0f;
        }

        /** A real web view posts to the UI thread; Robolectric's gives no handler. */
        @Implementation
        protected Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }
    }

    final ArrayList<FeedEntry> pages = new ArrayList<FeedEntry>();
    ActivityController<ScreenPageActivity> controller;
    ScreenPageActivity activity;

    void setUp() {
        // Runs each AsyncTask's work directly on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reports external storage as mounted, since the page folders live there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The lists are static, so entries from the previous test are dropped here.
        RecordingWebView.URLS.clear();
        RecordingWebView.FINDS.clear();
    }

    void tearDown() {
        // Puts back Robolectric's AsyncTask executor so the direct one does not reach other tests.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Opens a new writable connection on each call; every caller here closes it in a finally
     * block.
     */
    static SQLiteDatabase db() {
        return new NoteDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static File pageFolder(String name) {
        // A page's folder is .mobilenoter/pages/<name> under external storage, so two pages of the
        // same name share a folder; mkdirs runs on every call and leaves an existing folder as it
        // is.
        File dir = new File(Environment.getExternalStorageDirectory(), ".mobilenoter/pages/" + name);
        dir.mkdirs();
        return dir;
    }

    /** Stores pages of the given names in one section; each gets an index.html unless noContent. */
    void storePages(boolean noContent, String... names) throws IOException {
        // Each call adds a new notebook named "Notebook" with one section named "Section", so
        // pages from separate calls never share a section.
        SQLiteDatabase db = db();
        try {
            NotebookStore store = new NotebookStore(db);
            Notebook notebook = new Notebook();
            notebook.setName("Notebook");
            store.insertNotebook(notebook);
            FeedSection section = new FeedSection();
            section.setName("Section");
            store.insertSection(section, notebook);
            for (String name : names) {
                FeedEntry page = new FeedEntry();
                page.setName(name);
                if (!noContent) {
                    File html = new File(pageFolder(name), "index.html");
                    write(html, HTML);
                    page.setLink("file://" + html.getPath());
                }
                store.insertPage(page, section);
                // Kept in call order, so pages.get(0) is the first name passed.
                pages.add(page);
            }
        } finally {
            db.close();
        }
    }

    /** Stores a recording Media/talk.wav in the page's folder as its attachment "Talk.wav". */
    static File storeAttachment(FeedEntry page) throws Exception {
        // The file sits in the page's own folder; its four bytes only mark it, and the stored size
        // of 2048 is set independently of them.
        File audio = new File(pageFolder(page.getName()), "Media/talk.wav");
        audio.getParentFile().mkdirs();
        write(audio, "RIFF");
        SQLiteDatabase db = db();
        try {
            Attachment attachment = new Attachment();
            attachment.setName("Talk.wav");
            attachment.setPath(audio.getPath());
            attachment.setMimeType("audio/wav");
            attachment.setSize(2048);
            new AttachmentDao(db).addToPage(page, attachment);
        } finally {
            db.close();
        }
        return audio;
    }

    static void write(File file, String text) throws IOException {
        // The stream is closed in finally even when the write throws; an existing file is
        // overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Starts the screen as the app does: pageId is always sent, while query and map are added only
     * when not null, so those extras are absent rather than empty.
     */
    void open(long pageId, String query, long[] map) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenPageActivity.class);
        intent.putExtra(ScreenPageActivity.EXTRA_PAGE_ID, pageId);
        if (query != null) intent.putExtra(ScreenPageActivity.EXTRA_SEARCH_QUERY, query);
        if (map != null) intent.putExtra(ScreenPageActivity.EXTRA_NAVIGATION_MAP, map);
        // setup() takes the activity through create, start and resume, and idle then runs what
        // those steps posted to the main looper.
        controller = Robolectric.buildActivity(ScreenPageActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebView webView() {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    String lastUrl() {
        // Returns null when nothing has been loaded since the lists were last cleared.
        return RecordingWebView.URLS.isEmpty() ? null : RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1);
    }

    /** The javascript: URLs loaded since the last call, without their scheme. */
    ArrayList<String> takeScripts() {
        ArrayList<String> scripts = new ArrayList<String>();
        for (String url : RecordingWebView.URLS) {
            // Only javascript: URLs are returned, but the clear below drops every recorded URL, so
            // lastUrl also gives null until the next load.
            if (url != null && url.startsWith("javascript:")) scripts.add(url.substring("javascript:".length()));
        }
        RecordingWebView.URLS.clear();
        return scripts;
    }

    /** Calls a method of the "edit" interface, as the page script does. */
    void js(String name, Object... args) throws Exception {
        Object edit = shadowOf(webView()).getJavascriptInterface("edit");
        // Picks the first declared method whose name and argument count match; types are not
        // compared, so between two overloads with the same count the choice follows reflection
        // order.
        for (Method m : edit.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(edit, args);
                // Settles so that whatever the call posted to the main looper has run before the
                // test asserts.
                settle();
                return;
            }
        }
        // Reached only when the interface declares no method of that name taking that many
        // arguments.
        throw new NoSuchMethodException(name);
    }

    void menu(int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        settle();
    }

    void click(int viewId) {
        activity.findViewById(viewId).performClick();
        settle();
    }

    /**
     * Closes the tool panels' popups and runs what is due on the main looper. While a popup is
     * open, ComboToolPanel lays itself out again after every layout, which the looper never
     * finishes.
     */
    void settle() {
        // Before any screen is opened there are no panels, so only the looper runs.
        if (activity != null) {
            for (int id : new int[] { R.id.edit_text_bar, R.id.inks_bar, R.id.editing_bar }) {
                ComboToolPanel panel = (ComboToolPanel) activity.findViewById(id);
                // A layout without one of these panels simply skips it.
                if (panel != null) panel.hidePopup();
            }
        }
        idle();
    }

    ViewGroup openPopup(int buttonId, int panelId) {
        activity.findViewById(buttonId).performClick();
        return popup(panelId);
    }

    WebViewEditor editor() throws Exception {
        // The screen keeps its editor in the private field dataContext, which is read here through
        // reflection.
        Field field = ScreenPageActivity.class.getDeclaredField("dataContext");
        field.setAccessible(true);
        return (WebViewEditor) field.get(activity);
    }

    /** The view of the popup the tool panel shows now. */
    ViewGroup popup(int panelId) {
        ComboToolPanel panel = (ComboToolPanel) activity.findViewById(panelId);
        // The popup's view is the first child of the panel's popup container; getChildAt gives
        // null when the container has no child.
        return (ViewGroup) panel.getPopupContainer().getChildAt(0);
    }

    /** Turns editing on as the menu does, with the script's answers. */
    void startEditing() throws Exception {
        // The menu item starts the switch, and the two js calls then supply the page script's
        // answers in this order: editing enabled, then the mode change to edit.
        menu(R.id.screen_page_menu_enable_editing);
        js("onEditingEnabled");
        js("onPageModeChanged", "edit");
    }
}
