/*
 * Captures the currently visible rows of a ListView into an off-screen ARGB bitmap and later
 * paints that captured region onto another canvas as an item overlay. drawVisibleItems fills the
 * bitmap and records the rows' bounding box in visibleBounds, which drawOverlay and getExtent then
 * read. After recycle, drawOverlay does nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.gallevia.mobilenoter.ui.lib.listview.item.ItemOverlay;

public final class ListViewSnapshot implements ItemOverlay {

	private Bitmap bitmap;

	private Canvas canvas;

	/**
	 * Scratch rectangle, used as the destination in drawOverlay and as the clip in
	 * drawVisibleItems.
	 */
	private final Rect drawBounds;

	private final Rect visibleBounds;

	public ListViewSnapshot(int width, int height) {
		this.visibleBounds = new Rect();
		this.drawBounds = new Rect();
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
	}

	public final void drawFrom(ListView listview, int first) {
		drawVisibleItems(listview, first, listview.getLastVisiblePosition());
	}

	@Override
	public final void drawOverlay(Canvas target, int x, int y) {
		if (canvas == null) {
			return;
		} else {
			int right = visibleBounds.width() + x;
			int bottom = visibleBounds.height() + y;
			drawBounds.set(x, y, right, bottom);
			target.drawBitmap(bitmap, visibleBounds, drawBounds, null);
			return;
		}
	}

	// Renders the visible rows from first to last into the snapshot bitmap
	public final void drawVisibleItems(ListView listview, int first, int last) {
		if (listview == null || first < 0 || last < 0) {
			return;
		}
		// Color 0 in SRC mode overwrites every pixel, clearing the old snapshot to transparent;
		// visibleBounds starts empty so the first row's bounds replace it.
		canvas.drawColor(0, PorterDuff.Mode.SRC);
		visibleBounds.set(0, 0, 0, 0);
		int firstVisible = listview.getFirstVisiblePosition();
		int lastChild = Math.min(last, listview.getLastVisiblePosition());
		// Adapter positions become child indexes: with first visible 10, first 8, last 14 and last
		// visible 12, children 0 to 2 are drawn.
		lastChild -= firstVisible;
		for (first = Math.max(first, firstVisible) - firstVisible; first <= lastChild; first++) {
			View view = listview.getChildAt(first);
			// Save and restore keep each row's translate from adding onto the next row's.
			canvas.save(1);
			canvas.translate(view.getLeft(), view.getTop());
			view.draw(canvas);
			canvas.restore();
			visibleBounds.union(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());
		}

		canvas.getClipBounds(drawBounds);
		// Clipping the union to the canvas bounds keeps the source rectangle inside the bitmap.
		visibleBounds.intersect(drawBounds);
		drawBounds.set(visibleBounds);
	}

	@Override
	public final int getExtent() {
		return visibleBounds.height();
	}

	public final void recycle() {
		bitmap.recycle();
		bitmap = null;
		canvas = null;
		System.gc();
	}
}
