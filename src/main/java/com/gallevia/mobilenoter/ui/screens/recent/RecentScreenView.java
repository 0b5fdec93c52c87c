/*
 * Builds the recent-pages screen from screen_recent_pages and keeps it in step with a
 * RecentPagesModel. bindViews looks up the header icon, page count, empty label, list and touch
 * blocker once. setModel moves listener registration to the new model, then shows the count, hides
 * the empty label and installs the model's adapter and click listener. Later property events from
 * the model update only the part they name: the empty label's visibility, the count, the adapter
 * or the click listener.
 */
package com.gallevia.mobilenoter.ui.screens.recent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Visualizes the content of a {@linkplain RecentPagesModel recent pages list}.
 * <p>
 * It also acts as {@linkplain PropertyChangeListener listener} to
 * {@linkplain #getModel() its recent pages provider} in order to keep the user
 * interface in sync with the known recently visited pages.
 */
public final class RecentScreenView implements PropertyChangeListener {
	private LinearLayout root;
	private ImageView headerIcon;
	private TextView pageCountView;
	private TextView noItemsLabel;
	private ListView listView;
	private RecentPagesModel model;
	private TouchInputBlocker touchInputBlocker;

	/**
	 * Constructs a GUI element for displaying recent pages in a list and
	 * initializes it.
	 */
	public RecentScreenView(final Context context) {
		// Inflated with no parent; the activity sets the root as its content view.
		this.root = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.screen_recent_pages, null, false);

		this.bindViews();
	}

	/**
	 * Wraps an already inflated screen layout.
	 */
	private RecentScreenView(final View view) {
		this.root = (LinearLayout) view;

		this.bindViews();
	}

	/**
	 * Retrieves the {@linkplain LinearLayout GUI root} of the recent pages
	 * screen layout.
	 */
	public final LinearLayout getRoot() {
		return this.root;
	}

	/**
	 * Retrieves the {@link ImageView} which displays the category icon.
	 */
	private ImageView getHeaderIcon() {
		return this.headerIcon;
	}

	/**
	 * Retrieves the {@linkplain TextView view} which displays the number of
	 * {@linkplain unnamed.FeedEntry recently visited pages}.
	 */
	private TextView getPageCountView() {
		return this.pageCountView;
	}

	/**
	 * Updates the number of displayed visited pages from
	 * {@linkplain #model the model}.
	 */
	private void updatePageCount() {
		this.pageCountView.setText(this.model.getPagesCountText());
	}

	/**
	 * Retrieves the {@linkplain TextView view} which is displayed instead of the
	 * {@linkplain #getListView() list} whenever there are no known recent
	 * pages.
	 */
	private TextView getNoItemsLabel() {
		return this.noItemsLabel;
	}

	/**
	 * Hides the label which shows the user that the list is empty and no
	 * {@linkplain unnamed.FeedEntry pages}, which have been visited recently by
	 * the user, can be listed.
	 */
	private void hideNoItemsLabel() {
		this.noItemsLabel.setVisibility(View.GONE);
	}

	/**
	 * Retrieves the {@linkplain ListView list view}.
	 */
	public final ListView getListView() {
		return this.listView;
	}

	/**
	 * Updates the {@linkplain #getListView() list view} adapter by setting value
	 * from {@linkplain #model the model}.
	 */
	private void updateAdapter() {
		this.listView.setAdapter(this.model.getListAdapter());
	}

	/**
	 * Updates the {@linkplain #getListView() list view} item click listener by
	 * setting value from {@linkplain #model the model}.
	 */
	private void updateItemClickListener() {
		this.listView.setOnItemClickListener(this.model.getItemClickListener());
	}

	/**
	 * Retrieves the view which blocks touch input on the list.
	 */
	public final TouchInputBlocker getTouchInputBlocker() {
		return this.touchInputBlocker;
	}

	private void bindViews() {
		// Tags the root with this wrapper, the same way the row views tag theirs.
		this.root.setTag(this);

		this.headerIcon = (ImageView) this.root
				.findViewById(R.id.screen_recent_header_icon);
		this.pageCountView = (TextView) this.root
				.findViewById(R.id.screen_recent_pages_count);
		this.noItemsLabel = (TextView) this.root
				.findViewById(R.id.no_items_label);
		this.listView = (ListView) this.root
				.findViewById(R.id.recent_list);
		// Exposed so the activity can pass it to the model's AnimationView together with the list.
		this.touchInputBlocker = (TouchInputBlocker) this.root
				.findViewById(R.id.recent_pages_list_touch_input_blocker);
	}

	/**
	 * Refreshes properly the GUI elements of this view's renderer.
	 */
	private void refresh() {
		this.updatePageCount();
		// The empty label starts hidden on binding. It only becomes visible when the model fires
		// noItemsLabelVisibility, which reload does after every load.
		this.hideNoItemsLabel();
		this.updateAdapter();
		this.updateItemClickListener();
	}

	/**
	 * Sets the model which provides the display content for this visual element.
	 */
	public final void setModel(final RecentPagesModel model) {
		// Unregisters from any earlier model, so only the current one can drive this screen.
		if (null != this.model) {
			this.model.removePropertyChangeListener(this);
		}

		this.model = model;

		// The model must be non-null, because the listener is registered on it without a check.
		this.model.addPropertyChangeListener(this);

		this.updatePageCount();
		this.hideNoItemsLabel();
		// The adapter and click listener are installed here once; "adapter" or "itemClickListener"
		// events install them again.
		this.updateAdapter();
		this.updateItemClickListener();
	}

	/**
	 * @return the model bound to this view.
	 */
	private RecentPagesModel getModel() {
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
		if ("noItemsLabelVisibility".equals(propertyName)) {
			// Each branch reads the current value from the model instead of using the value
			// carried by the event.
			this.noItemsLabel.setVisibility(this.model.getNoItemsLabelVisibility());
		} else if ("recentPagesCount".equals(propertyName)) {
			this.updatePageCount();
		} else if ("adapter".equals(propertyName)) {
			this.updateAdapter();
		} else if ("itemClickListener".equals(propertyName)) {
			this.updateItemClickListener();
		}
	}
}
