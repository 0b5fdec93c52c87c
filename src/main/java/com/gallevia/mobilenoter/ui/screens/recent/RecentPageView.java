/*
 * Binds a single recent-page row, inflated from screen_recent_pages_list_item, to a
 * RecentPageModel. bindViews looks up the name, date and separator views once and tags the row
 * with this wrapper, which RecentPageItem reads back when a row is recycled. setModel moves
 * listener registration to the new model and fills both texts at once. Later "date" or "pageName"
 * property events refresh just the matching text.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;
import com.gallevia.mobilenoter.ui.lib.widgets.PageName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Visualizes a single {@linkplain RecentPageModel recent page}.
 * <p>
 * It takes its visual controls from an
 * {@linkplain AnimatedListViewElement list view element} corresponding to a
 * single page of the list of recent pages.
 */
public final class RecentPageView implements PropertyChangeListener {
	private AnimatedListViewElement element;
	private PageName pageName;
	private TextView dateView;
	private View separator;
	private RecentPageModel model;

	/**
	 * Constructs a GUI element for displaying recent page on a list and
	 * initializes it.
	 */
	public RecentPageView(final Context context) {
		// Inflated with no parent, so the list decides where the row is attached.
		this.element = (AnimatedListViewElement) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.screen_recent_pages_list_item, null, false);

		this.bindViews();
	}

	/**
	 * Wraps an already inflated list view element.
	 */
	private RecentPageView(final View view) {
		this.element = (AnimatedListViewElement) view;

		this.bindViews();
	}

	/**
	 * Retrieves the {@linkplain AnimatedListViewElement GUI element} which is
	 * visualizing this recent page.
	 */
	public final AnimatedListViewElement getElement() {
		return this.element;
	}

	/**
	 * Retrieves the {@linkplain PageName view} which displays the
	 * {@linkplain unnamed.FeedEntry page} name.
	 */
	private PageName getPageName() {
		return this.pageName;
	}

	/**
	 * Updates the {@linkplain #getPageName() page name view} by setting value
	 * from {@linkplain #model the page model}.
	 */
	private void updatePageName() {
		this.pageName.setText(this.model.getTitle());
	}

	/**
	 * Retrieves the {@link TextView} which displays date when the
	 * {@linkplain unnamed.FeedEntry page} was last modified
	 */
	private TextView getDateView() {
		return this.dateView;
	}

	/**
	 * Updates the {@linkplain #getDateView() date view} value by setting value
	 * from {@linkplain #model the page model}.
	 */
	private void updateDate() {
		this.dateView.setText(this.model.getDateText());
	}

	/**
	 * Retrieves the {@link View separator} of the entire GUI element.
	 */
	private View getSeparator() {
		return this.separator;
	}

	private void bindViews() {
		// The tag lets a recycled convertView lead straight back to this wrapper and its cached
		// child views.
		this.element.setTag(this);

		this.pageName = (PageName) this.element
				.findViewById(R.id.page_name);
		this.dateView = (TextView) this.element.findViewById(R.id.date);
		this.separator = this.element.findViewById(R.id.separator);
	}

	/**
	 * Refreshes properly the GUI elements of this view's renderer.
	 */
	private void refresh() {
		this.updatePageName();
		this.updateDate();
	}

	/**
	 * Sets the model which provides the display content for this visual element.
	 */
	public final void setModel(final RecentPageModel model) {
		// Drops the listener from the previously shown page, so a reused row no longer follows
		// that page's changes.
		if (null != this.model) {
			this.model.removePropertyChangeListener(this);
		}

		this.model = model;

		// The model must be non-null, because the listener is registered on it without a check.
		this.model.addPropertyChangeListener(this);

		// Both texts are filled immediately, so a recycled row never shows the previous page's
		// name or date.
		this.updatePageName();
		this.updateDate();
	}

	/**
	 * Returns the {@linkplain RecentPageModel recent page model} bound to this
	 * {@linkplain #getElement() view}.
	 */
	private RecentPageModel getModel() {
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

		// Only the exact names "date" and "pageName" trigger an update; any other property name is
		// ignored.
		if ("date".equals(propertyName)) {
			this.updateDate();
		} else if ("pageName".equals(propertyName)) {
			this.updatePageName();
		}
	}
}
