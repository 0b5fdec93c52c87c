/*
 * Checks the note database under Robolectric. It covers the quick start guide written on first
 * launch and the wipe and rebuild when a dashboard starts with a sync left in progress. It also
 * covers the images provider serving a byte range of a file and the closure-table bookkeeping of
 * NotebookStore. Each test opens a writable database through NoteDatabaseHelper in setUp, builds
 * its rows through the store classes and checks results by counting table rows with a where
 * clause.
 */
package com.gallevia.mobilenoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.gallevia.mobilenoter.ui.screens.dashboard.ScreenDashboardActivity;
import com.gallevia.mobilenoter.ui.screens.page.ImagesContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Attachment;
import unnamed.AttachmentDao;
import unnamed.Command;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.FeedSection;
import unnamed.KeyValuePair;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookList;
import unnamed.NotebookStore;
import unnamed.PageSummary;
import unnamed.QuickStartGuideBuilder;
import unnamed.Section;
import unnamed.SectionGroup;
import unnamed.SyncSettings;
import unnamed.TagDatabase;

/** The data layer: the quick start guide, the sync abort, the images provider and the store. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    /**
     * The single handle through which the tests, addTag and count read and write.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new NoteDatabaseHelper(context).getWritableDatabase();
    }

    @After
    public void tearDown() {
        db.close();
        // Undoes the inline executor that some tests install, so later tests get the default
        // AsyncTask behaviour again.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void firstStartBuildsTheGuide() {
        // AsyncTask bodies now run on the calling thread, so the guide is written during setup;
        // idling the main looper then delivers whatever was posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScreenDashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        NotebookStore store = new NotebookStore(db);
        NotebookList notebooks = store.loadNotebooks();
        assertEquals(1, notebooks.getCount());
        // loadNotebook by id gives the notebook with its sections and their pages, which the list
        // entry alone is not used for.
        Notebook guide = store.loadNotebook(notebooks.getNotebook(0).getId());
        assertEquals("Quick Start Guide", guide.getName());
        assertEquals("QuickStartQuide", guide.getExternalUid());
        assertEquals(2, guide.getSections().size());
        assertEquals("Getting Started", guide.getSections().get(0).getName());
        assertEquals("Welcome", guide.getSections().get(0).getPages().get(0).getName());
        // Four pages over the two sections; the second page of the second section is the tags page
        // checked next.
        assertEquals(4, guide.getPagesCount());
        FeedEntry tagsPage = guide.getSections().get(1).getPages().get(1);
        assertEquals("file:///android_asset/qsg/Tags/index.html", tagsPage.getLink());
        // The tags page carries three tag rows, matched by both its page id and the guide's
        // notebook id.
        assertEquals(3, count("Tags", "PageID = " + tagsPage.getId() + " AND NotebookID = " + guide.getId()));
        assertEquals(1, count("NotebookItems", "SearchContent LIKE '%read this guide%'"));
        // The version is stored in the default shared preferences; the 0 is only the fallback for
        // a missing key.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("mobilenoter.qsg.version", 0));
    }

    @Test
    public void abortWipesNotebooksAndRebuildsTheGuide() {
        // The guide is written first, so three Tags rows at the end can only hold if the test tag
        // is gone and exactly one set of guide tags remains.
        QuickStartGuideBuilder.build(db, context.getAssets());
        // Index 3 of addTree's result is the page id.
        long pageId = addTree(new NotebookStore(db))[3];
        addTag(pageId);
        SyncSettings settings = new SyncSettings(context);
        // Marks a sync as in progress; the dashboard's setup finds this mark and aborts the sync.
        settings.startSyncProgress();

        // A recreated dashboard sets itself up at once, aborting the sync left in progress.
        Robolectric.buildActivity(ScreenDashboardActivity.class).setup(new Bundle());

        // Only the guide's notebook is left; the addTree notebook was wiped.
        NotebookList notebooks = new NotebookStore(db).loadNotebooks();
        assertEquals(1, notebooks.getCount());
        assertEquals("QuickStartQuide", notebooks.getNotebook(0).getExternalUid());
        assertEquals(3, count("Tags", null));
        // The abort also clears the in-progress mark.
        assertFalse(settings.isSyncInProgress());
    }

    @Test
    public void providerServesAnImageByItsPath() throws Exception {
        // The file holds two padding bytes, the five image bytes and two more. The Images row
        // points at that slice with ByteOffset 2 and ByteLength 5.
        File file = new File(context.getFilesDir(), "images.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write("xxHELLOyy".getBytes("US-ASCII"));
        out.close();
        ContentValues image = new ContentValues();
        image.put("Path", "img/a.png");
        image.put("FilePath", file.getPath());
        image.put("ByteOffset", 2);
        image.put("ByteLength", 5);
        image.put("MimeType", "png");
        db.insert("Images", null, image);

        // Registers the provider under the authority that the URIs below use.
        ImagesContentProvider provider = Robolectric.setupContentProvider(ImagesContentProvider.class,
                "com.gallevia.mobilenoter.images");
        Uri uri = Uri.parse("content://com.gallevia.mobilenoter.images/img/a.png");
        // The row's MimeType png is answered as image/png; a path with no Images row gives null.
        assertEquals("image/png", provider.getType(uri));
        assertNull(provider.getType(Uri.parse("content://com.gallevia.mobilenoter.images/img/none.png")));
        AssetFileDescriptor descriptor = provider.openAssetFile(uri, "r");
        // Left open: closing a ParcelFileDescriptor under Robolectric needs
        // --add-opens java.base/java.io=ALL-UNNAMED.
        InputStream in = descriptor.createInputStream();
        byte[] bytes = new byte[5];
        // Reading five bytes yields file bytes 2 to 6, HELLO, so the stream starts at the stored
        // offset and not at the file's start.
        assertEquals(5, in.read(bytes));
        assertEquals("HELLO", new String(bytes, "US-ASCII"));
    }

    @Test
    public void storeKeepsTreeRowsAndRemovesWholeSubtrees() {
        NotebookStore store = new NotebookStore(db);
        long[] ids = addTree(store);
        long page = ids[3];
        // One row per ancestor, the page itself at level 0.
        for (int level = 0; level < 4; level++) {
            // ids[3 - level] walks upward: level 0 pairs the page with itself, 1 with its section,
            // 2 with the group and 3 with the notebook.
            assertEquals(1, count("TreeClosures",
                    "ChildID = " + page + " AND ParentID = " + ids[3 - level] + " AND Level = " + level));
        }
        // Beyond those four, the page has no other closure rows.
        assertEquals(4, count("TreeClosures", "ChildID = " + page));
        // findPage turns the id into the page object that getNotebookId and addToPage take.
        assertEquals(ids[0], store.getNotebookId(store.findPage(page)));
        Notebook loaded = store.loadNotebook(ids[0]);
        assertEquals(page, loaded.getChildGroups().get(0).getSections().get(0).getPages().get(0).getId());

        addTag(page);
        Attachment attachment = new Attachment();
        attachment.setName("a.doc");
        attachment.setPath("Inserted/a.doc");
        // The attachment, the command with its argument, and the tag all hang on the page, so
        // removing the group must clear them from their own tables.
        new AttachmentDao(db).addToPage(store.findPage(page), attachment);
        Command command = new Command();
        command.setType("TextEdit");
        command.setDate(new Date());
        command.setPageId(page);
        command.addArgument(new KeyValuePair("id", "x"));
        new CommandStore(db).insertCommand(command);

        // Removing the group takes its section and page with it.
        store.removeSectionGroup(loaded.getChildGroups().get(0));

        // Only the notebook's own row is left.
        assertEquals(1, count("NotebookItems", null));
        // The notebook's self row is all that remains of the closure table.
        assertEquals(1, count("TreeClosures", null));
        // A zero sum means each of the four dependent tables is empty.
        assertEquals(0, count("Tags", null) + count("Attachments", null)
                + count("Commands", null) + count("CommandArgs", null));
    }

    @Test
    public void preparedStoreUpdatesItemsWithAKnownExternalId() {
        NotebookStore store = new NotebookStore(db);
        long[] ids = addTree(store);
        // After prepare, inserting an item whose external uid is already stored updates that row
        // instead of adding one.
        store.prepare();
        FeedSection again = new FeedSection();
        again.setName("Renamed");
        again.setExternalUid("S-1");
        store.insertSection(again, store.loadNotebook(ids[0]));

        // The new object takes over the existing section's id.
        assertEquals(ids[2], again.getId());
        // There is still a single row of Type 2, as before the insert.
        assertEquals(1, count("NotebookItems", "Type = 2"));
        // Moved from the group to the notebook: the page now hangs three levels deep.
        assertEquals(3, count("TreeClosures", "ChildID = " + ids[3]));
    }

    /** Notebook, group, section, page; returns their ids. */
    private static long[] addTree(NotebookStore store) {
        // Each insert fills in the object's id, read back at the end, and links the object under
        // the parent passed in.
        Notebook notebook = new Notebook();
        notebook.setName("N");
        notebook.setExternalUid("N-1");
        store.insertNotebook(notebook);
        SectionGroup group = new SectionGroup();
        group.setName("G");
        group.setExternalUid("G-1");
        store.insertSectionGroup(group, notebook);
        FeedSection section = new FeedSection();
        section.setName("S");
        section.setExternalUid("S-1");
        store.insertSection(section, group);
        FeedEntry page = new FeedEntry();
        page.setName("P");
        page.setExternalUid("P-1");
        store.insertPage(page, section);
        return new long[] { notebook.getId(), group.getId(), section.getId(), page.getId() };
    }

    private void addTag(long pageId) {
        // Each call adds a new tag type, then one tag of that type on the page. A FeedEntry
        // holding only the id is enough to name the page.
        TagDatabase tags = new TagDatabase(db);
        Section type = new Section();
        type.setName("To Do");
        type.setIcon("1");
        tags.insertTagType(type);
        PageSummary tag = new PageSummary();
        tag.setType(type);
        tag.setText("Call");
        FeedEntry page = new FeedEntry();
        page.setId(pageId);
        tags.insertTagOnPage(page, tag);
    }

    private long count(String table, String where) {
        // With a null where, every row of the table is counted.
        return DatabaseUtils.queryNumEntries(db, table, where);
    }
}
