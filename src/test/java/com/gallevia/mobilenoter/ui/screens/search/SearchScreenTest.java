/*
 * Checks the search screen over a small fixed store. Notebook Work has section group Projects and
 * section Apollo holding Kickoff, Budget and Team; notebook Home has section Garden holding Seeds;
 * every page has searchable text. Each test starts ScreenSearchActivity with an ACTION_SEARCH
 * intent like the one the search dialog delivers, optionally with app data limiting the search to
 * one parent. Results are read through their SearchItem entries, and taps are checked by the
 * intents they start: pages open the page screen, while notebooks and sections open the notebooks
 * screen. AsyncTasks run directly on the calling thread, so results are ready once the main looper
 * has idled.
 */
package com.gallevia.mobilenoter.ui.screens.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.dashboard.ScreenDashboardActivity;
import com.gallevia.mobilenoter.ui.screens.notebook.ScreenNotebookActivity;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.FeedEntry;
import unnamed.FeedSection;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookStore;
import unnamed.SearchItem;
import unnamed.SectionGroup;

/** The search screen on notebooks stored through NotebookStore. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

	private Notebook work;
	private Notebook home;
	private FeedSection apollo;
	private FeedEntry kickoff;
	private FeedEntry budget;

	@Before
	public void storeNotebooks() {
		// Runs AsyncTask work directly on the calling thread, so searching finishes inside the
		// test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SQLiteDatabase db = new NoteDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		try {
			NotebookStore store = new NotebookStore(db);
			work = notebook(store, "Work");
			SectionGroup projects = new SectionGroup();
			projects.setName("Projects");
			store.insertSectionGroup(projects, work);
			apollo = new FeedSection();
			apollo.setName("Apollo");
			store.insertSection(apollo, projects);
			// The query "apollo" in either case matches the section name and the text of Kickoff
			// and Budget but not Team, and "plan" matches Kickoff, Budget and Seeds.
			kickoff = page(store, apollo, "Kickoff", "Apollo kickoff: the plan for the launch");
			budget = page(store, apollo, "Budget", "What apollo costs, by plan");
			page(store, apollo, "Team", "Names and phone numbers");

			home = notebook(store, "Home");
			FeedSection garden = new FeedSection();
			garden.setName("Garden");
			store.insertSection(garden, home);
			page(store, garden, "Seeds", "The plan for spring");
		} finally {
			db.close();
		}
	}

	@After
	public void reset() {
		ShadowPausedAsyncTask.reset();
	}

	private static Notebook notebook(NotebookStore store, String name) {
		Notebook notebook = new Notebook();
		notebook.setName(name);
		store.insertNotebook(notebook);
		return notebook;
	}

	private static FeedEntry page(NotebookStore store, FeedSection section, String name, String text) {
		FeedEntry page = new FeedEntry();
		page.setName(name);
		store.insertPage(page, section);
		// Pages are found by this stored text.
		store.setSearchContent(page, text);
		return page;
	}

	/** The search dialog's answer: ACTION_SEARCH with the query and the app data. */
	private static Intent searchIntent(String query, Bundle appData) {
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.setClass(RuntimeEnvironment.getApplication(), ScreenSearchActivity.class);
		intent.putExtra(SearchManager.QUERY, query);
		// Without app data the search covers every notebook.
		if (appData != null) {
			intent.putExtra(SearchManager.APP_DATA, appData);
		}
		return intent;
	}

	private static ScreenSearchActivity search(Intent intent) {
		// setup() handles the intent the activity was created with, and idling then delivers
		// anything the search posted.
		ScreenSearchActivity activity = Robolectric.buildActivity(ScreenSearchActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView results(Activity activity) {
		return (ListView) activity.findViewById(R.id.search_results_list);
	}

	private static int positionOf(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item is a SearchItem, and names are compared exactly.
			if (name.equals(((SearchItem) adapter.getItem(i)).getName())) {
				return i;
			}
		}
		// Fails here with the missing name rather than later on a position of -1.
		throw new AssertionError(name + " not listed");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void fromTheDashboardFindsTheSectionAndBothPagesWithTheirPaths() {
		// The dashboard is created with an empty saved-state bundle.
		Activity dashboard = Robolectric.buildActivity(ScreenDashboardActivity.class).setup(new Bundle()).get();
		dashboard.findViewById(R.id.screen_dashboard_button_search).performClick();
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ScreenSearchActivity.class.getName(), started.getComponent().getClassName());

		// The screen first starts from the dashboard's intent, then gets the query through
		// newIntent, as when the search dialog answers a screen already running.
		ActivityController<ScreenSearchActivity> controller =
				Robolectric.buildActivity(ScreenSearchActivity.class, started).setup();
		controller.newIntent(searchIntent("Apollo", null));
		shadowOf(Looper.getMainLooper()).idle();
		ScreenSearchActivity activity = controller.get();

		ListView list = results(activity);
		// "Apollo" gives the section and the two pages whose text contains it.
		assertEquals(3, list.getAdapter().getCount());
		View section = list.getAdapter().getView(positionOf(list, "Apollo"), null, list);
		// A section's path lists the notebook and group above it, and a page's path adds its
		// section.
		assertEquals("Work / Projects", text(section, R.id.item_path));
		View page = list.getAdapter().getView(positionOf(list, "Kickoff"), null, list);
		assertEquals("Kickoff", text(page, R.id.item_title));
		assertEquals("Work / Projects / Apollo", text(page, R.id.item_path));
		View other = list.getAdapter().getView(positionOf(list, "Budget"), null, list);
		assertEquals("Work / Projects / Apollo", text(other, R.id.item_path));
		// Read from the window's whole view tree, and only the trailing number of the label is
		// checked.
		assertTrue(text(activity.getWindow().getDecorView(), R.id.screen_search_found_items_count).endsWith("3"));
		assertEquals(View.GONE, activity.findViewById(R.id.nothing_found_label).getVisibility());
	}

	@Test
	public void fromTheNotebooksScreenFindsOnlyThatNotebooksItems() {
		Bundle appData = new Bundle();
		// Limits the search to Home, so of the three "plan" pages only Seeds is left.
		appData.putLong("com.gallevia.mobilenoter.search_context_parent_id", home.getId());
		ListView list = results(search(searchIntent("plan", appData)));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Seeds", ((SearchItem) list.getAdapter().getItem(0)).getName());

		ListView all = results(search(searchIntent("plan", null)));
		assertEquals(3, all.getAdapter().getCount());
	}

	@Test
	public void aPageTapOpensThePageScreenWithTheQueryAndTheFoundPages() {
		ScreenSearchActivity activity = search(searchIntent("apollo", null));
		ListView list = results(activity);
		// Clicked with no view, so the screen must act on the position alone.
		list.performItemClick(null, positionOf(list, "Budget"), 0);

		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ScreenPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(budget.getId(), intent.getLongExtra(ScreenPageActivity.EXTRA_PAGE_ID, -1));
		assertEquals("apollo", intent.getStringExtra(ScreenPageActivity.EXTRA_SEARCH_QUERY));
		long[] map = intent.getLongArrayExtra(ScreenPageActivity.EXTRA_NAVIGATION_MAP);
		ArrayList<Long> expected = new ArrayList<Long>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SearchItem item = (SearchItem) list.getAdapter().getItem(i);
			// Type 0 items are the pages here, and the map must list them in the order shown,
			// leaving out the section.
			if (item.getType() == 0) {
				expected.add(item.getItemId());
			}
		}
		assertEquals(2, map.length);
		assertArrayEquals(new long[] { expected.get(0), expected.get(1) }, map);
		assertTrue(expected.contains(kickoff.getId()) && expected.contains(budget.getId()));
	}

	@Test
	public void aNotebookOrSectionTapOpensTheNotebooksScreenOnIt() {
		ScreenSearchActivity activity = search(searchIntent("apollo", null));
		ListView list = results(activity);
		list.performItemClick(null, positionOf(list, "Apollo"), 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScreenNotebookActivity.class.getName(), intent.getComponent().getClassName());
		// A section result opens its notebook with that section chosen.
		assertEquals(work.getId(), intent.getLongExtra("com.gallevia.mobilenoter.notebook_id", -1));
		assertEquals(apollo.getId(), intent.getLongExtra("com.gallevia.mobilenoter.section_id", -1));

		// "home" matches the notebook name Home.
		activity = search(searchIntent("home", null));
		list = results(activity);
		list.performItemClick(null, positionOf(list, "Home"), 0);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScreenNotebookActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(home.getId(), intent.getLongExtra("com.gallevia.mobilenoter.notebook_id", -1));
		// A notebook result carries no section extra, so the default -1 comes back.
		assertEquals(-1, intent.getLongExtra("com.gallevia.mobilenoter.section_id", -1));
	}

	@Test
	public void aWordFoundNowhereShowsNothingFound() {
		ScreenSearchActivity activity = search(searchIntent("zeppelin", null));
		// No match gives an empty adapter and shows the nothing-found label.
		assertEquals(0, results(activity).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nothing_found_label).getVisibility());
	}
}
