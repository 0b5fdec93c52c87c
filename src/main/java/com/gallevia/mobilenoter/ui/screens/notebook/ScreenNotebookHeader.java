package com.gallevia.mobilenoter.ui.screens.notebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Notebook title element header.
 * 
 */
public final class ScreenNotebookHeader extends LinearLayout {

	private NotebookHeaderView headerViews;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The UI context for the header.
	 * @param attrs
	 *            The attribute set for layout.
	 */
	public ScreenNotebookHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The header views are created in code; the final true is passed to the NotebookHeaderView
		// constructor as given.
		headerViews = new NotebookHeaderView(context, this, true);
	}

	private TextView getNameView() {
		return headerViews.getNameView();
	}

	/**
	 * Sets header name.
	 * 
	 * @param name
	 *            The name for notebook/section.
	 */
	public void setName(String name) {
		headerViews.getNameView().setText(name);
	}

	/**
	 * Sets sections count as formatted string.
	 * 
	 * @param count
	 *            The value to set.
	 */
	public void setSectionsCount(String count) {
		headerViews.getSectionsCountView().setText(count);
	}

	/**
	 * Sets pages count as formatted string.
	 * 
	 * @param count
	 *            The value to set.
	 */
	public void setPagesCount(String count) {
		headerViews.getPagesCountView().setText(count);
	}

	private ImageView getIconView() {
		return headerViews.getIconView();
	}

	/**
	 * @return the headerViews
	 */
	public NotebookHeaderView getHeaderViews() {
		return headerViews;
	}

}
