/*
 * Applies pinch steps from ScaleGestureDetector to an MNPageView's scale and scroll, unless the
 * page fits both width and height. Each step is rounded, clamped and kept from shrinking below the
 * view's minimum scale. The scroll is adjusted so the point under the pinch focus stays in place,
 * then the view is laid out and redrawn.
 */
package com.gallevia.mobilenoter.widget;

import android.util.Log;

final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
{
	ScaleListener(MNPageView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onScaleBegin()
	{
		Log.i("MNPageView", "Scale begin");
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector)
	{
		if (!view.fitWidth || !view.fitHeight)
		{
			float scaleFactor = detector.getScaleFactor();
			// The scale is rounded to two decimals. Example: scale 1.0 times factor 1.037 gives
			// 103.7, which rounds to 104 and then 1.04.
			float newScale = (float)(Math.round(scaleFactor * view.scale * 100.0f) / 100.0);
			if (Math.abs(newScale - view.scale) >= MNPageView.MIN_SCALE_CHANGE)
			{
				// Limit each step to between 0.8x and 1.25x of the current scale
				if (newScale > view.scale)
				{
					// Example: at scale 2.0 a raw target of 3.0 is capped at 2.5.
					newScale = Math.min(newScale, view.scale * 1.25f);
				}
				else
				{
					newScale = Math.max(newScale, view.scale * 0.8f);
				}

				// Growing is always allowed, even below the minimum scale; shrinking is allowed
				// only while the result stays at or above it.
				if ((newScale >= view.getMinScale()) || (newScale >= view.scale))
				{
					float scaledFocusX = detector.getFocusX();
					float scaledFocusY = detector.getFocusY();
					// Keeps the content point under the focus fixed. Example: scroll 100, focus
					// 50, scale 1 to 2 gives (150 / 1) * 2 - 50 = 250.
					float x = (view.getScrollX() + scaledFocusX) / view.scale * newScale - scaledFocusX;
					float y = (view.getScrollY() + scaledFocusY) / view.scale * newScale - scaledFocusY;
					view.scrollTo((int)x, (int)y);
					view.scale = newScale;
					Log.i("MNPageView", "Scale: " + newScale);
					view.requestLayout();
					view.invalidate();
					// Returning true makes the detector take this event as its new baseline.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onScaleEnd()
	{
		Log.i("MNPageView", "Scale end");
	}

	private MNPageView view;
}
