/*
 * Detects two-finger pinches from raw touch events and reports them to an OnScaleGestureListener.
 * While no gesture is running, a second finger going down starts one, unless a finger lies within
 * the edge slop of the screen. In that case the start is held back (edgeFiltered) until both
 * fingers move clear. During a gesture each move recomputes span and focus from a stored copy of
 * the last accepted event and the current event. The listener is then asked to apply the step. A
 * pointer going up or a cancel ends the gesture and recycles both stored event copies.
 */
package com.gallevia.mobilenoter.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class ScaleGestureDetector
{
	/**
	 * The boolean from onScale decides whether the detector moves its baseline event forward.
	 * Returning false makes the next factor compare against the same older event, so small moves
	 * can add up.
	 */
	public static interface OnScaleGestureListener
	{
		public abstract boolean onScaleBegin();
		public abstract boolean onScale(ScaleGestureDetector detector);
		public abstract void onScaleEnd();
	}

	/**
	 * Starts every gesture but never consumes a step, so the baseline event stays at the gesture's
	 * start.
	 */
	public static final class SimpleOnScaleListener implements OnScaleGestureListener
	{
		@Override
		public final boolean onScaleBegin()
		{
			return true;
		}

		@Override
		public final boolean onScale(ScaleGestureDetector detector)
		{
			return false;
		}

		@Override
		public final void onScaleEnd()
		{
		}
	}

	public ScaleGestureDetector(Context context, OnScaleGestureListener listener)
	{
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.context = context;
		this.listener = listener;
		// Edge slop is read once in pixels. The screen edges it is measured against are read again
		// at each gesture start, so a change in display size between gestures is seen.
		edgeSlop = configuration.getScaledEdgeSlop();
	}

	/**
	 * Always returns true, claiming every event whether or not a gesture is running.
	 */
	public final boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if (!inProgress)
		{
			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					// Example: width 480 and slop 12 give a right edge of 468; a raw X above it
					// counts as near the edge.
					rightEdge = metrics.widthPixels - edgeSlop;
					bottomEdge = metrics.heightPixels - edgeSlop;
					reset();
					// The baseline is a copy of this same event, so the first spans compare the
					// event with itself. updateStateFromEvent needs a non-null previousEvent.
					previousEvent = MotionEvent.obtain(event);
					timeDelta = 0L;
					updateStateFromEvent(event);
					// A pointer within the edge slop of the screen delays the start of the gesture
					if ((event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > rightEdge) || (event.getRawY() > bottomEdge) ||
						(computeSpanX(event) < edgeSlop) || (computeSpanY(event) < edgeSlop) || (computeSpanX(event) > rightEdge) || (computeSpanY(event) > bottomEdge))
					{
						if (((event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > rightEdge) || (event.getRawY() > bottomEdge)) &&
							((computeSpanX(event) < edgeSlop) || (computeSpanY(event) < edgeSlop) || (computeSpanX(event) > rightEdge) || (computeSpanY(event) > bottomEdge)))
						{
							// Both fingers are near an edge, so there is no usable focus, marked
							// by -1.
							focusX = -1.0F;
							focusY = -1.0F;
							edgeFiltered = true;
						}
						else if ((event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > rightEdge) || (event.getRawY() > bottomEdge))
						{
							// Only the first finger is near an edge, so the focus follows the
							// second.
							focusX = event.getX(1);
							focusY = event.getY(1);
							edgeFiltered = true;
						}
						else if ((computeSpanX(event) < edgeSlop) || (computeSpanY(event) < edgeSlop) || (computeSpanX(event) > rightEdge) || (computeSpanY(event) > bottomEdge))
						{
							// Only the second finger is near an edge, so the focus follows the
							// first.
							focusX = event.getX(0);
							focusY = event.getY(0);
							edgeFiltered = true;
						}
					}
					else
					{
						// The listener may refuse by returning false, and then no gesture starts.
						inProgress = listener.onScaleBegin();
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				{
					if (edgeFiltered)
					{
						int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						// The focus moves to the finger that stays down: lifting index 0 leaves
						// index 1, and lifting any other leaves index 0.
						int index = (pointerIndex != 0) ? 0 : 1;
						focusX = event.getX(index);
						focusY = event.getY(index);
						// Reset clears edgeFiltered, so another pointer-down is needed before a
						// gesture can start.
						reset();
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					if (edgeFiltered)
					{
						if ((event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > rightEdge) || (event.getRawY() > bottomEdge) ||
							(computeSpanX(event) < edgeSlop) || (computeSpanY(event) < edgeSlop) || (computeSpanX(event) > rightEdge) || (computeSpanY(event) > bottomEdge))
						{
							if (((event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > rightEdge) || (event.getRawY() > bottomEdge)) &&
								((computeSpanX(event) < edgeSlop) || (computeSpanY(event) < edgeSlop) || (computeSpanX(event) > rightEdge) || (computeSpanY(event) > bottomEdge)))
							{
								focusX = -1.0F;
								focusY =-1.0F;
							}
							else if ((event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > rightEdge) || (event.getRawY() > bottomEdge))
							{
								focusX = event.getX(1);
								focusY = event.getY(1);
							}
							else if ((computeSpanX(event) < edgeSlop) || (computeSpanY(event) < edgeSlop) || (computeSpanX(event) > rightEdge) || (computeSpanY(event) > bottomEdge))
							{
								focusX = event.getX(0);
								focusY = event.getY(0);
							}
						}
						else
						{
							// The gesture starts only once neither finger is near an edge. The
							// baseline is still the pointer-down copy, so the first factor covers
							// all movement since then.
							edgeFiltered = false;
							inProgress = listener.onScaleBegin();
						}
					}
					break;
				}
			}
		}
		else
		{
			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_MOVE:
				{
					updateStateFromEvent(event);
					// The pressure check skips a step when the combined pressure falls below 0.67
					// of the baseline's, e.g. 0.6 against 1.0. The && keeps the listener from
					// being called for that move.
					if ((currentPressure / previousPressure > MIN_SCALE_THRESHOLD) && listener.onScale(this))
					{
						// Copies from obtain come from a shared pool, so the old copy is recycled
						// before the new baseline replaces it.
						previousEvent.recycle();
						previousEvent = MotionEvent.obtain(event);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					if (!edgeFiltered)
					{
						listener.onScaleEnd();
					}
					reset();
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				{
					// The pointer-up event still holds the lifting finger, so both pointer indices
					// can be read here.
					updateStateFromEvent(event);
					int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int index = (pointerIndex != 0) ? 0 : 1;
					focusX = event.getX(index);
					focusY = event.getY(index);
					if (!edgeFiltered)
					{
						listener.onScaleEnd();
					}
					reset();
					break;
				}
			}
		}
		return true;
	}

	// Raw screen X of the second pointer
	private static float computeSpanX(MotionEvent event)
	{
		// Raw coordinates are given only for pointer 0, so pointer 1's view-space offset from
		// pointer 0 is added to pointer 0's raw X.
		return event.getRawX() - event.getX() + event.getX(1);
	}

	// Raw screen Y of the second pointer
	private static float computeSpanY(MotionEvent event)
	{
		return event.getRawY() - event.getY() + event.getY(1);
	}

	/**
	 * Keeps its own copy of the event, recycling the older copy. It sets the three cached values
	 * to -1 so the getters recompute them on demand.
	 */
	private void updateStateFromEvent(MotionEvent event)
	{
		if (currentEvent != null)
		{
			currentEvent.recycle();
		}
		currentEvent = MotionEvent.obtain(event);
		currentSpan = -1.0F;
		previousSpan = -1.0F;
		scaleFactor = -1.0F;

		MotionEvent previous = previousEvent;
		MotionEvent current = event;
		float x1 = previous.getX(0);
		float y1 = previous.getY(0);
		float x2 = previous.getX(1);
		float y2 = previous.getY(1);
		float x3 = current.getX(0);
		float y3 = current.getY(0);
		float x4 = current.getX(1);
		float y4 = current.getY(1);
		// Spans are vectors from pointer 0 to pointer 1, and the focus is their midpoint. Example:
		// pointers at (100,200) and (300,400) give span (200,200) and focus (200,300).
		float spanX = x4 - x3;
		float spanY = y4 - y3;
		spanVectorX = x2 - x1;
		spanVectorY = y2 - y1;
		this.spanX = spanX;
		this.spanY = spanY;
		focusX = 0.5f * spanX + x3;
		focusY = 0.5f * spanY + y3;
		timeDelta = current.getEventTime() - previous.getEventTime();
		currentPressure = current.getPressure(0) + current.getPressure(1);
		previousPressure = previous.getPressure(0) + previous.getPressure(1);
	}

	/**
	 * Recycles and clears both stored events and ends any gesture state; it is safe to call when
	 * either event is already null.
	 */
	private void reset()
	{
		if (previousEvent != null)
		{
			previousEvent.recycle();
			previousEvent = null;
		}
		if (currentEvent != null)
		{
			currentEvent.recycle();
			currentEvent = null;
		}
		edgeFiltered = false;
		inProgress = false;
	}

	public final boolean isInProgress()
	{
		return inProgress;
	}

	public final float getFocusX()
	{
		return focusX;
	}

	public final float getFocusY()
	{
		return focusY;
	}

	private float getCurrentSpan()
	{
		// -1 means not yet computed; a length from sqrt is never negative, so it cannot clash with
		// a real value.
		if (currentSpan == -1.0f)
		{
			float x = spanX;
			float y = spanY;
			currentSpan = FloatMath.sqrt(x * x + y * y);
		}
		return currentSpan;
	}

	private float getPreviousSpan()
	{
		if (previousSpan == -1.0f)
		{
			float x = spanVectorX;
			float y = spanVectorY;
			previousSpan = FloatMath.sqrt(x * x + y * y);
		}
		return previousSpan;
	}

	public final float getScaleFactor()
	{
		if (scaleFactor != -1.0f)
		{
			return scaleFactor;
		}
		float currentSpan = getCurrentSpan();
		float previousSpan = getPreviousSpan();
		// Example: a baseline span of 100 and a current span of 150 give 1.5, so the fingers
		// spread by half.
		scaleFactor = currentSpan / previousSpan;
		return scaleFactor;
	}

	private long getTimeDelta()
	{
		return timeDelta;
	}

	private long getCurrentEventTime()
	{
		// Needs currentEvent, which is set by updateStateFromEvent and cleared by reset.
		return currentEvent.getEventTime();
	}

	/**
	 * Compared with the ratio of combined pressures, not with the span.
	 */
	private static final float MIN_SCALE_THRESHOLD = 0.67f;
	private final Context context;
	private final OnScaleGestureListener listener;
	private boolean inProgress;
	private float focusX;
	private float focusY;
	private float currentPressure;
	private float previousPressure;
	private float currentSpan;
	private float previousSpan;
	private float scaleFactor;
	private float spanX;
	private float spanY;
	private float spanVectorX;
	private float spanVectorY;
	private long timeDelta;
	private MotionEvent currentEvent;
	private MotionEvent previousEvent;
	private final float edgeSlop;
	private float rightEdge;
	private float bottomEdge;
	private boolean edgeFiltered;
}
