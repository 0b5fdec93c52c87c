/*
 * Supplies the two texts a recent-page row shows: the page name, and its last revision date
 * rendered with the date format given at construction. Both are read from the wrapped page on
 * every call, so nothing is cached.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import java.text.DateFormat;
import java.util.Date;

import unnamed.AbstractTask;
import unnamed.FeedEntry;
import unnamed.Preconditions;

/**
 * A single page of the list of {@linkplain FeedEntry recently visited pages}.
 */
final class RecentPageModel extends AbstractTask {
	/**
	 * The page to which this model is bound.
	 */
	private final FeedEntry page;
	private final DateFormat dateFormat;

	/**
	 * Initializes this page by setting as parameters the backing page and the
	 * {@linkplain DateFormat date format} for formatting the page's
	 * {@linkplain FeedEntry#getDate() last revision date} in
	 * {@linkplain #getDateText() textual representation}
	 */
	public RecentPageModel(final FeedEntry page, final DateFormat dateFormat) {
		// Both arguments are checked up front, so the getters never meet a null page or a null
		// format.
		Preconditions.checkNotNull(page, "page is null");

		Preconditions.checkNotNull(dateFormat, "dateFormat is null");

		this.page = page;

		this.dateFormat = dateFormat;
	}

	/**
	 * Retrieves the title of the {@linkplain FeedEntry page}.
	 */
	public final CharSequence getTitle() {
		return this.page.getName();
	}

	/**
	 * Formats the {@linkplain FeedEntry#getDate() last revision date} with the
	 * date format given at construction.
	 */
	public final CharSequence getDateText() {
		final Date date = this.page.getDate();

		// The page's date is passed on unchecked, so this getter relies on the page always
		// carrying a date. The text's shape depends only on the format supplied by the caller.
		return this.dateFormat.format(date);
	}
}
