/*
 * Drives the page screen end to end under Robolectric, with PageTestSupport storing pages, opening
 * the activity and standing in for the page script. Each test stores pages in the database and in
 * page folders, then opens the screen by page id with an optional search query and navigation map.
 * It then checks what the web view loaded, which views show and which intents the screen started.
 * The RecordingWebView shadow records every web view load, so assertions read the last loaded URL
 * or the javascript: calls since the last take. Tests that need a second screen create a fresh
 * PageTestSupport, which shares the same static recording lists the first helper cleared in setUp.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

import unnamed.Command;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.KeyValuePair;
import unnamed.NotebookStore;
import unnamed.QuickStartGuideBuilder;

/** Open, read and move between pages on the page screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageTestSupport.RecordingWebView.class)
public class PageScreenTest {

    /**
     * One helper per test instance; JUnit builds a new instance for each test, so pages and
     * activity never carry over between tests.
     */
    private final PageTestSupport t = new PageTestSupport();

    @Before
    public void setUp() {
        t.setUp();
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    @Test
    public void openingAPageLoadsItMarksItOpenedShowsAttachmentsAndAppliesStoredCommands() throws Exception {
        t.storePages(false, "A");
        FeedEntry page = t.pages.get(0);
        PageTestSupport.storeAttachment(page);
        SQLiteDatabase db = PageTestSupport.db();
        try {
            // A stored command for the page whose ownerID "p1" and index "0" name the checkbox in
            // PageTestSupport.HTML; the screen must send it to the page script once the page has
            // loaded.
            Command tick = new Command();
            tick.setType("SetTagCompletion");
            tick.setPageId(page.getId());
            tick.setDate(new Date());
            tick.addArgument(new KeyValuePair("ownerID", "p1"));
            tick.addArgument(new KeyValuePair("index", "0"));
            tick.addArgument(new KeyValuePair("completed", "true"));
            new CommandStore(db).insertCommand(tick);
        } finally {
            db.close();
        }
        // Taken before opening so the check below can tell that the open refreshed the page's
        // stored date, allowing that date to be up to one second older than this.
        long before = System.currentTimeMillis();

        t.open(page.getId(), null, null);

        assertEquals(page.getLink(), t.lastUrl());
        db = PageTestSupport.db();
        try {
            Date opened = new NotebookStore(db).findPage(page.getId()).getDate();
            assertTrue(opened.getTime() >= before - 1000);
        } finally {
            db.close();
        }
        Button expand = (Button) t.activity.findViewById(R.id.attachments_expand_button);
        assertEquals(View.VISIBLE, expand.getVisibility());
        // The button shows the number of attachments, one here.
        assertEquals("1", expand.getText().toString());
        expand.performClick();
        assertEquals(View.VISIBLE, t.activity.findViewById(R.id.attachments_panel).getVisibility());
        ListView list = (ListView) t.activity.findViewById(R.id.attachments_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Talk.wav", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("wav", ((TextView) row.findViewById(R.id.extension)).getText().toString());

        // Clears what the screen has loaded so far, so the next take holds only the scripts sent
        // after the page reports itself loaded.
        t.takeScripts();
        // Plays the page script announcing it has loaded, then the web view finishing the page;
        // the stored command is looked for only after both.
        t.js("onPageLoaded", "A");
        shadowOf(t.webView()).getWebViewClient().onPageFinished(t.webView(), page.getLink());
        PageTestSupport.idle();
        String apply = t.takeScripts().get(0);
        // The command's ownerID and index are joined as "p1:0" into targetId, and completed is
        // carried inside args.
        assertTrue(apply, apply.startsWith("applyCommands([{\"type\":\"SetTagCompletion\",\"targetId\":\"p1:0\",\"args\":{"));
        assertTrue(apply, apply.contains("\"completed\":\"true\"") && apply.endsWith("}}])"));
    }

    @Test
    public void aPageWithoutContentShowsTheLabelAndAnUnknownPageEndsWithAMessage() throws Exception {
        // true stores the page without an index.html or a link.
        t.storePages(true, "Empty");
        t.open(t.pages.get(0).getId(), null, null);
        assertEquals(View.VISIBLE, t.activity.findViewById(R.id.no_content_label).getVisibility());
        assertEquals(View.GONE, t.webView().getVisibility());

        // A fresh helper, so the unknown id 9999, which no stored page has, opens on a screen of
        // its own.
        PageTestSupport other = new PageTestSupport();
        other.open(9999, null, null);
        assertEquals("This page has no content.", ShadowToast.getTextOfLatestToast());
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void nextAndBackFollowTheSectionOrTheNavigationMap() throws Exception {
        t.storePages(false, "A", "B", "C");
        FeedEntry a = t.pages.get(0), b = t.pages.get(1), c = t.pages.get(2);
        // Opens the middle page of the section A, B, C.
        t.open(b.getId(), null, null);
        assertTrue(t.activity.onCreateOptionsMenu(new RoboMenu(t.activity)));

        // Without a navigation map, next and back step through the section's page order: next from
        // B gives C, and two backs from C give B, then A.
        t.menu(R.id.screen_page_menu_next);
        assertEquals(c.getLink(), t.lastUrl());
        t.menu(R.id.screen_page_menu_back);
        t.menu(R.id.screen_page_menu_back);
        assertEquals(a.getLink(), t.lastUrl());

        // The same stored pages, opened with the map {C, A}, so next from C goes to A in the map's
        // order rather than the section's.
        PageTestSupport mapped = new PageTestSupport();
        mapped.pages.addAll(t.pages);
        mapped.open(c.getId(), null, new long[] { c.getId(), a.getId() });
        mapped.menu(R.id.screen_page_menu_next);
        assertEquals(a.getLink(), mapped.lastUrl());

        // a screen opened without a page still builds its menu
        PageTestSupport none = new PageTestSupport();
        none.open(-1, null, null);
        assertTrue(none.activity.onCreateOptionsMenu(new RoboMenu(none.activity)));
    }

    @Test
    public void aSearchQueryShowsThePanelWithTheQueryAndTheCount() throws Exception {
        t.storePages(false, "A");
        // The second argument is the search query, sent as EXTRA_SEARCH_QUERY.
        t.open(t.pages.get(0).getId(), "hello", null);
        assertEquals("hello", ((TextView) t.activity.findViewById(R.id.search_query)).getText().toString());

        // The panel is checked only after the page finishes and the work posted within the next
        // 500 ms has run.
        shadowOf(t.webView()).getWebViewClient().onPageFinished(t.webView(), t.pages.get(0).getLink());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View panel = t.activity.findViewById(R.id.search_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The count comes from RecordingWebView.findAll, which always answers 3.
        assertEquals("3", ((TextView) t.activity.findViewById(R.id.found_occurences_count)).getText().toString());

        // Next records true and previous records false in RecordingWebView.FINDS.
        t.click(R.id.find_next_button);
        t.click(R.id.find_prev_button);
        assertEquals(Arrays.asList(true, false), PageTestSupport.RecordingWebView.FINDS);
        t.click(R.id.close_search_button);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void linksAttachmentsAndFilesOpenWithActionView() throws Exception {
        t.storePages(false, "A");
        // The file opened through onOpenFile gets its type from this extension mapping, while the
        // attachment row below carries the type stored with the attachment, "audio/wav".
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
        File audio = PageTestSupport.storeAttachment(t.pages.get(0));
        t.open(t.pages.get(0).getId(), null, null);

        // An http link the web view would load is handed to another app with ACTION_VIEW instead.
        shadowOf(t.webView()).getWebViewClient().shouldOverrideUrlLoading(t.webView(), "http://example.com/a");
        Intent link = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://example.com/a"), link.getData());

        // onOpenFile takes a path relative to the page's folder, here the folder of page A.
        t.js("onOpenFile", "Media/talk.wav");
        Intent file = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals(new File(PageTestSupport.pageFolder("A"), "Media/talk.wav").getPath(), file.getData().getPath());
        assertEquals("audio/x-wav", file.getType());

        // Checks only that a link from the page script starts some activity.
        t.js("onOpenLink", "https://example.com/b");
        assertNotNull(shadowOf(t.activity).getNextStartedActivity());

        ListView list = (ListView) t.activity.findViewById(R.id.attachments_list);
        // Tapping the first attachment row opens the stored attachment file.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent attachment = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, attachment.getAction());
        assertEquals(audio.getPath(), attachment.getData().getPath());
        assertEquals("audio/wav", attachment.getType());
    }

    /** A link the web view hands over percent-encoded opens the file of that name. */
    @Test
    public void aLinkToAFileWithASpaceOpensThatFile() throws Exception {
        t.storePages(false, "A");
        File pdf = new File(PageTestSupport.pageFolder("A"), "Inserted/trail map.pdf");
        pdf.getParentFile().mkdirs();
        PageTestSupport.write(pdf, "%PDF-1.4");
        t.open(t.pages.get(0).getId(), null, null);

        // The web view hands the path over with the space as %20, and the started intent must
        // carry the decoded path.
        shadowOf(t.webView()).getWebViewClient().shouldOverrideUrlLoading(t.webView(), "file://" + pdf.getPath().replace(" ", "%20"));
        assertEquals(pdf.getPath(), shadowOf(t.activity).getNextStartedActivity().getData().getPath());
    }

    /** A guide page opened from the assets finds the page script its ../../JS/ names. */
    @Test
    public void aGuidePageFindsItsPageScriptInTheAssets() throws Exception {
        // QuickStartGuideBuilder fills the database from the app's assets; the guide page is the
        // first page of the first section of the first notebook.
        SQLiteDatabase db = PageTestSupport.db();
        FeedEntry guide;
        try {
            QuickStartGuideBuilder.build(db, RuntimeEnvironment.getApplication().getAssets());
            NotebookStore store = new NotebookStore(db);
            guide = store.loadNotebook(store.loadNotebooks().getNotebooks().get(0).getId()).getSections().get(0).getPages().get(0);
        } finally {
            db.close();
        }
        t.open(guide.getId(), null, null);

        // The guide page is loaded from the assets, so stripping the asset URL prefix leaves its
        // path inside the assets.
        String page = t.lastUrl().substring("file:///android_asset/".length());
        String html = new String(t.activity.getAssets().open(page).readAllBytes(), "UTF-8");
        // With dotall on and a greedy lead, this keeps only the src of the last script tag that
        // has one; if nothing matches, the whole HTML is left and the assertion below fails.
        String src = html.replaceAll("(?s).*<script [^>]*src=\"([^\"]*)\".*", "$1");
        // Resolving src against the page's asset path must land on JS/mobilenoter.js, as
        // ../../JS/mobilenoter.js does from a page two folders below the asset root.
        assertEquals("JS/mobilenoter.js", URI.create(page).resolve(src).toString());
        // Opening an asset that does not exist throws, so this proves the resolved script is
        // really in the assets.
        t.activity.getAssets().open("JS/mobilenoter.js").close();
    }
}
