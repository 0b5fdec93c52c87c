/*
 * Adapts one visited page to a list row. apply reuses a row tagged with a RecentPageView or
 * inflates a new one, then binds a fresh RecentPageModel that pairs the page with the device date
 * format taken from the context. The item reports itself as never expanded, and apply does not use
 * the animated flag.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import unnamed.FeedEntry;
import unnamed.Preconditions;
import unnamed.ViewAnimation;

/**
 * Represents a single {@linkplain FeedEntry page to show in the list of recent
 * pages}.
 */
final class RecentPageItem extends ViewAnimation {
	private final FeedEntry page;
	private final Context context;

	/**
	 * Initializes the list item by providing the page to adapt to the GUI list
	 * item and the {@linkplain Context context} which is used for creating the
	 * page view and resolving the date format.
	 */
	public RecentPageItem(final Context context, final FeedEntry page) {
		super(1, false);

		Preconditions.checkNotNull(context, "'context' must be non-null reference");
		Preconditions.checkNotNull(page, "'dataContext' must be non-null reference");

		this.page = page;

		this.context = context;
	}

	/**
	 * Returns the {@linkplain FeedEntry page} this item binds to.
	 */
	public final FeedEntry getPage() {
		return this.page;
	}

	/*
	 * (non-Javadoc)
	 * @see unnamed.ViewAnimation#isExpanded()
	 */
	@Override
	public final boolean isExpanded() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see unnamed.ViewAnimation#apply(android.view.View, boolean)
	 */
	@Override
	public final View apply(final View convertView, final boolean animated) {
		final RecentPageView view;
		// Only a row whose tag is a RecentPageView is reused; group header rows fall through to a
		// newly inflated view.
		if (null == convertView || !(convertView.getTag() instanceof RecentPageView)) {
			view = new RecentPageView(this.context);
			view.getElement().setTag(view);
		} else {
			view = (RecentPageView) convertView.getTag();
		}

		// The date format is looked up from the context on every bind, so it follows the user's
		// current date setting; each bind also builds a new model around the same page.
		view.setModel(new RecentPageModel(this.page, DateFormat
				.getDateFormat(this.context)));

		return view.getElement();
	}
}
