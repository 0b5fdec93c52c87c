package com.gallevia.mobilenoter.ui.screens.tags;

import static unnamed.ArgumentChecks.checkNotNull;

import unnamed.AbstractTask;
import unnamed.TagGroupList;

/**
 * Wraps a non-null tag group to expose its name.
 */
final class TagGroupItem extends AbstractTask {
	private final TagGroupList.Group group;

	public TagGroupItem(final TagGroupList.Group group) {
		checkNotNull(group, "group is null");
		this.group = group;
	}

	public String getName() {
		return group.getName();
	}
}
