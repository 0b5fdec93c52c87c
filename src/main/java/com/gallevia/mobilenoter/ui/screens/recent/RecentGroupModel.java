/*
 * Holds the title of one date-range group for RecentGroupView to display; the title is set once at
 * construction and nothing here fires a change for it.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import unnamed.AbstractTask;

/**
 * Provides the model of a group of {@linkplain RecentPageModel recent pages}.
 */
final class RecentGroupModel extends AbstractTask {
	private String name;

	/**
	 * Initializes the group by setting the group name.
	 */
	public RecentGroupModel(final String name) {
		this.name = name;
	}

	/**
	 * Retrieves the model name.
	 */
	public final CharSequence getName() {
		return this.name;
	}
}
