/*
 * Fills the app database with two notebooks, three pages, two tag types and four tags before each
 * test, then opens the tags screen under Robolectric. The tests check its listing, grouping,
 * search, completion toggling, opening of pages and notebook filter. AsyncTask work is forced to
 * run inline and the main looper is idled after each action, so the list is filled before a test
 * reads it. Rows are read back through the list's adapter, with headers written as "#name", so a
 * whole layout can be compared as one string.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.page.webvieweditor.ScreenPageActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Command;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.FeedSection;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookStore;
import unnamed.PageSummary;
import unnamed.Section;
import unnamed.TagDatabase;
import unnamed.TagIndex;

/** The tags screen on tags stored through NotebookStore and TagDatabase. */
@RunWith(RobolectricTestRunner.class)
public class TagsScreenTest {

	/**
	 * The intent extra the screen reads as the id of the one notebook to show; the tests pass a
	 * long notebook id.
	 */
	private static final String NOTEBOOK_EXTRA = "com.gallevia.mobilenoter.notebook_name";

	private Notebook alpha;
	private FeedEntry page1;

	@Before
	public void storeTags() {
		// Runs each AsyncTask's background work on the calling thread at once, so the screen's
		// loading finishes during setup and idle instead of on another thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Seeding goes through the app's own helper and stores on the application context; the
		// database is closed afterwards and the screen opens it again itself.
		SQLiteDatabase db = new NoteDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		try {
			NotebookStore store = new NotebookStore(db);
			TagDatabase tags = new TagDatabase(db);
			// The stores are expected to set each object's id on insert, since later tests use
			// alpha.getId() and page1.getId() to find and check rows.
			alpha = notebook(store, "Alpha");
			FeedSection s1 = section(store, alpha, "Section 1");
			page1 = page(store, s1, "Page 1");
			FeedEntry page2 = page(store, s1, "Page 2");
			Notebook beta = notebook(store, "Beta");
			FeedEntry page3 = page(store, section(store, beta, "Section 3"), "Page 3");

			Section todo = type(tags, "To Do", "3");
			Section important = type(tags, "Important", "13");
			// Page 1 carries two tags of different types, Page 2 one tag with empty text and Page
			// 3 (in Beta) one, giving four tags in all and three in Alpha; the counts "4" and "3"
			// below come from this.
			tag(tags, page1, alpha, todo, "Buy milk", "obj-1", 0);
			tag(tags, page1, alpha, important, "Call Bob", "obj-1", 1);
			tag(tags, page2, alpha, todo, "", "obj-2", 0);
			tag(tags, page3, beta, important, "Read book", "obj-3", 0);
		} finally {
			db.close();
		}
	}

	@After
	public void tearDown() {
		// Restores the default executor so the inline one does not carry over into other tests.
		ShadowPausedAsyncTask.reset();
	}

	private static Notebook notebook(NotebookStore store, String name) {
		Notebook notebook = new Notebook();
		notebook.setName(name);
		store.insertNotebook(notebook);
		return notebook;
	}

	private static FeedSection section(NotebookStore store, Notebook notebook, String name) {
		FeedSection section = new FeedSection();
		section.setName(name);
		store.insertSection(section, notebook);
		return section;
	}

	private static FeedEntry page(NotebookStore store, FeedSection section, String name) {
		FeedEntry page = new FeedEntry();
		page.setName(name);
		store.insertPage(page, section);
		return page;
	}

	private static Section type(TagDatabase tags, String name, String icon) {
		Section type = new Section();
		type.setName(name);
		type.setIcon(icon);
		tags.insertTagType(type);
		return type;
	}

	/** A tag keeps its notebook's id, which TagDatabase stores as NotebookID. */
	private static void tag(TagDatabase tags, FeedEntry page, Notebook notebook, Section type,
			String text, String objectId, int index) {
		PageSummary tag = new PageSummary();
		tag.setType(type);
		tag.setText(text);
		tag.setObjectId(objectId);
		tag.setTagIndex(index);
		tag.setNotebookId(notebook.getId());
		tags.insertTagOnPage(page, tag);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<ScreenTagsActivity> open(Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible; the
		// idle then drains any work posted while it loaded.
		ActivityController<ScreenTagsActivity> controller =
				Robolectric.buildActivity(ScreenTagsActivity.class, intent).setup();
		idle();
		return controller;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.tag_list);
	}

