/*
 * Checks the notebooks screen's title bar and its page-list reload under Robolectric. Each test
 * opens the screen through NotebookScreenTest over a database that setUp refills, clicks one view
 * and reads the intent the shadow activity recorded.
 */
package com.gallevia.mobilenoter.ui.screens.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.dashboard.ScreenDashboardActivity;
import com.gallevia.mobilenoter.ui.screens.tags.ScreenTagsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.FeedEntry;
import unnamed.NoteDatabaseHelper;
import unnamed.NotebookStore;

/** The title bar of the notebooks screen and its reload after a page screen. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Before
    public void setUp() {
        NotebookScreenTest.fillDatabase();
    }

    @After
    public void tearDown() {
        // Resetting ShadowPausedAsyncTask stops paused tasks queued in one test from running in
        // the next.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void tagsButtonOpensTagsOfTheShownNotebook() {
        Activity activity = NotebookScreenTest.open(new Intent()).get();
        activity.findViewById(R.id.action_bar_button_tags).performClick();
        // The tags screen must be started for a result; its extra under the "notebook_name" key is
        // a long, the id alphaId of the notebook shown, and -1 means the extra is absent.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScreenTagsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NotebookScreenTest.alphaId,
                started.getLongExtra("com.gallevia.mobilenoter.notebook_name", -1));
    }

    @Test
    public void logoGoesHome() {
        Activity activity = NotebookScreenTest.open(new Intent()).get();
        activity.findViewById(R.id.title_bar_logo).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenDashboardActivity.class.getName(), started.getComponent().getClassName());
        // The flag is tested by masking, so other flags may be set as well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void listReloadsWhenThePageScreenAnswers34() {
        ActivityController<ScreenNotebookActivity> controller = NotebookScreenTest.open(new Intent());
        ScreenNotebookActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.pages_list);
        // Position 1 is clicked, and row 1 is checked at the end; the recorded intent is kept so
        // the result can be matched to it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Pausing first lets the rename happen while the screen is in the background, behind the
        // page screen.
        controller.pause();

        SQLiteDatabase db = new NoteDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try {
            FeedEntry entry = new NotebookStore(db).findPage(NotebookScreenTest.page1Id);
            entry.setName("Page 1 edited");
            new NotebookStore(db).updatePage(entry);
        } finally {
            db.close();
        }
        // Result code 34 is the code PageEditTest expects after a save; with it, resuming and
        // idling must reload row 1 from the database.
        shadowOf(activity).receiveResult(page, 34, null);
        controller.resume();
        NotebookScreenTest.idle();
        assertEquals("Page 1 edited", NotebookScreenTest.rows(activity).get(1));
    }
}
