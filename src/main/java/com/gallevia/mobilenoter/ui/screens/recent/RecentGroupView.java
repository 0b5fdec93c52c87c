/*
 * Binds a group header row, inflated from screen_recent_pages_group, to a RecentGroupModel. The
 * constructor inflates the layout, and bindViews looks up the child views once and tags the row
 * with this object; RecentGroupItem later uses that tag to find the wrapper on a recycled row.
 * setModel moves the listener registration from the old model to the new one and copies the name
 * into the text view. After that, a "name" property change re-reads it.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Groups the {@linkplain RecentPageView recent pages} on a range. For example,
 * the pages which were re-visited today can be grouped using the label "Today",
 * etc...
 * <p>
 * It takes its visual controls from an
 * {@linkplain AnimatedListViewElement list view element} corresponding to a
 * group header of the list of recent pages.
 */
public final class RecentGroupView implements PropertyChangeListener {
	private AnimatedListViewElement element;
	private ImageView icon;
	private TextView nameView;
	private View expander;
	private View separator;
	private RecentGroupModel model;

	/**
	 * Constructs a GUI element for displaying a pages group and initializes it.
	 */
	public RecentGroupView(final Context context) {
		// Inflated with no parent, so the caller decides where the row is attached.
		this.element = (AnimatedListViewElement) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.screen_recent_pages_group, null, false);

		this.bindViews();
	}

	/**
	 * Wraps an already inflated list view element.
	 */
	private RecentGroupView(final View view) {
		this.element = (AnimatedListViewElement) view;

		this.bindViews();
	}

	/**
	 * Retrieves the {@linkplain AnimatedListViewElement GUI element} which is
	 * visualizing the group.
	 */
	public final AnimatedListViewElement getElement() {
		return this.element;
	}

	/**
	 * Retrieves the {@link ImageView} which displays the category icon.
	 */
	private ImageView getIcon() {
		return this.icon;
	}

	/**
	 * Retrieves the {@linkplain TextView view} which displays the group name.
	 */
	private TextView getNameView() {
		return this.nameView;
	}

	/**
	 * Updates the {@linkplain #getNameView() name view} by setting value from
	 * {@linkplain #model the model}.
	 */
	private void updateName() {
		this.nameView.setText(this.model.getName());
	}

	/**
	 * Retrieves the {@link android.view.View expander view}.
	 */
	public final View getExpander() {
		return this.expander;
	}

	/**
	 * Retrieves the {@link View separator} of the entire GUI element.
	 */
	private View getSeparator() {
		return this.separator;
	}

	private void bindViews() {
		// Tagging the row with this wrapper lets list recycling recover the wrapper from a
		// convertView instead of repeating the findViewById lookups.
		this.element.setTag(this);

		this.icon = (ImageView) this.element.findViewById(R.id.tags_group_icon);
		this.nameView = (TextView) this.element.findViewById(R.id.group_name);
		this.expander = this.element
				.findViewById(R.id.recent_pages_group_expander_indicator);
		this.separator = this.element.findViewById(R.id.separator);
	}

	/**
	 * Refreshes properly the GUI elements of this view's renderer.
	 */
	private void refresh() {
		this.updateName();
	}

	/**
	 * Sets the model which provides the display content for this visual element.
	 */
	public final void setModel(final RecentGroupModel theValue) {
		// Unregisters from the previous model first, so a recycled view stops reacting to events
		// of the row it showed before.
		if (null != this.model) {
			this.model.removePropertyChangeListener(this);
		}

		this.model = theValue;

		// theValue must be non-null, because the listener is registered on it directly.
		this.model.addPropertyChangeListener(this);

		// Shows the new model's name at once rather than waiting for a change event.
		this.updateName();
	}

	/**
	 * @return the model bound to this view.
	 */
	private RecentGroupModel getModel() {
		return this.model;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
	 * )
	 */
	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		final String propertyName = evt.getPropertyName();
		// Only the name property is mirrored; events with any other property name are ignored.
		if ("name".equals(propertyName)) {
			this.updateName();
		}
	}
}
