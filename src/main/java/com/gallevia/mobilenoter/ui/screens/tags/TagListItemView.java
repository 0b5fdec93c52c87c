/*
 * Wraps one inflated tag row: a content container, a clickable icon frame, the icon, the text and
 * a separator. setItem moves the property-change subscription from the previous TagRowModel to the
 * new one. It then pushes the click listener, icon, text, text appearance and ellipsize mode into
 * the views. After that, each property event refreshes only the view it concerns. A "context"
 * event reapplies the text appearance, because that style is resolved through the model's context.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class TagListItemView implements PropertyChangeListener
{
	private AnimatedListViewElement root;
	private LinearLayout contentContainer;
	private FrameLayout tagIconFrame;
	private ImageView tagIcon;
	private TextView tagText;
	private View separator;
	
	public final AnimatedListViewElement getRoot()
	{
		return this.root;
	}
	
	private LinearLayout getContentContainer()
	{
		return this.contentContainer;
	}
	
	private FrameLayout getTagIconFrame()
	{
		return this.tagIconFrame;
	}
	
	private void bindTagIconClick()
	{
		// The model is asked for a listener on every call, so a "tagIconClickListener" event
		// installs whatever listener the model currently provides.
		this.tagIconFrame.setOnClickListener(this.item.createClickListener());
	}
	
	private ImageView getTagIcon()
	{
		return this.tagIcon;
	}
	
	private void updateIcon()
	{
		this.tagIcon.setImageDrawable(this.item.getIcon());
	}
	
	private TextView getTagText()
	{
		return this.tagText;
	}
	
	private void updateText()
	{
		this.tagText.setText(this.item.getText());
	}
	
	private void updateTextStyle()
	{
		// The style resource is resolved against the model's context, not the view's own context.
		this.tagText.setTextAppearance(this.item.getContext(), this.item.getTextStyle());
	}
	
	private void updateEllipsize()
	{
		this.tagText.setEllipsize(this.item.getEllipsize());
	}
	
	private View getSeparator()
	{
		return this.separator;
	}
	
	private void bindViews()
	{
		// Storing the wrapper as the root's tag lets a recycled row be matched back to this
		// object.
		this.root.setTag(this);
		this.contentContainer = (LinearLayout) this.root.findViewById(R.id.tags_list_item_content_container);
		this.tagIconFrame = (FrameLayout) this.root.findViewById(R.id.tag_icon_frame);
		this.tagIcon = (ImageView) this.root.findViewById(R.id.tag_icon);
		this.tagText = (TextView) this.root.findViewById(R.id.tag_text);
		this.separator = this.root.findViewById(R.id.separator);
	}
	
	/**
	 * The byte argument is ignored and only distinguishes this public constructor from the private
	 * Context one.
	 */
	public TagListItemView(Context context, byte unused)
	{
		this(context);
	}
	
	private TagListItemView(View root)
	{
		this.root = (AnimatedListViewElement) root;
		bindViews();
	}
	
	private TagListItemView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and not attached; the list attaches it.
		this.root = (AnimatedListViewElement) inflater.inflate(R.layout.screen_tags_list_item, null, false);
		bindViews();
	}
	
	private void refreshAll()
	{
		bindTagIconClick();
		updateIcon();
		updateText();
		updateTextStyle();
		updateEllipsize();
	}
	
	private TagRowModel item;
	
	public final void setItem(TagRowModel value)
	{
		// Dropping the old subscription stops a reused row from being updated by the row model it
		// showed before.
		if (this.item != null)
		{
			this.item.removePropertyChangeListener(this);
		}
		this.item = value;
		// value must be non-null. All five properties are pushed right after subscribing, so the
		// row never shows values from the previous model.
		this.item.addPropertyChangeListener(this);
		bindTagIconClick();
		updateIcon();
		updateText();
		updateTextStyle();
		updateEllipsize();
	}
	
	private TagRowModel getItem()
	{
		return this.item;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		String propertyName = event.getPropertyName();
		
		// Property names not listed here are ignored.
		if ("textStyle".equals(propertyName))
		{
			updateTextStyle();
		}
		else if ("text".equals(propertyName))
		{
			updateText();
		}
		else if ("ellipsize".equals(propertyName))
		{
			updateEllipsize();
		}
		else if ("tagIconClickListener".equals(propertyName))
		{
			bindTagIconClick();
		}
		else if ("icon".equals(propertyName))
		{
			updateIcon();
		}
		else if ("context".equals(propertyName))
		{
			updateTextStyle();
		}
	}
}
