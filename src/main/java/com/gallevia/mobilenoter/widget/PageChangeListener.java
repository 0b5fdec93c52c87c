/*
 * Callbacks for the start, progress and end of a page change.
 */
package com.gallevia.mobilenoter.widget;

public abstract interface PageChangeListener
{
	public abstract void onPageStart();
	public abstract void onPageChange();
	public abstract void onPageEnd();
}
