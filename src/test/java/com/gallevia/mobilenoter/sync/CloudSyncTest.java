/*
 * Runs the cloud sync end to end against StandInHost. setUp lays out three pages in a host folder,
 * backdates them, prepares the app through SyncTestSupport and starts the host with a user name
 * and password on the cloud port. Each test stores account settings, runs a sync whose returned
 * string is the message the app shows, then checks notebooks and pages in the database, the local
 * page folders and the host folder.
 */
package com.gallevia.mobilenoter.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import mobilenoter.host.StandInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.FeedEntry;
import unnamed.Notebook;

/**
 * Sync with the cloud service, against the stand-in (stubs/host) answering
 * notesync.example and service.example, which the test JVM's hosts file points at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.PageWebView.class)
public class CloudSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SyncTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new SyncTestSupport(folder.newFolder("cloud"));
        support.page("Home/Garden/Roses", "Roses", "Prune the roses in March");
        support.page("Work/Projects/Alpha/Plan", "Plan", "Alpha milestones");
        support.page("Work/Meetings/Monday", "Monday", "Weekly planning");
        // Backdates the whole host tree by two hours (2 × 3,600,000 ms).
        SyncTestSupport.touch(support.hostRoot, System.currentTimeMillis() - 2 * 3600000L);
        support.setUp();
        // The host starts after support.setUp. The sync is accepted only with the user name and
        // password stored by cloudSettings, as the wrong-password test shows.
        support.host = StandInHost.start(support.hostRoot, "0", "anna", "secret", 0, StandInHost.CLOUD_PORT);
    }

    @After
    public void tearDown() {
        support.tearDown();
    }

    private static File localFolder(FeedEntry page) {
        // Each downloaded page lives in a folder named after its external uid under the pages
        // folder.
        return new File(SyncTestSupport.pagesDir(), page.getExternalUid());
    }

    @Test
    public void firstSyncBringsTheServicesNotebooks() throws Exception {
        SyncTestSupport.cloudSettings("anna", "secret");

        assertEquals("Sync finished.", support.sync());

        HashMap<String, Notebook> notebooks = SyncTestSupport.notebooksByName();
        assertTrue(notebooks.keySet().toString(), notebooks.containsKey("Home") && notebooks.containsKey("Work"));
        Notebook work = notebooks.get("Work");
        // Meetings is a section directly in Work, while Projects is a section group that holds the
        // Alpha section.
        assertEquals("Meetings", work.getSections().get(0).getName());
        assertEquals("Projects", work.getChildGroups().get(0).getName());
        assertEquals("Alpha", work.getChildGroups().get(0).getSections().get(0).getName());
        HashMap<String, FeedEntry> pages = SyncTestSupport.pagesByName();
        for (String name : new String[] { "Roses", "Plan", "Monday" }) {
            FeedEntry page = pages.get(name);
            assertNotNull(name, page);
            File index = new File(localFolder(page), "index.html");
            // The page link is the file URL of the local index.html.
            assertEquals("file://" + index.getPath(), page.getLink());
            // Each page's PDF, named after the page, is expected in the local Inserted folder.
            assertTrue(new File(localFolder(page), "Inserted/" + name + ".pdf").isFile());
        }
        assertTrue(SyncTestSupport.read(new File(localFolder(pages.get("Plan")), "index.html")).contains("Alpha milestones"));
    }

    @Test
    public void aPageEditedHereIsUploadedToTheService() throws Exception {
        SyncTestSupport.cloudSettings("anna", "secret");
        assertEquals("Sync finished.", support.sync());
        FeedEntry roses = SyncTestSupport.pagesByName().get("Roses");

        SyncTestSupport.editPage(roses, "<html><body><p id=\"p1\">Prune the roses in April</p></body></html>",
                "Prune the roses in April");
        assertEquals("Sync finished.", support.sync());

        File hostPage = new File(support.hostRoot, "Home/Garden/Roses");
        assertTrue(SyncTestSupport.read(new File(hostPage, "index.html")).contains("in April"));
        // The upload leaves a DeltaFile.xml on the host that records a TextEdit command, next to a
        // content types file.
        assertTrue(SyncTestSupport.read(new File(hostPage, "DeltaFile.xml")).contains("Type=\"TextEdit\""));
        assertTrue(new File(hostPage, "[Content_Types].xml").isFile());
        // The local copy shows the edit as well.
        assertTrue(SyncTestSupport.read(new File(localFolder(roses), "index.html")).contains("in April"));
        // A further sync with nothing pending still finishes.
        assertEquals("Sync finished.", support.sync());
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndChangesNothing() throws Exception {
        SyncTestSupport.cloudSettings("anna", "guess");

        assertEquals("Wrong login or password", support.sync());
        // A refused login leaves no Work notebook and creates no pages folder.
        assertFalse(SyncTestSupport.notebooksByName().containsKey("Work"));
        assertFalse(SyncTestSupport.pagesDir().exists());
    }
}
