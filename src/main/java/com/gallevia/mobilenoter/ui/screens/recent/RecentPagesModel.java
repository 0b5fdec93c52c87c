/*
 * Loads the recently visited pages from the database and sorts them into four date buckets: today,
 * yesterday, earlier this week and last week. Each non-empty bucket becomes a header item followed
 * by its page items, and the list goes to an AnimationManager that serves as both list adapter and
 * click handler. The model also keeps the ids of the listed pages in display order, which a page
 * click passes to PageNavigator with the clicked id. After each reload it fires "recentPagesCount"
 * and "noItemsLabelVisibility" so that listening views can update.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.gallevia.mobilenoter.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.AbstractTask;
import unnamed.AnimationManager;
import unnamed.AnimationView;
import unnamed.DefaultListItem;
import unnamed.FeedEntry;
import unnamed.ListItem;
import unnamed.NoteDatabaseHelper;
import unnamed.NotebookStore;
import unnamed.PageNavigator;
import unnamed.Preconditions;
import unnamed.ValueAction;
import unnamed.ViewAnimation;

/**
 * Provides the data for the screen which shows the recently visited pages.
 * <p>
 * It holds internally the raw visited pages as retrieved from the database and
 * the properly grouped by date range list suitable for sending to the adapter
 * accordingly.
 */
final class RecentPagesModel extends AbstractTask {
	/**
	 * 86,400,000 ms. Dividing an offset-adjusted timestamp by it gives a whole local day number
	 * counted from 1970.
	 */
	private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

	private final Context context;
	private static final int DEFAULT_LIST_SIZE = 14;
	/**
	 * Raw pages from the last load. This can become null when the store returns null, and the
	 * getters allow for that.
	 */
	private ArrayList<FeedEntry> pages = new ArrayList<FeedEntry>();
	private final AnimationManager listAdapter;
	/**
	 * Ids of the listed pages only, in display order. Pages older than last week are left out, so
	 * its length can be less than pages.size().
	 */
	private long[] pageIds = {};// for passing it to the PageNavigator

	/**
	 * Initializes the recent pages model with the {@linkplain Context context}
	 * to use when resolving resources and a {@linkplain AnimationView list view}
	 * which controls the screen's list view.
	 */
	public RecentPagesModel(final Context context,
			final AnimationView listItemsAnimation) {
		Preconditions.checkNotNull(context, "context is null");

		Preconditions.checkNotNull(listItemsAnimation,
				"'listItemsAnimation' must be non-null reference");

		this.context = context;

		// Captured for the anonymous action, which reads pageIds at click time and so always sees
		// the array from the latest load.
		final RecentPagesModel model = this;
		final ValueAction viewPage = new ValueAction() {
			/*
			 * (non-Javadoc)
			 * @see unnamed.ValueAction#invoke(java.lang.Object)
			 */
			public void invoke(final Object value) {
				// The cast holds only when the clicked value is a RecentPageItem.
				final RecentPageItem item = (RecentPageItem) value;

				// The context passed to the constructor must be an Activity for this navigation to
				// work.
				PageNavigator.navigate(item.getPage().getId(),
						(Activity) context, model.pageIds, null);
			}
		};
		this.listAdapter = new AnimationManager(listItemsAnimation, viewPage);
	}

