/*
 * Page element for an ink drawing that keeps the drawing, its image path, a bounds rectangle and a
 * thumbnail bitmap, moving the bounds whenever the element is positioned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallarix.OneNoteParser.model.OneNote.API.InkDrawing;

/**
 * Page element wrapping an ink drawing with its image path, bounds and thumbnail.
 */
public final class InkDrawingElement extends ElementBase
{
	public final InkDrawing drawing;
	
	public String path;
	public RectF bounds = new RectF();
	public Bitmap thumbnail;

	
	public InkDrawingElement(InkDrawing drawing) 
	{
		super(drawing);
		
		this.drawing = drawing;
	}

	@Override
	public final void setPosition(float left, float top)
	{
		super.setPosition(left, top);
		// offsetTo keeps width and height and moves only the top-left corner.
		bounds.offsetTo(left, top);		
	}
	
	public final void loadThumbnail(BitmapLoader bitmapLoader) {
		// path must be set before this call, since the loader reads it.
		thumbnail = bitmapLoader.loadBitmap(path);
	}
}
