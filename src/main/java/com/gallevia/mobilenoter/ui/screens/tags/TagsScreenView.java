/*
 * Holds the tags screen layout: the nothing-found label, progress bar, header icon, tag-count
 * text, search label, tag list and a touch input blocker. setModel subscribes to a
 * TagsScreenController and copies six values into the views. Those values are three visibilities,
 * the search label text, the list adapter and the item click listener. After that, each named
 * property event from the controller refreshes just the matching view. The tag-count text, tag
 * list and touch blocker are exposed through getters, so other code can work with them directly.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class TagsScreenView implements PropertyChangeListener
{
	private FrameLayout root;
	private TextView nothingFoundLabel;
	private ProgressBar progressBar;
	private ImageView headerIcon;
	private TextView tagsCountText;
	private TextView searchLabel;
	private ListView tagList;
	private TouchInputBlocker touchInputBlocker;
	
	public final FrameLayout getRoot()
	{
		return this.root;
	}
	
	private TextView getNothingFoundLabel()
	{
		return this.nothingFoundLabel;
	}
	
	private void updateNothingFoundVisibility()
	{
		// The controller supplies a View visibility constant such as VISIBLE or GONE, which is
		// applied as is.
		this.nothingFoundLabel.setVisibility(this.model.getNothingFoundVisibility());
	}
	
	private ProgressBar getProgressBar()
	{
		return this.progressBar;
	}
	
	private void updateProgressBarVisibility()
	{
		this.progressBar.setVisibility(this.model.getProgressBarVisibility());
	}
	
	private ImageView getHeaderIcon()
	{
		return this.headerIcon;
	}
	
	public final TextView getTagsCountText()
	{
		return this.tagsCountText;
	}
	
	private TextView getSearchLabel()
	{
		return this.searchLabel;
	}
	
	private void updateSearchLabelVisibility()
	{
		this.searchLabel.setVisibility(this.model.getSearchLabelVisibility());
	}
	
	private void updateSearchLabelText()
	{
		// The label text is rebuilt by the controller on each call rather than kept here.
		this.searchLabel.setText(this.model.buildSearchLabel());
	}
	
	public final ListView getTagList()
	{
		return this.tagList;
	}
	
	private void updateAdapter()
	{
		// The adapter is installed only by setModel or an "adapter" event, so the controller must
		// fire that event whenever it replaces its adapter.
		this.tagList.setAdapter(this.model.getAdapter());
	}
	
	private void updateItemClickListener()
	{
		this.tagList.setOnItemClickListener(this.model.getItemClickListener());
	}
	
	public final TouchInputBlocker getTouchInputBlocker()
	{
		return this.touchInputBlocker;
	}
	
	private void bindViews()
	{
		// The wrapper is stored as the root's tag, so code holding only the root view can get back
		// to this object.
		this.root.setTag(this);
		this.nothingFoundLabel = (TextView) this.root.findViewById(R.id.nothing_found_label);
		this.progressBar = (ProgressBar) this.root.findViewById(R.id.progress_bar);
		this.headerIcon = (ImageView) this.root.findViewById(R.id.screen_tags_header_icon);
		this.tagsCountText = (TextView) this.root.findViewById(R.id.screen_tags_tags_count);
		this.searchLabel = (TextView) this.root.findViewById(R.id.search_label);
		this.tagList = (ListView) this.root.findViewById(R.id.tag_list);
		// Looked up here but not driven by the controller.
		this.touchInputBlocker = (TouchInputBlocker) this.root.findViewById(R.id.tags_list_touch_input_blocker);
	}
	
	/**
	 * The byte argument is ignored; it only separates this public constructor from the private
	 * Context one.
	 */
	public TagsScreenView(Context context, byte unused)
	{
		this(context);
	}
	
	private TagsScreenView(View root)
	{
		this.root = (FrameLayout) root;
		bindViews();
	}
	
	private TagsScreenView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the caller attaches the returned root.
		this.root = (FrameLayout) inflater.inflate(R.layout.screen_tags, null, false);
		bindViews();
	}
	
	private void refreshAll()
	{
		updateNothingFoundVisibility();
		updateProgressBarVisibility();
		updateSearchLabelVisibility();
		updateSearchLabelText();
		updateAdapter();
		updateItemClickListener();
	}
	
	private TagsScreenController model;
	
	public final void setModel(TagsScreenController value)
	{
		// Unsubscribing first stops a replaced controller from still pushing changes into these
		// views.
		if (this.model != null)
		{
			this.model.removePropertyChangeListener(this);
		}
		this.model = value;
		// value must be non-null. All six bound values are copied right after subscribing, so the
		// screen reflects the new controller at once.
		this.model.addPropertyChangeListener(this);
		updateNothingFoundVisibility();
		updateProgressBarVisibility();
		updateSearchLabelVisibility();
		updateSearchLabelText();
		updateAdapter();
		updateItemClickListener();
	}
	
	private TagsScreenController getModel()
	{
		return this.model;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		String propertyName = event.getPropertyName();
		
		// Event names must match these strings exactly; any other name is ignored.
		if ("searchLabelText".equals(propertyName))
		{
			updateSearchLabelText();
		}
		else if ("searchLabelVisibility".equals(propertyName))
		{
			updateSearchLabelVisibility();
		}
		else if ("progressBarVisibility".equals(propertyName))
		{
			updateProgressBarVisibility();
		}
		else if ("nothingFoundLabelVisibility".equals(propertyName))
		{
			updateNothingFoundVisibility();
		}
		else if ("adapter".equals(propertyName))
		{
			updateAdapter();
		}
		else if ("itemClickListener".equals(propertyName))
		{
			updateItemClickListener();
		}
	}
}
