/*
 * Builds a clip area from fixed rectangles (addBounds, expand) and from tracked elements whose
 * positions are read again at each prepare. apply saves the canvas and clips it to that area,
 * shifted into the drawing view's coordinates, and restore undoes the save. reset empties both
 * sources but keeps the last clip until prepare runs again.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;

import java.util.ArrayList;

/**
 * Clip helper of the list animation: the area, in list coordinates, that the animated rows may draw
 * in while they scroll.
 */
public final class ClipBoundsExpansion
{
	private final Rect bounds = new Rect();
	private final Rect clip = new Rect();
	private final ArrayList<View> elements = new ArrayList<View>();
	private Canvas canvas;

	public void reset()
	{
		bounds.setEmpty();
		elements.clear();
	}

	public void addBounds(int left, int top, int right, int bottom)
	{
		bounds.union(left, top, right, bottom);
	}

	/** Widens the area to the element where it is now. */
	public void expand(AnimatedListViewElement element)
	{
		bounds.union(element.getLeft(), element.getTop(), element.getRight(), element.getBottom());
	}

	/** The area follows the element wherever it is laid out. */
	public void add(AnimatedListViewElement element)
	{
		elements.add(element);
	}

	public void prepare()
	{
		// Call this after layout and before apply, because the tracked elements' positions are
		// read only here.
		clip.set(bounds);
		for (View element : elements)
		{
			clip.union(element.getLeft(), element.getTop(), element.getRight(), element.getBottom());
		}
	}

	/** Clips the canvas of the view to the area, until restore. */
	public void apply(Canvas canvas, View view)
	{
		this.canvas = canvas;
		canvas.save();
		// Subtracting the view's position turns list coordinates into the view's own: a clip top
		// of 100 over a view at top 40 clips from 60.
		canvas.clipRect(clip.left - view.getLeft(), clip.top - view.getTop(),
			clip.right - view.getLeft(), clip.bottom - view.getTop());
	}

	public void restore()
	{
		// A restore without a matching apply, or a second restore, does nothing.
		if (canvas != null)
		{
			canvas.restore();
			canvas = null;
		}
	}
}