	/**
	 * Reloads the internal list of pages of this model and groups properly the
	 * pages by their last visited date.
	 */
	public void reload() {
		// A new helper and readable database are opened on each call; the finally block closes the
		// database even if loading or grouping throws.
		final NoteDatabaseHelper dbHelper = new NoteDatabaseHelper(this.context);
		final SQLiteDatabase dbAccess = dbHelper.getReadableDatabase();
		try {
			final NotebookStore pageDAO = new NotebookStore(dbAccess);

			this.pages = pageDAO.loadRecentPages();

			// A null result empties the id list, which makes the no-items label visible, and no
			// items are enqueued.
			if (null == this.pages) {
				this.pageIds = new long[0];
			} else {

				final Resources res = this.context.getResources();

				final RecentPageGroup today = new RecentPageGroup(res
						.getString(R.string.recent_today_group_title));
				final RecentPageGroup yesterday = new RecentPageGroup(res
						.getString(R.string.recent_yesterday_group_title));
				final RecentPageGroup thisWeek = new RecentPageGroup(res
						.getString(R.string.recent_this_week_group_title));
				final RecentPageGroup lastWeek = new RecentPageGroup(res
						.getString(R.string.recent_last_week_group_title));

				final Calendar calendar = Calendar.getInstance();
				// The local offset, including daylight saving, is added before dividing so that
				// day numbers change at local midnight rather than UTC midnight. For example, at
				// UTC+2 a page saved at 23:30 UTC counts as the next local day.
				final long timezoneOffset = calendar.get(Calendar.ZONE_OFFSET)
						+ calendar.get(Calendar.DST_OFFSET);
				final long todayInDays = (calendar.getTimeInMillis() + timezoneOffset)
						/ MILLIS_PER_DAY;

				// Moves the calendar to the first day of the current week while keeping the time
				// of day, so the division still lands on that day's number.
				calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
				final long firstDayOfThisWeekInDaysSince70 = (calendar
						.getTimeInMillis() + timezoneOffset)
						/ MILLIS_PER_DAY;

				// Steps back exactly one week to reach the first day of last week.
				calendar.add(Calendar.WEEK_OF_YEAR, -1);
				final long lastWeekFirstDayInDaysSince70 = (calendar
						.getTimeInMillis() + timezoneOffset)
						/ MILLIS_PER_DAY;

				for (final FeedEntry page : this.pages) {
					final Date lastRevisionDate = page.getDate();
					final long date = (lastRevisionDate.getTime() + timezoneOffset)
							/ MILLIS_PER_DAY;
					// Checks run newest first, and each page lands in one bucket only; pages older
					// than last week's first day are dropped. Example: if today is day 20000 and
					// the week starts on day 19997, a page from day 19999 goes to yesterday and
					// one from day 19997 goes to this week.
					if (todayInDays == date) {
						today.pages.add(page);
					} else if ((todayInDays - 1) == date) {
						yesterday.pages.add(page);
					} else if (firstDayOfThisWeekInDaysSince70 <= date) {
						thisWeek.pages.add(page);
					} else if (lastWeekFirstDayInDaysSince70 <= date) {
						lastWeek.pages.add(page);
					}
				}

				final ArrayList<ListItem<ViewAnimation>> items = new ArrayList<ListItem<ViewAnimation>>();
				final RecentPageGroup[] visualizationData = { today, yesterday, thisWeek,
						lastWeek };

				int position = 0;
				// Sized to exactly the bucketed pages, so position ends equal to the array length
				// after the loop.
				this.pageIds = new long[today.pages.size() + yesterday.pages.size()
						+ thisWeek.pages.size() + lastWeek.pages.size()];
				for (final RecentPageGroup group : visualizationData) {
					// Empty buckets get no header, so a group title only appears with at least one
					// page under it.
					if (!group.pages.isEmpty()) {
						items.add(new DefaultListItem(new RecentGroupItem(this.context,
								group.title, group.pages.size())));

						for (final FeedEntry page : group.pages) {
							// Ids are stored in the same order the page rows are added, which
							// keeps pageIds aligned with what the user sees.
							this.pageIds[position++] = page.getId();
							items.add(new DefaultListItem(
									new RecentPageItem(this.context, page)));
						}
					}
				}

				this.listAdapter.enqueueAll(items);
			}

			// Fired only after enqueueing, so listeners read the count and visibility of the new
			// load.
			this.propertyChangeSupport.firePropertyChange("recentPagesCount", null, this
					.getPagesCountText());
			this.propertyChangeSupport.firePropertyChange("noItemsLabelVisibility", null,
					this.getNoItemsLabelVisibility());
		} finally {
			dbAccess.close();
		}
	}

