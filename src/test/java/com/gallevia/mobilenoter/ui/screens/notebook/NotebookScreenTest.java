/*
 * Fills the app's database with two notebooks through NotebookStore before each test, then drives
 * the notebook screen over that data. It checks which notebook opens, how sections and groups
 * expand and collapse, what a tap on a page or on a top-panel notebook starts, and whether the
 * scroll position and expanded rows return after the screen is destroyed. AsyncTasks run inline,
 * so every opened screen has loaded once the looper idles. The ids that fillDatabase saves let
 * tests check the extras of started intents.
 */
package com.gallevia.mobilenoter.ui.screens.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.page.webvieweditor.ScreenPageActivity;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ColorKey;
import unnamed.FeedEntry;
import unnamed.FeedItem;
import unnamed.FeedSection;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookStore;
import unnamed.SectionGroup;

/** The notebooks screen on a database filled through NotebookStore. */
@RunWith(RobolectricTestRunner.class)
public class NotebookScreenTest {

    /**
     * Ids the store assigns during fillDatabase; tests compare them with the extras of the intents
     * the screen starts.
     */
    static long alphaId, betaId, page1Id;

    /** Alpha: Section 1 (Page 1..60), Group (Section 2 (Page A)); Beta: Section 3 (Page B). */
    static void fillDatabase() {
        // Runs AsyncTasks inline, so each screen a test opens loads its notebooks synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SQLiteDatabase db = new NoteDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try {
            NotebookStore store = new NotebookStore(db);
            Notebook alpha = item(new Notebook(), "Alpha");
            // Every parent is inserted before any child is inserted under it.
            store.insertNotebook(alpha);
            FeedSection s1 = item(new FeedSection(), "Section 1");
            store.insertSection(s1, alpha);
            // Sixty pages make Section 1 long enough for the list to scroll in
            // scrollAndExpandedRowsComeBack.
            for (int i = 1; i <= 60; i++) {
                FeedEntry page = item(new FeedEntry(), "Page " + i);
                store.insertPage(page, s1);
                // The id is read after insertPage has stored the page.
                if (i == 1) page1Id = page.getId();
            }
            SectionGroup group = item(new SectionGroup(), "Group");
            store.insertSectionGroup(group, alpha);
            FeedSection s2 = item(new FeedSection(), "Section 2");
            store.insertSection(s2, group);
            store.insertPage(item(new FeedEntry(), "Page A"), s2);
            Notebook beta = item(new Notebook(), "Beta");
            store.insertNotebook(beta);
            FeedSection s3 = item(new FeedSection(), "Section 3");
            store.insertSection(s3, beta);
            store.insertPage(item(new FeedEntry(), "Page B"), s3);
            alphaId = alpha.getId();
            betaId = beta.getId();
        } finally {
            db.close();
        }
    }

    /**
     * Every item gets the name, an external uid built from it (for example "uid-Page 1"), the
     * current time and the same fixed color.
     */
    private static <T extends FeedItem> T item(T item, String name) {
        item.setName(name);
        item.setExternalUid("uid-" + name);
        item.setModifiedDate(new Date());
        item.setColor(new ColorKey(0x8a, 0xa8, 0xe4));
        return item;
    }

    static ActivityController<ScreenNotebookActivity> open(Intent intent) {
        ActivityController<ScreenNotebookActivity> controller =
                Robolectric.buildActivity(ScreenNotebookActivity.class, intent).setup();
        // Lets the loading posted during setup finish before the test reads any rows.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Item names in adapter order; collapsed children are absent from the adapter, so they do not
     * appear here.
     */
    static ArrayList<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.pages_list);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FeedItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static String header(Activity activity) {
        return text(activity, R.id.screen_notebook_header_name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, String row) {
        ListView list = (ListView) activity.findViewById(R.id.pages_list);
        // indexOf returns -1 when the row is not shown, so callers click only rows that are
        // visible.
        int position = rows(activity).indexOf(row);
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, position);
        idle();
    }

    @Before
    public void setUp() {
        fillDatabase();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void opensFirstThenRequestedThenLastNotebook() {
        Activity first = open(new Intent()).get();
        // With no extra, Alpha opens fully expanded: Section 1 at 0, its 60 pages at 1 to 60, then
        // Group at 61, Section 2 and Page A, which makes 64 rows.
        assertEquals("Alpha", header(first));
        assertEquals(64, rows(first).size());
        assertEquals("Section 1", rows(first).get(0));
        assertEquals("Group", rows(first).get(61));

        Intent intent = new Intent().putExtra("com.gallevia.mobilenoter.notebook_id", betaId);
        Activity requested = open(intent).get();
        assertEquals("Beta", header(requested));
        assertEquals("[Section 3, Page B]", rows(requested).toString());

        // A later open with no extra shows Beta, the notebook opened last, not the first one.
        assertEquals("Beta", header(open(new Intent()).get()));
    }

    @Test
    public void sectionTapAndMenuExpandOrCollapse() {
        ActivityController<ScreenNotebookActivity> controller = open(new Intent());
        ScreenNotebookActivity activity = controller.get();
        // Clicking Group collapses it and hides Section 2 and Page A, so 64 - 2 = 62 rows remain.
        click(activity, "Group");
        assertEquals(62, rows(activity).size());
        // Collapsing Section 1 leaves only the two top rows; a second click brings back its 60
        // pages (62 rows), and Group stays collapsed.
        click(activity, "Section 1");
        assertEquals("[Section 1, Group]", rows(activity).toString());
        click(activity, "Section 1");
        assertEquals(62, rows(activity).size());

        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.screen_notebook_menu_collapse_all));
        assertEquals("[Section 1, Group]", rows(activity).toString());
        // Expand all restores every row, the group's included, which gives 64 again.
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.screen_notebook_menu_expand_all));
        assertEquals(64, rows(activity).size());
    }

    @Test
    public void searchWhileTheNotebooksStillLoadStarts() {
        // An executor that drops every task keeps the notebooks from ever loading, so search is
        // requested on a screen that is still loading and must return true.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        assertTrue(Robolectric.buildActivity(ScreenNotebookActivity.class).setup().get().onSearchRequested());
    }

    @Test
    public void pageTapOpensPageScreen() {
        Activity activity = open(new Intent()).get();
        click(activity, "Page 1");
        // The page screen is started for a result, with Page 1's id as the extra.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScreenPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page1Id, started.getLongExtra(ScreenPageActivity.EXTRA_PAGE_ID, -1));
    }

    @Test
    public void topPanelNotebookTapShowsThatNotebook() {
        ActivityController<ScreenNotebookActivity> controller = open(new Intent());
        ScreenNotebookActivity activity = controller.get();
        ListView notebooks = (ListView) activity.findViewById(R.id.notebooks_list);
        // The notebooks panel list stays hidden until its handle is tapped.
        assertEquals(View.GONE, notebooks.getVisibility());
        activity.findViewById(R.id.panelHandle).performClick();
        assertEquals(View.VISIBLE, notebooks.getVisibility());
        // The adapter holds 3 rows for the two notebooks, with Alpha at position 1 and Beta at 2.
        assertEquals(3, notebooks.getAdapter().getCount());
        View alpha = notebooks.getAdapter().getView(1, null, notebooks);
        // The header and Alpha's panel row both show 2 as the section count.
        assertEquals("(2)", text(activity, R.id.screen_notebook_header_sections_count));
        assertEquals("2", ((TextView) alpha.findViewById(R.id.notebook_section_count_id)).getText().toString());

        View row = notebooks.getAdapter().getView(2, null, notebooks);
        // Tapping Beta hides the panel and starts the notebook screen with Beta's id.
        notebooks.performItemClick(row, 2, 2);
        assertEquals(View.GONE, notebooks.getVisibility());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(betaId, started.getLongExtra("com.gallevia.mobilenoter.notebook_id", -1));

        // The started intent is fed back through pause, newIntent and resume, so the same activity
        // now shows Beta.
        controller.pause().newIntent(started).resume();
        idle();
        assertEquals("Beta", header(activity));
    }

    @Test
    public void scrollAndExpandedRowsComeBack() {
        ActivityController<ScreenNotebookActivity> controller = open(new Intent());
        ScreenNotebookActivity activity = controller.get();
        click(activity, "Group");
        ListView list = (ListView) activity.findViewById(R.id.pages_list);
        // Puts row 12 at the top; the first visible position reflects this only after a layout
        // pass.
        list.setSelectionFromTop(12, 0);
        layout(activity);
        int first = list.getFirstVisiblePosition();
        // A first visible position above 5 shows that the scroll took effect in the 200-pixel-high
        // window.
        assertTrue(first > 5);
        controller.pause().stop().destroy();

        // A fresh screen must bring back the collapsed Group (62 rows) and the same first visible
        // row.
        ScreenNotebookActivity again = open(new Intent()).get();
        layout(again);
        assertEquals(62, rows(again).size());
        assertEquals(first, ((ListView) again.findViewById(R.id.pages_list)).getFirstVisiblePosition());
    }

    private static void layout(Activity activity) {
        // Measures and lays out the window at exactly 480 by 200 pixels, so the list can compute
        // which rows are visible.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 200);
    }
}
