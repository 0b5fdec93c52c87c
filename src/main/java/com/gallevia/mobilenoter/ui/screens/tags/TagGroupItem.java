/*
 * Wraps one tag group, rejecting null when it is built, and exposes only that group's name.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import static unnamed.Preconditions.checkNotNull;

import unnamed.AbstractTask;
import unnamed.TagIndex;

final class TagGroupItem extends AbstractTask {
	private final TagIndex.TagGroup group;

	public TagGroupItem(final TagIndex.TagGroup group) {
		checkNotNull(group, "group is null");
		this.group = group;
	}

	public String getName() {
		return group.getName();
	}
}
