/*
 * Turns a grouped tag index into the flat row list the tags screen shows: a header row for each
 * group, followed by that group's tag rows. Every tag row gets the same context, icon factory,
 * out-of-memory checker and toggle action that were passed to the constructor.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import android.content.Context;

import java.util.ArrayList;

import unnamed.DefaultListItem;
import unnamed.ListItem;
import unnamed.OutOfMemoryChecker;
import unnamed.PageSummary;
import unnamed.TagIndex;
import unnamed.ValueAction;
import unnamed.ViewAnimation;

final class TagListBuilder {
	private final Context context;
	private final TagIconFactory iconFactory;
	private final OutOfMemoryChecker outOfMemoryChecker;
	private final ValueAction<PageSummary> toggleAction;

	public TagListBuilder(final Context context, final TagIconFactory iconFactory,
			final OutOfMemoryChecker outOfMemoryChecker, final ValueAction<PageSummary> toggleAction) {
        this.context = context;
        this.iconFactory = iconFactory;
        this.outOfMemoryChecker = outOfMemoryChecker;
        this.toggleAction = toggleAction;
    }

	/**
	 * Keeps group order and tag order. For example, group A with 2 tags and group B with 1 tag
	 * give A, tag, tag, B, tag. A null index gives an empty list, not null.
	 */
	public ArrayList<ListItem<ViewAnimation>> buildItems(final TagIndex grouping) {
		ArrayList<ListItem<ViewAnimation>> items = new ArrayList<ListItem<ViewAnimation>>();
		if (null != grouping) {
			TagListItemViewFactory viewFactory;
			ListItem<ViewAnimation> i;
			PageSummary t;
            TagListItem groupItem;
			final int groupCount = grouping.getGroupCount();
			for (int group = 0; group < groupCount; group++) {
                TagIndex.TagGroup g = grouping.getGroup(group);
                viewFactory = new TagListItemViewFactory(g, context);
				i = new DefaultListItem<ViewAnimation>(viewFactory);
				items.add(i);
				final int tagsCount = g.getTagCount();
				for (int tag = 0; tag < tagsCount; tag++) {
					t = g.getTag(tag);
                    groupItem = new TagListItem(t, context, iconFactory, outOfMemoryChecker, toggleAction);
					i = new DefaultListItem<ViewAnimation>(groupItem);
					items.add(i);
				}
			}
		}
		return items;
	}
}