	/** Rows as shown: group headers as "#name", tags by their text. */
	private static ArrayList<String> rows(Activity activity) {
		ListView list = list(activity);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter inflate a fresh row each time. Only header
			// rows have a group_name view.
			View row = list.getAdapter().getView(i, null, list);
			TextView group = (TextView) row.findViewById(R.id.group_name);
			if (group != null) {
				rows.add("#" + group.getText());
			} else {
				// Every tag row must show an icon drawable, not just text.
				assertNotNull(((ImageView) row.findViewById(R.id.tag_icon)).getDrawable());
				rows.add(((TextView) row.findViewById(R.id.tag_text)).getText().toString());
			}
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(Activity activity, String text) {
		ListView list = list(activity);
		// Uses the first row whose shown text matches, so the text should be unique in the current
		// list.
		return list.getAdapter().getView(rows(activity).indexOf(text), null, list);
	}

	@Test
	public void opensGroupedByTagTypeWithCount() {
		Activity activity = open(new Intent()).get();
		// Types are sorted by name, Important before To Do. Inside To Do, the empty-text tag is
		// shown as its page path, and that path sorts before the other tag's text. The count is 4
		// because header rows are not counted.
		assertEquals("[#Important, Call Bob, Read book, #To Do, Alpha / Section 1 / Page 2, Buy milk]",
				rows(activity).toString());
		assertEquals("4", text(activity, R.id.screen_tags_tags_count));
	}

	@Test
	public void groupByNotebookItemAndByParentPage() {
		Activity activity = open(new Intent()).get();
		// The group-by menu raises a choice dialog; going by the asserted headers, item 1 groups
		// by page and item 2 by section.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group_by));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("[#Page 1, Buy milk, Call Bob, #Page 2, Alpha / Section 1 / Page 2, #Page 3, Read book]",
				rows(activity).toString());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group_by));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		// Section 1 holds Pages 1 and 2, so its three tags form one group and Beta's tag forms the
		// other.
		assertEquals("[#Section 1, Alpha / Section 1 / Page 2, Buy milk, Call Bob, #Section 3, Read book]",
				rows(activity).toString());
	}

	@Test
	public void searchShowsMatchesAndBackClearsIt() {
		ActivityController<ScreenTagsActivity> controller = open(new Intent());
		Activity activity = controller.get();
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "milk");
		// The search is delivered as a new intent between pause and resume, as the system does for
		// an activity that is already running.
		controller.pause().newIntent(search).resume();
		idle();
		// Only one tag's text contains "milk", so only its type's header and that tag remain.
		assertEquals("[#To Do, Buy milk]", rows(activity).toString());
		assertEquals("Searching for: milk", text(activity, R.id.search_label));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_label).getVisibility());

		// Back must be consumed while a search is active. It must clear the search rather than
		// leave the screen: six rows again are 2 headers plus 4 tags.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals(6, rows(activity).size());
		assertEquals(View.GONE, activity.findViewById(R.id.search_label).getVisibility());
	}

	@Test
	public void iconTapFlipsCompletionAndStoresCommand() {
		Activity activity = open(new Intent()).get();
		// The tap goes to the icon's frame, not the row, which flips the tag's completion instead
		// of opening the page.
		row(activity, "Buy milk").findViewById(R.id.tag_icon_frame).performClick();
		idle();

		SQLiteDatabase db = new NoteDatabaseHelper(activity).getReadableDatabase();
		try {
			TagIndex all = new TagDatabase(db).queryTags("milk", 0);
			// After one tap the tag's state reads 1.
			assertEquals(1, all.getGroup(0).getTag(0).getState());
			// Exactly one SetTagCompletion command must be stored for the tag's page, carrying
			// completed=true.
			ArrayList<Command> commands = new CommandStore(db).getPageCommandsOfType(page1, "SetTagCompletion", "ASC");
			assertEquals(1, commands.size());
			assertEquals("obj-10", commands.get(0).getArgument("id").getValue());
			assertEquals("true", commands.get(0).getArgument("completed").getValue());
		} finally {
			db.close();
		}
	}

	@Test
	public void tagTapOpensItsPage() {
		Activity activity = open(new Intent()).get();
		int position = rows(activity).indexOf("Buy milk");
		// A tap on the row starts the page screen for a result, and the intent must carry the
		// tagged page's id.
		list(activity).performItemClick(row(activity, "Buy milk"), position, position);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ScreenPageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(page1.getId(), started.getLongExtra(ScreenPageActivity.EXTRA_PAGE_ID, -1));
	}

	@Test
	public void notebookFilterAndMissingNotebook() {
		Activity one = open(new Intent().putExtra(NOTEBOOK_EXTRA, alpha.getId())).get();
		// Filtering to Alpha leaves its three tags: two on Page 1 and one on Page 2.
		assertEquals("3", text(one, R.id.screen_tags_tags_count));

		// No notebook has id 9999, so the screen is expected to set result code 34 and finish.
		Activity gone = open(new Intent().putExtra(NOTEBOOK_EXTRA, 9999L)).get();
		assertEquals(34, shadowOf(gone).getResultCode());
		assertTrue(gone.isFinishing());
	}
}
