/*
 * Adapts one date-range group header to a list row. apply reuses or inflates a RecentGroupView,
 * binds a fresh RecentGroupModel that carries the group title, and sets the expander arrow from
 * the inherited expanded state, rotating it when animated is true. The page count is only handed
 * to the superclass constructor.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import android.content.Context;
import android.view.View;

import com.gallevia.mobilenoter.ui.lib.widgets.RotationAnimatedImage;

import unnamed.DataStore;
import unnamed.Preconditions;
import unnamed.ToggleSetting;

/**
 * Groups the underlying {@linkplain unnamed.FeedEntry visited pages} by a date
 * range. Uses {@linkplain RecentGroupView} as GUI and
 * {@linkplain RecentGroupModel} as model.
 */
final class RecentGroupItem extends ToggleSetting {
	private final String name;
	private final Context context;

	/**
	 * Initializes the list item by providing the group name and an amount of
	 * pages in it and the {@linkplain Context context} which is used for
	 * creating the group view.
	 */
	public RecentGroupItem(final Context context, final String name,
			final int pagesCount) {
		// The page count goes to the superclass; this class keeps no copy of it.
		super(pagesCount);

		Preconditions.checkNotNull(context, "'context' must be non-null reference");
		Preconditions.checkNotNull(name, "'name' must be non-null reference");

		this.context = context;

		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * @see unnamed.ToggleSetting#apply(android.view.View, boolean)
	 */
	@Override
	public final View apply(final View convertView, final boolean animated) {
		final RecentGroupView view;
		// A recycled row is reused only when its tag holds a RecentGroupView. A null row, or one
		// tagged by a page row, gets a newly inflated view, so header rows and page rows never
		// share views.
		if (null == convertView || !(convertView.getTag() instanceof RecentGroupView)) {
			view = new RecentGroupView(this.context);
			view.getElement().setTag(view);
		} else {
			view = (RecentGroupView) convertView.getTag();
		}

		// Every bind creates a new model from the stored title, so no model state carries over
		// between rows.
		view.setModel(new RecentGroupModel(this.name));

		final RotationAnimatedImage expander = (RotationAnimatedImage) view
				.getExpander();
		// When animated, the arrow is first set to the angle of the opposite state and then
		// rotated to the current one, so the turn runs from the old state to the new. Without
		// animation it jumps straight to the current angle.
		if (animated) {
			expander.setAngle(DataStore.getArrowAngle(!this.isExpanded()));
			expander.startRotation(DataStore.getArrowAngle(this.isExpanded()));
		} else {
			expander.setAngle(DataStore.getArrowAngle(this.isExpanded()));
		}

		return view.getElement();
	}
}
