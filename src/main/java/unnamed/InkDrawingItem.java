/*
 * Undoable edit action for an ink drawing. release takes the element off the editor and frees its
 * thumbnail. load reloads the thumbnail and puts the element back at the positions recorded when
 * the action was built.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Edit action for an ink drawing element of a page.
 */
public final class InkDrawingItem extends EditAction
{
	private final InkDrawingElement drawing;
	private final BitmapLoader bitmapLoader;


	public InkDrawingItem(NotebookEditor pageEditor, InkDrawingElement ink, BitmapLoader bitmapLoader)
	{
		// Both indexes are captured now, from the editor's element list and the page's ink drawing
		// list, so load reinserts at the same places.
		super(pageEditor, ink, pageEditor.elements.indexOf(ink), pageEditor.page.Items_InkDrawing.indexOf(ink.drawing));

		drawing = ink;
		this.bitmapLoader = bitmapLoader;
	}


	@Override
	public final void release()
	{
		editor.removeElement(drawing);

		if (drawing.thumbnail != null)
		{
			// Recycled and cleared to free bitmap memory while the element is off the page; load
			// creates a new bitmap.
			drawing.thumbnail.recycle();
			drawing.thumbnail = null;
		}
	}


	@Override
	public final void load()
	{
		drawing.thumbnail = bitmapLoader.loadBitmap(drawing.path);

		editor.insertElement(drawing, elementIndex, itemIndex);
	}


	@Override
	public final ArrayList<String> getMediaPaths()
	{
		ArrayList<String> paths = new ArrayList<>();
		paths.add(drawing.path);

		return paths;
	}


	@Override
	public final ArrayList<PageItem> getAttachedItems() {
		// Returns a copy, so changes to the returned list do not reach the element.
		return new ArrayList<PageItem>(drawing.attachedItems);
	}
}
