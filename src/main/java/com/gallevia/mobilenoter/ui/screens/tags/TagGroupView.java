/*
 * Wraps one inflated group row of the tags list and keeps references to its icon, expander
 * indicator, name text and separator. The wrapper is stored as the root view's tag, so a recycled
 * row can give it back. setGroup moves the property-change subscription from the previous
 * TagGroupItem to the new one and copies the group's name into the text view. After that, only
 * "name" events from the group update the row.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class TagGroupView implements PropertyChangeListener
{
	private AnimatedListViewElement root;
	private ImageView icon;
	private View expanderIndicator;
	private TextView nameText;
	private View separator;
	
	public final AnimatedListViewElement getRoot()
	{
		return this.root;
	}
	
	private ImageView getIcon()
	{
		return this.icon;
	}
	
	public final View getExpanderIndicator()
	{
		return this.expanderIndicator;
	}
	
	private TextView getNameText()
	{
		return this.nameText;
	}
	
	private void updateName()
	{
		this.nameText.setText(this.group.getName());
	}
	
	private View getSeparator()
	{
		return this.separator;
	}
	
	private void bindViews()
	{
		// Storing the wrapper as the root's tag is what lets TagListItemViewFactory.apply recover
		// it from a recycled row through getTag.
		this.root.setTag(this);
		this.icon = (ImageView) this.root.findViewById(R.id.tags_group_icon);
		this.expanderIndicator = this.root.findViewById(R.id.tags_group_expander_indicator);
		this.nameText = (TextView) this.root.findViewById(R.id.group_name);
		this.separator = this.root.findViewById(R.id.separator);
	}
	
	/**
	 * The byte argument is ignored; it only separates this public constructor from the private one
	 * that takes just a Context.
	 */
	public TagGroupView(Context context, byte unused)
	{
		this(context);
	}
	
	private TagGroupView(View root)
	{
		this.root = (AnimatedListViewElement) root;
		bindViews();
	}
	
	private TagGroupView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and not attached, so the caller is responsible for putting the
		// root into the list.
		this.root = (AnimatedListViewElement) inflater.inflate(R.layout.screen_tags_list_group, null, false);
		bindViews();
	}
	
	private void refresh()
	{
		updateName();
	}
	
	private TagGroupItem group;
	
	public final void setGroup(TagGroupItem value)
	{
		// Unsubscribing first keeps a reused row from reacting to name changes of the group it
		// showed before.
		if (this.group != null)
		{
			this.group.removePropertyChangeListener(this);
		}
		this.group = value;
		// value must be non-null, because it is dereferenced right away to subscribe.
		this.group.addPropertyChangeListener(this);
		updateName();
	}
	
	private TagGroupItem getGroup()
	{
		return this.group;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		String propertyName = event.getPropertyName();
		
		// Any other property name is ignored.
		if ("name".equals(propertyName))
		{
			updateName();
		}
	}
}
