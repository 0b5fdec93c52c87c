/*
 * Builds the header row for one TagIndex.TagGroup, reusing a recycled TagGroupView when one is
 * offered. The superclass is constructed with the group's tag count. The expander arrow angle
 * follows isExpanded(), and the arrow is animated when showArrows is true.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import android.content.Context;
import android.view.View;

import com.gallevia.mobilenoter.ui.lib.widgets.RotationAnimatedImage;

import unnamed.DataStore;
import unnamed.Preconditions;
import unnamed.TagIndex;
import unnamed.ToggleSetting;

final class TagListItemViewFactory extends ToggleSetting
{
	private final TagIndex.TagGroup itemModel;
	private final Context context;
	
	@Override
	public final View apply(View currentView, boolean showArrows)
	{
		TagGroupView view;
		
		// A row is reused only if its tag holds a TagGroupView; any other view is discarded and a
		// new row is inflated.
		if ((currentView != null) && ((currentView.getTag() instanceof TagGroupView)))
		{
			view = (TagGroupView) currentView.getTag();
		}
		else
		{
			view = new TagGroupView(this.context, (byte) 0);
			view.getRoot().setTag(view);
		}
		// A new TagGroupItem is wrapped around the same model on each call; setGroup unsubscribes
		// the row from the item it had before.
		view.setGroup(new TagGroupItem(this.itemModel));
		
		RotationAnimatedImage expander = (RotationAnimatedImage) view.getExpanderIndicator();
		// With arrows shown, the arrow is first set to the opposite state's angle and then rotated
		// to the current one, so the toggle is animated; otherwise it simply jumps to the current
		// angle.
		if (showArrows)
		{
			expander.setAngle(DataStore.getArrowAngle(!isExpanded()));
			expander.startRotation(DataStore.getArrowAngle(isExpanded()));
		}
		else
		{
			expander.setAngle(DataStore.getArrowAngle(isExpanded()));
		}
		return view.getRoot();
	}
	
	public TagListItemViewFactory(TagIndex.TagGroup itemModel, Context context)
	{
		super(itemModel.getTagCount());
		
		Preconditions.checkNotNull(context, "'context' must be non-null reference");
		this.itemModel = itemModel;
		this.context = context;
	}
}