	/**
	 * Groups the internal raw set of {@linkplain FeedEntry visited pages}.
	 */
	private void regroup() {
		// Repeats reload's bucketing over the pages already in memory, without reading the
		// database or firing the count events. It uses the current clock, so the same pages can
		// move between buckets after midnight.
		if (null == this.pages) {
			this.pageIds = new long[0];
		} else {

			final Resources res = this.context.getResources();

			final RecentPageGroup today = new RecentPageGroup(res
					.getString(R.string.recent_today_group_title));
			final RecentPageGroup yesterday = new RecentPageGroup(res
					.getString(R.string.recent_yesterday_group_title));
			final RecentPageGroup thisWeek = new RecentPageGroup(res
					.getString(R.string.recent_this_week_group_title));
			final RecentPageGroup lastWeek = new RecentPageGroup(res
					.getString(R.string.recent_last_week_group_title));

			final Calendar calendar = Calendar.getInstance();
			final long timezoneOffset = calendar.get(Calendar.ZONE_OFFSET)
					+ calendar.get(Calendar.DST_OFFSET);
			final long todayInDays = (calendar.getTimeInMillis() + timezoneOffset)
					/ MILLIS_PER_DAY;

			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			final long firstDayOfThisWeekInDaysSince70 = (calendar
					.getTimeInMillis() + timezoneOffset)
					/ MILLIS_PER_DAY;

			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			final long lastWeekFirstDayInDaysSince70 = (calendar.getTimeInMillis() + timezoneOffset)
					/ MILLIS_PER_DAY;

			for (final FeedEntry page : this.pages) {
				final Date lastRevisionDate = page.getDate();
				final long date = (lastRevisionDate.getTime() + timezoneOffset)
						/ MILLIS_PER_DAY;
				if (todayInDays == date) {
					today.pages.add(page);
				} else if ((todayInDays - 1) == date) {
					yesterday.pages.add(page);
				} else if (firstDayOfThisWeekInDaysSince70 <= date) {
					thisWeek.pages.add(page);
				} else if (lastWeekFirstDayInDaysSince70 <= date) {
					lastWeek.pages.add(page);
				}
			}

			final ArrayList<ListItem<ViewAnimation>> items = new ArrayList<ListItem<ViewAnimation>>();
			final RecentPageGroup[] visualizationData = { today, yesterday, thisWeek,
					lastWeek };

			int position = 0;
			this.pageIds = new long[today.pages.size() + yesterday.pages.size()
					+ thisWeek.pages.size() + lastWeek.pages.size()];
			for (final RecentPageGroup group : visualizationData) {
				if (!group.pages.isEmpty()) {
					items.add(new DefaultListItem(new RecentGroupItem(this.context,
							group.title, group.pages.size())));

					for (final FeedEntry page : group.pages) {
						this.pageIds[position++] = page.getId();
						items.add(new DefaultListItem(new RecentPageItem(this.context, page)));
					}
				}
			}

			this.listAdapter.enqueueAll(items);
		}
	}

	public static int getItemViewTypeCount() {
		return 8;
	}

	/**
	 * The adapter and the click listener both come from the one AnimationManager built in the
	 * constructor.
	 */
	public final ListAdapter getListAdapter() {
		return this.listAdapter.getScheduler();
	}

	public final AdapterView.OnItemClickListener getItemClickListener() {
		return this.listAdapter.getController();
	}

	/**
	 * Retrieves the visibility of the label shown when no page is listed.
	 */
	public final int getNoItemsLabelVisibility() {
		// Based on pageIds rather than pages, so a load whose pages are all older than last week
		// still shows the label.
		return 0 == this.pageIds.length ? View.VISIBLE : View.GONE;
	}

	/**
	 * Retrieves the number of loaded pages as string.
	 * 
	 * @return the number of loaded pages as string.
	 */
	public final CharSequence getPagesCountText() {
		// Counts every loaded page, including those too old to be listed, so it can exceed the
		// number of page rows shown.
		return null == this.pages ? "0" : String.valueOf(this.pages.size());
	}

	/**
	 * A titled group of {@link FeedEntry} pages within one date range.
	 */
	private static final class RecentPageGroup {
		/**
		 * The group name to show in the UI.
		 */
		String title;

		/**
		 * The collection of pages which belong to this group.
		 */
		ArrayList<FeedEntry> pages = new ArrayList<FeedEntry>();

		/**
		 * Sets the group title.
		 */
		public RecentPageGroup(final String title) {
			this.title = title;
		}
	}
}
