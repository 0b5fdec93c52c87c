/*
 * Checks the recent pages screen against pages stored with chosen last-opened dates. fixWeek sets
 * the default time zone and locale so that today, yesterday, earlier this week and last week fall
 * on distinct days whatever the real clock says. store then writes one page per date. Loading runs
 * on one background thread through the overridden AsyncTask executor, and settle waits for those
 * tasks and for the main looper. After that, rows reads the list back as group titles and
 * bracketed page names. tearDown restores the locale and zone captured when the instance was
 * built.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.FeedEntry;
import unnamed.FeedSection;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookStore;

/** The recent pages screen on pages stored through NotebookStore. */
@RunWith(RobolectricTestRunner.class)
public class RecentScreenTest {

	/**
	 * Filled by store in argument order, so pages.get(i) is "Page i".
	 */
	private final ArrayList<FeedEntry> pages = new ArrayList<FeedEntry>();

	/** The screen loads twice (create, resume), the second waiting for the lock the first holds. */
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	/**
	 * Counts tasks handed to the executor that have not finished yet, so settle can tell when
	 * loading is done.
	 */
	private static final AtomicInteger running = new AtomicInteger();

	@Before
	public void setUp() {
		// Each task is counted before it is queued and uncounted in finally, even if it throws, so
		// a failed task never leaves the count above zero.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/**
	 * Idles the main looper and waits 5 ms per round until no background task is pending and
	 * nothing is left to run on the main thread, since work finished on one side can give the
	 * other more to do.
	 */
	private static void settle() throws InterruptedException {
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while (running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		Locale.setDefault(locale);
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Initialized when JUnit constructs the test instance, before fixWeek changes the defaults, so
	 * tearDown can put them back.
	 */
	private final Locale locale = Locale.getDefault();
	private final TimeZone timeZone = TimeZone.getDefault();

	private static final String[] WEEKDAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };

	/**
	 * Whatever the day and hour: a zone without summer time where it is now about noon, and a week
	 * that began three days ago, so that each group has its own pages.
	 */
	private static Calendar fixWeek() {
		// The current hour in UTC, e.g. 20 at 20:00 UTC.
		int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
		// The offset that makes local time about noon: 12 - 20 = -8 gives GMT-08:00, and offsets
		// always stay within -11 to +12.
		int offset = 12 - utcHour;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		Calendar now = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and (day - 1 + 4) % 7 names the
		// weekday three days before today; on Wednesday (4) it is (3 + 4) % 7 = 0, "sun".
		String weekStart = WEEKDAYS[(now.get(Calendar.DAY_OF_WEEK) - 1 + 4) % 7];
		// The fw Unicode extension sets the first day of the week that Calendar uses in this
		// locale.
		Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + weekStart));
		// A new Calendar is built so it picks up the new zone and first weekday.
		return Calendar.getInstance();
	}

	/** Stores one page per date (null: never opened) in one section. */
	private void store(Date... dates) {
		// Each call adds its own notebook and section, and a null date is stored as it is.
		SQLiteDatabase db = new NoteDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		try {
			NotebookStore store = new NotebookStore(db);
			Notebook notebook = new Notebook();
			notebook.setName("Notebook");
			store.insertNotebook(notebook);
			FeedSection section = new FeedSection();
			section.setName("Section");
			store.insertSection(section, notebook);
			for (int i = 0; i < dates.length; i++) {
				FeedEntry page = new FeedEntry();
				page.setName("Page " + i);
				// Each page gets its own external id, "uid-0" onward.
				page.setExternalUid("uid-" + i);
				page.setDate(dates[i]);
				store.insertPage(page, section);
				pages.add(page);
			}
		} finally {
			db.close();
		}
	}

	private static Date noon(Calendar day, int daysBack) {
		// Cloned so the caller's calendar stays unchanged.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		// Noon keeps every page clear of midnight, so with local time near noon a page daysBack
		// days ago lies exactly that many calendar days back.
		c.add(Calendar.DAY_OF_YEAR, -daysBack);
		return c.getTime();
	}

	private static Activity open() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(ScreenRecentActivity.class, new Intent()).setup().get();
		settle();
		return activity;
	}

	/** The rows as shown: group titles, and page names in brackets. */
	private static ArrayList<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.recent_list);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof RecentPageItem) {
				rows.add("[" + ((RecentPageItem) item).getPage().getName() + "]");
			} else {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(((TextView) row.findViewById(R.id.group_name)).getText().toString());
			}
		}
		return rows;
	}

	private static void click(Activity activity, String row) {
		ListView list = (ListView) activity.findViewById(R.id.recent_list);
		// rows gives the list position of the row with that text; a row scrolled out of view has
		// no child view, so one is built from the adapter instead.
		int position = rows(activity).indexOf(row);
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		if (view == null) {
			view = list.getAdapter().getView(position, null, list);
		}
		list.performItemClick(view, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesLandInTheirGroupsAndATapOpensThePage() throws InterruptedException {
		Calendar now = fixWeek();
		// Pages 0 to 5 were opened 1, 0, 6 and 3 days ago, 11 days ago and never; with the week
		// begun three days ago, page 3 is this week, page 2 is last week, and pages 4 and 5 are
		// not listed.
		store(noon(now, 1), noon(now, 0), noon(now, 6), noon(now, 3), noon(now, 11), null);

		Activity activity = open();
		ArrayList<String> expected = new ArrayList<String>(Arrays.asList(
				"Today", "[Page 1]", "Yesterday", "[Page 0]", "This week", "[Page 3]", "Last week", "[Page 2]"));
		assertEquals(expected, rows(activity));
		// The count covers only the four listed pages.
		assertEquals("4", ((TextView) activity.findViewById(R.id.screen_recent_pages_count)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.no_items_label).getVisibility());

		// Tapping a group title folds it and hides its one page; a second tap shows the page
		// again.
		click(activity, "Yesterday");
		assertEquals(expected.size() - 1, rows(activity).size());
		click(activity, "Yesterday");
		assertEquals(expected, rows(activity));

		click(activity, "[Page 0]");
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ScreenPageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(pages.get(0).getId(), started.getLongExtra(ScreenPageActivity.EXTRA_PAGE_ID, -1));
		// The navigation map holds the listed pages in the order they are shown.
		long[] map = { pages.get(1).getId(), pages.get(0).getId(), pages.get(3).getId(), pages.get(2).getId() };
		assertArrayEquals(map, started.getLongArrayExtra(ScreenPageActivity.EXTRA_NAVIGATION_MAP));
	}

	@Test
	public void emptyListShowsTheLabel() throws InterruptedException {
		// A single page that was never opened, so the list is empty although a page exists.
		store(new Date[] { null });
		Activity activity = open();
		assertEquals(0, rows(activity).size());
		TextView label = (TextView) activity.findViewById(R.id.no_items_label);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("No recently opened pages", label.getText().toString());
	}
}
