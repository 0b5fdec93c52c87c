/*
 * Drives the Wi-Fi sync with the desktop host end to end against StandInHost on 127.0.0.1. setUp
 * lays out five pages in two notebooks under a temporary host root and backdates them. Each test
 * starts the host with the pairing key, stores LAN settings and runs support.sync, whose result is
 * the message shown. Results are checked in the database, in the local and host folders, and
 * through real screens built with Robolectric: notebook list, tags, search and page view. The
 * cancel tests start the sync from the dashboard menu in the background and answer the
 * keep/discard dialog.
 */
package com.gallevia.mobilenoter.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.notebook.ScreenNotebookActivity;
import com.gallevia.mobilenoter.ui.screens.page.webvieweditor.ScreenPageActivity;
import com.gallevia.mobilenoter.ui.screens.search.ScreenSearchActivity;
import com.gallevia.mobilenoter.ui.screens.tags.ScreenTagsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mobilenoter.host.StandInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Attachment;
import unnamed.AttachmentDao;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.FeedItem;
import unnamed.Notebook;
import unnamed.SearchItem;

/** Sync with the desktop host over Wi-Fi, against the stand-in host (stubs/host). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.PageWebView.class)
public class LanSyncTest {

    /**
     * The key the host is started with; lanSettings passes the same value, except in the wrong-key
     * test, which passes 99.
     */
    private static final int KEY = 1234;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SyncTestSupport support;

    /** Two notebooks, one with a section group; everything last changed two hours ago. */
    @Before
    public void setUp() throws Exception {
        support = new SyncTestSupport(folder.newFolder("host"));
        support.page("Home/Garden/Roses", "Roses", "Prune the roses in March");
        support.page("Work/Meetings/Monday", "Monday", "Weekly planning");
        support.page("Work/Meetings/Tuesday", "Tuesday", "Budget review");
        support.page("Work/Projects/Alpha/Plan", "Plan", "Alpha milestones");
        support.page("Work/Archive/Old", "Old", "Old notes");
        // Everything starts two hours old; changes made later in a test are stamped one hour ago,
        // so they are the newest content on the host.
        SyncTestSupport.touch(support.hostRoot, System.currentTimeMillis() - 2 * 3600000L);
        support.setUp();
    }

    @After
    public void tearDown() {
        support.tearDown();
    }

    private void startHost() throws Exception {
        // The key goes in as a string; the two nulls sit where the cloud test passes a user name
        // and password.
        support.host = StandInHost.start(support.hostRoot, String.valueOf(KEY), null, null);
    }

    private static File localFolder(FeedEntry page) {
        return new File(SyncTestSupport.pagesDir(), page.getExternalUid());
    }

    private static ArrayList<String> notebookRows(Notebook notebook) {
        // Opens the notebook screen for this notebook id, checks that the header shows its name,
        // then collects the names of all list rows. Sections, groups and pages all appear as rows.
        Intent intent = new Intent().putExtra("com.gallevia.mobilenoter.notebook_id", notebook.getId());
        Activity activity = Robolectric.buildActivity(ScreenNotebookActivity.class, intent).setup().get();
        SyncTestSupport.idle();
        assertEquals(notebook.getName(), ((TextView) activity.findViewById(R.id.screen_notebook_header_name)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.pages_list);
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((FeedItem) list.getAdapter().getItem(i)).getName());
        }
        return rows;
    }

    private static ArrayList<String> tagRows() {
        // The tag text exists only in each rendered row view, so every row is built with getView;
        // rows whose view has no tag_text are skipped.
        Activity activity = Robolectric.buildActivity(ScreenTagsActivity.class).setup().get();
        SyncTestSupport.idle();
        ListView list = (ListView) activity.findViewById(R.id.tag_list);
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tag_text);
            if (text != null) {
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }

    private static ArrayList<String> searchResults(String query) {
        // Starts the search screen with an ACTION_SEARCH intent carrying the query, then returns
        // the names of the SearchItem results in list order.
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), ScreenSearchActivity.class)
                .putExtra(SearchManager.QUERY, query);
        Activity activity = Robolectric.buildActivity(ScreenSearchActivity.class, intent).setup().get();
        SyncTestSupport.idle();
        ListView list = (ListView) activity.findViewById(R.id.search_results_list);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SearchItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String openedUrl(FeedEntry page) {
        // Opens the page screen for the page id and returns the URL that the web view, shadowed by
        // PageWebView, last loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenPageActivity.class)
                .putExtra(ScreenPageActivity.EXTRA_PAGE_ID, page.getId());
        Activity activity = Robolectric.buildActivity(ScreenPageActivity.class, intent).setup().get();
        SyncTestSupport.idle();
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void firstSyncBringsNotebooksSectionsAndPages() throws Exception {
        startHost();
        SyncTestSupport.lanSettings("127.0.0.1", KEY);

        assertEquals("Sync finished.", support.sync());

        HashMap<String, Notebook> notebooks = SyncTestSupport.notebooksByName();
        assertTrue(notebooks.toString(), notebooks.containsKey("Home") && notebooks.containsKey("Work"));
        Notebook work = notebooks.get("Work");
        assertEquals("Projects", work.getChildGroups().get(0).getName());
        assertEquals("Alpha", work.getChildGroups().get(0).getSections().get(0).getName());
        ArrayList<String> rows = notebookRows(work);
        // containsAll checks membership only, not row order.
        assertTrue(rows.toString(), rows.containsAll(List.of("Meetings", "Monday", "Tuesday", "Archive", "Projects", "Alpha", "Plan")));
        assertTrue(notebookRows(notebooks.get("Home")).containsAll(List.of("Garden", "Roses")));

        HashMap<String, FeedEntry> pages = SyncTestSupport.pagesByName();
        for (String name : new String[] { "Roses", "Monday", "Tuesday", "Plan", "Old" }) {
            FeedEntry page = pages.get(name);
            assertNotNull(name, page);
            File index = new File(localFolder(page), "index.html");
            assertEquals("file://" + index.getPath(), page.getLink());
            String html = SyncTestSupport.read(index);
            // The downloaded HTML must not contain a viewport tag.
            assertFalse(html, html.contains("viewport"));
            assertEquals(page.getLink(), openedUrl(page));

            // Each page gets its own database handle, closed in finally even when an assertion
            // fails.
            SQLiteDatabase db = SyncTestSupport.db();
            try {
                ArrayList<Attachment> attachments = new AttachmentDao(db).findByPage(page.getId());
                assertEquals(1, attachments.size());
                assertEquals(name + ".pdf", attachments.get(0).getName());
                assertEquals("application/pdf", attachments.get(0).getMimeType());
                assertTrue(new File(attachments.get(0).getPath()).isFile());
            } finally {
                db.close();
            }
        }
        assertTrue(SyncTestSupport.read(new File(localFolder(pages.get("Roses")), "index.html")).contains("Prune the roses"));
        assertTrue(tagRows().containsAll(List.of("Check Roses", "Check Monday", "Check Tuesday", "Check Plan")));
        // Only Plan contains "milestones".
        assertEquals(List.of("Plan"), searchResults("milestones"));
    }

    @Test
    public void syncAgainBringsChangesRemovalsAndNewNotebooks() throws Exception {
        startHost();
        SyncTestSupport.lanSettings("127.0.0.1", KEY);
        assertEquals("Sync finished.", support.sync());
        HashMap<String, FeedEntry> before = SyncTestSupport.pagesByName();
        // marks the local copies: a page downloaded again loses its marker
        for (FeedEntry page : before.values()) {
            SyncTestSupport.write(new File(localFolder(page), "marker"), "here");
        }

        // One hour ago is newer than the two-hour baseline, so only Tuesday and the new Travel
        // tree count as changed.
        long hourAgo = System.currentTimeMillis() - 3600000L;
        File tuesday = new File(support.hostRoot, "Work/Meetings/Tuesday");
        SyncTestSupport.write(new File(tuesday, "index.html"), "<html><body><p>Budget approved</p></body></html>");
        SyncTestSupport.write(new File(tuesday, "search_content.txt"), "Tuesday\nBudget approved\n");
        SyncTestSupport.touch(tuesday, hourAgo);
        // Removes the Monday page and the whole Archive section with its Old page from the host.
        deleteTree(new File(support.hostRoot, "Work/Meetings/Monday"));
        deleteTree(new File(support.hostRoot, "Work/Archive"));
        support.page("Travel/Trips/Rome", "Rome", "Colosseum tickets");
        SyncTestSupport.touch(new File(support.hostRoot, "Travel"), hourAgo);

        assertEquals("Sync finished.", support.sync());

        HashMap<String, FeedEntry> pages = SyncTestSupport.pagesByName();
        assertNull(pages.get("Monday"));
        assertNull(pages.get("Old"));
        // The local folders of pages removed on the host are deleted as well.
        assertFalse(localFolder(before.get("Monday")).exists());
        assertFalse(localFolder(before.get("Old")).exists());
        assertTrue(SyncTestSupport.read(new File(localFolder(pages.get("Tuesday")), "index.html")).contains("Budget approved"));
        // Tuesday lost its marker, so it was downloaded again.
        assertFalse(new File(localFolder(pages.get("Tuesday")), "marker").exists());
        assertEquals(List.of("Tuesday"), searchResults("approved"));
        for (String unchanged : new String[] { "Roses", "Plan" }) {
            // Unchanged pages keep their marker, so they were not fetched again.
            assertTrue(unchanged, new File(localFolder(pages.get(unchanged)), "marker").exists());
        }
        HashMap<String, Notebook> notebooks = SyncTestSupport.notebooksByName();
        assertTrue(notebooks.keySet().toString(), notebooks.containsKey("Travel"));
        ArrayList<String> rows = notebookRows(notebooks.get("Work"));
        assertFalse(rows.toString(), rows.contains("Archive") || rows.contains("Monday"));
        assertTrue(rows.toString(), rows.containsAll(List.of("Meetings", "Tuesday", "Projects", "Alpha", "Plan")));
        assertTrue(new File(localFolder(pages.get("Rome")), "index.html").isFile());
    }

    @Test
    public void aPageEditedHereIsUploadedAndDownloadedAgain() throws Exception {
        startHost();
        SyncTestSupport.lanSettings("127.0.0.1", KEY);
        assertEquals("Sync finished.", support.sync());
        FeedEntry plan = SyncTestSupport.pagesByName().get("Plan");

        SyncTestSupport.editPage(plan, "<html><body><p id=\"p1\">Alpha milestones moved to June</p></body></html>",
                "Alpha milestones moved to June");
        SQLiteDatabase db = SyncTestSupport.db();
        try {
            // The local edit is queued as one command for the page.
            assertEquals(1, new CommandStore(db).getPageCommands(plan).size());
        } finally {
            db.close();
        }

        assertEquals("Sync finished.", support.sync());

        File hostPage = new File(support.hostRoot, "Work/Projects/Alpha/Plan");
        assertTrue(SyncTestSupport.read(new File(hostPage, "index.html")).contains("moved to June"));
        String delta = SyncTestSupport.read(new File(hostPage, "DeltaFile.xml"));
        assertTrue(delta, delta.contains("Type=\"TextEdit\"") && delta.contains("moved to June"));
        assertTrue(SyncTestSupport.read(new File(hostPage, "[Content_Types].xml")).contains("Extension=\"html\""));
        assertTrue(new File(hostPage, "Inserted/Plan.pdf").isFile());
        // downloaded again: the local folder now holds what the host keeps, commands are done
        assertTrue(new File(localFolder(plan), "DeltaFile.xml").isFile());
        db = SyncTestSupport.db();
        try {
            // Once uploaded, the page's queued commands are gone.
            assertEquals(0, new CommandStore(db).getPageCommands(plan).size());
        } finally {
            db.close();
        }
        assertTrue(SyncTestSupport.read(new File(localFolder(plan), "index.html")).contains("moved to June"));
        // Alpha still holds one page, so the round trip added no duplicate.
        assertEquals(1, SyncTestSupport.notebooksByName().get("Work").getChildGroups().get(0).getSections().get(0).getPages().size());
        // nothing left to do
        assertEquals("Sync finished.", support.sync());
    }

    /** The host indexes the page it receives, so the new words are found after the sync. */
    @Test
    public void theNewWordsOfAPageEditedHereAreFoundAfterTheSync() throws Exception {
        startHost();
        SyncTestSupport.lanSettings("127.0.0.1", KEY);
        assertEquals("Sync finished.", support.sync());
        SyncTestSupport.editPage(SyncTestSupport.pagesByName().get("Plan"),
                "<html><head><title>Plan</title></head><body><p id=\"p1\">Alpha milestones moved to June</p></body></html>",
                "Alpha milestones moved to June");

        assertEquals("Sync finished.", support.sync());

        String indexed = SyncTestSupport.read(new File(support.hostRoot, "Work/Projects/Alpha/Plan/search_content.txt"));
        // Each line ends in a newline: the title first, then the text. The lowercase query "june"
        // still finds "June".
        assertEquals("Plan\nAlpha milestones moved to June\n", indexed);
        assertEquals(List.of("Plan"), searchResults("june"));
    }

    @Test
    public void aWrongKeyShowsTheHostsMessageAndChangesNothing() throws Exception {
        startHost();
        SyncTestSupport.lanSettings("127.0.0.1", 99);

        // The host's refusal is shown word for word.
        assertEquals("This device is not paired with the host: the key does not match", support.sync());
        assertFalse(SyncTestSupport.notebooksByName().containsKey("Work"));
        assertFalse(SyncTestSupport.pagesDir().exists());
    }

    @Test
    public void noHostAtTheAddressOrThePlaceholderAddressShowTheirMessages() throws Exception {
        // nothing listens there (the stand-in listens on 127.0.0.1 only)
        SyncTestSupport.lanSettings("127.0.0.2", KEY);
        String message = support.sync();
        assertTrue(message, message.startsWith("connection error: "));

        // With the server address removed, the sync stops before connecting and asks for the
        // address.
        SyncTestSupport.preferences().edit().remove("mobilenoter.settings.sync.lan.server").commit();
        assertEquals("Set the address of the desktop host in the settings first.", support.sync());
        assertFalse(SyncTestSupport.notebooksByName().containsKey("Work"));
    }

    /** Many pages with 200 KB of media each, so that the page phase lasts. */
    private void manyLargePages() throws Exception {
        // Forty pages, each with 200,000 bytes that a seed-1 Random refills per page. The tests
        // look the pages up by the folder name "Page NN" (00 to 39), not by the "BulkN" argument.
        Random random = new Random(1);
        byte[] media = new byte[200000];
        for (int i = 0; i < 40; i++) {
            File page = support.page(String.format("Work/Bulk/Page %02d", i), "Bulk" + i, "bulk page " + i);
            random.nextBytes(media);
            new File(page, "Media").mkdirs();
            Files.write(new File(page, "Media/clip.bin").toPath(), media);
        }
        // The new files are fresh, so the tree is backdated again.
        SyncTestSupport.touch(support.hostRoot, System.currentTimeMillis() - 2 * 3600000L);
    }

    private static List<String> hostPageNames() {
        // 5 setUp pages plus 40 bulk pages: 45 names.
        ArrayList<String> names = new ArrayList<String>(List.of("Roses", "Monday", "Tuesday", "Plan", "Old"));
        for (int i = 0; i < 40; i++) {
            names.add(String.format("Page %02d", i));
        }
        return names;
    }

    /**
     * Starts a sync in the background and cancels it from the progress dialog while pages
     * download (the host is held meanwhile); returns the keep/discard dialog.
     */
    private AlertDialog cancelWhilePagesDownload() throws Exception {
        manyLargePages();
        startHost();
        SyncTestSupport.lanSettings("127.0.0.1", KEY);
        // Clears any inline executor, so the sync runs in the background while this thread drives
        // the dialogs.
        ShadowPausedAsyncTask.reset();
        assertTrue(shadowOf(support.dashboard).clickMenuItem(R.id.dashboard_menu_sync));
        // The progress dialog has a maximum above 1 and at least three steps done, so page
        // downloads are underway.
        SyncTestSupport.idleUntil(() -> SyncTestSupport.latestDialog() instanceof ProgressDialog
                && ((ProgressDialog) SyncTestSupport.latestDialog()).getMax() > 1
                && ((ProgressDialog) SyncTestSupport.latestDialog()).getProgress() >= 3);
        Thread.sleep(300);
        ProgressDialog progress = (ProgressDialog) SyncTestSupport.latestDialog();
        // The host's monitor is held only for the click and the wait, then released once the
        // keep/discard dialog shows.
        synchronized (support.host) {
            progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // ProgressDialog extends AlertDialog, so the progress dialog is excluded explicitly.
            SyncTestSupport.idleUntil(() -> SyncTestSupport.latestDialog() instanceof AlertDialog
                    && !(SyncTestSupport.latestDialog() instanceof ProgressDialog));
        }
        AlertDialog options = (AlertDialog) SyncTestSupport.latestDialog();
        assertTrue(options.isShowing());
        // Two choices: keep, at position 0, and discard, at position 1.
        assertEquals(2, options.getListView().getAdapter().getCount());
        assertEquals("Keep loaded data", options.getListView().getAdapter().getItem(0).toString());
        return options;
    }

    @Test
    public void cancelThenKeepStoresWhatArrived() throws Exception {
        AlertDialog options = cancelWhilePagesDownload();

        // Chooses keep, then waits for the dialog shown while keeping to close.
        shadowOf(options).clickOnItem(0);
        Dialog keeping = SyncTestSupport.latestDialog();
        SyncTestSupport.idleUntil(() -> !keeping.isShowing());

        HashMap<String, Notebook> notebooks = SyncTestSupport.notebooksByName();
        assertTrue(notebooks.containsKey("Work") && notebooks.containsKey("Home"));
        HashMap<String, FeedEntry> pages = SyncTestSupport.pagesByName();
        int arrived = 0;
        for (String name : hostPageNames()) {
            FeedEntry page = pages.get(name);
            assertNotNull(name, page);
            // All 45 pages exist as rows, but only those with a link had their content downloaded.
            if (page.getLink() != null) {
                arrived++;
                assertTrue(name, new File(localFolder(page), "index.html").isFile());
            }
        }
        // Strictly between 0 and 45, which proves the cancel landed midway.
        assertTrue("arrived " + arrived, arrived > 0 && arrived < hostPageNames().size());

        // the next sync brings the rest
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals("Sync finished.", support.sync());
        pages = SyncTestSupport.pagesByName();
        for (String name : hostPageNames()) {
            assertTrue(name, new File(localFolder(pages.get(name)), "index.html").isFile());
            assertEquals("file://" + new File(localFolder(pages.get(name)), "index.html").getPath(), pages.get(name).getLink());
        }
    }

    @Test
    public void cancelThenDiscardLeavesTheDataAsItWas() throws Exception {
        // Taken before the sync, so it holds only what support.setUp left.
        HashMap<String, FeedEntry> pagesBefore = SyncTestSupport.pagesByName();
        AlertDialog options = cancelWhilePagesDownload();

        // Chooses discard.
        shadowOf(options).clickOnItem(1);
        SyncTestSupport.idle();

        assertFalse(options.isShowing());
        assertFalse(SyncTestSupport.notebooksByName().containsKey("Work"));
        // The page names are exactly those from before the sync, with none of the 45 host pages.
        assertEquals(pagesBefore.keySet(), SyncTestSupport.pagesByName().keySet());
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children are deleted
        // first because File.delete removes only empty folders.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteTree(f);
            }
        }
        file.delete();
    }
}
