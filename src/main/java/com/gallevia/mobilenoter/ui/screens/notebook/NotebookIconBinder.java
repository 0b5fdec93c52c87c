package com.gallevia.mobilenoter.ui.screens.notebook;

import android.graphics.drawable.Drawable;

import unnamed.AbstractTask;
import unnamed.Preconditions;

/**
 * Icon binder for notebook. Allow to receive drawable to set.
 * 
 */
final class NotebookIconBinder extends AbstractTask {

	/**
	 * The Icon provider.
	 */
	private final NotebookIconSource iconProvider;

	/**
	 * Constructor.
	 * 
	 * @param iconProvider
	 *            The Icon provider.
	 */
	public NotebookIconBinder(final NotebookIconSource iconProvider) {
		Preconditions.checkNotNull(iconProvider,
				"'iconProvider' must be non-null reference");
		this.iconProvider = iconProvider;
	}

	/**
	 * Returns the drawable to set.
	 * 
	 * @return The drawable for set a icon.
	 */
	public Drawable getIcon() {
		return iconProvider.getIcon();
	}

	/**
	 * Notify the model change to update.
	 */
	public void notifyIconChanged() {
		// Both values are null so the change event always fires, making listeners fetch the icon
		// again.
		changeSupport.firePropertyChange("notebookIcon", null, null);
	}

}
