/*
 * Turns gestures from Android's GestureDetector into page-view actions. Single taps and long
 * presses are converted to content coordinates and passed to the view's tap listener. A double tap
 * switches the zoom between the minimum scale and 1.0 unless the page fits in both directions.
 */
package com.gallevia.mobilenoter.widget;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class PageGestureListener extends GestureDetector.SimpleOnGestureListener
{
	PageGestureListener(MNPageView view)
	{
		super();
		this.view = view;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event)
	{
		if (view.tapListener == null)
		{
			return false;
		}
		else
		{
			MotionEvent contentEvent = MNPageView.toContentEvent(view, event);
			// With no tap listener the tap goes unconsumed; otherwise the listener's result
			// decides.
			return view.tapListener.onTap(contentEvent);
		}
	}

	@Override
	public final void onLongPress(MotionEvent event)
	{
		if (view.tapListener != null)
		{
			MotionEvent contentEvent = MNPageView.toContentEvent(view, event);
			view.tapListener.onLongTap(contentEvent);
		}
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event)
	{
		if (!view.scroller.isFinished())
		{
			// Stops any running fling so it cannot move the view while the zoom is applied.
			view.scroller.abortAnimation();
		}
		if (!view.fitWidth || !view.fitHeight)
		{
			// Toggle between the minimum scale and 1:1
			float minScale = view.getMinScale();
			// Example with minScale 0.5: scale 1.0 goes to 0.5; scale 0.5 rounds to 1, which is
			// not above round(0.5) = 1, so it goes to 1.0; scale 2.6 rounds to 3 and goes to 0.5.
			float scale = view.scale == 1.0f || Math.round(view.scale) > Math.round(minScale) ? minScale : 1.0f;
			MNPageView.zoomAt(view, scale, event.getX(), event.getY());
			Log.i("MNPageView", "Scale: " + view.scale);
			return true;
		}
		// When the page fits both width and height the double tap is left unconsumed.
		return false;
	}

	private MNPageView view;
}
