/*
 * Places a PageObject on a page, keeping pixel coordinates here and writing point values into the
 * object's Position and Size.
 */
package unnamed;

import com.jallarix.OneNoteParser.model.OneNote.API.PageObject;
import com.jallarix.OneNoteParser.model.OneNote.API.Position;
import com.jallarix.OneNoteParser.model.OneNote.API.Size;

public class PageElement {

	public int dpi;
	public PageObject pageObject;
	public float x, y, width, height;
	public int zOrder;
	public boolean visible;
	
	public PageElement(PageObject pageObject) {
		super();
		
		this.pageObject = pageObject;
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		
		if (pageObject.Position == null)
			pageObject.Position = new Position();
		
		// Converts pixels to points at 72 per inch; for example, x = 300 at dpi 150 gives 144. The
		// math is done in float, so a dpi of 0 yields Infinity or NaN rather than an exception.
		pageObject.Position.x = (double) (x * 72 / dpi);
		pageObject.Position.y = (double) (y * 72 / dpi);
	}
	
	public final void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		
		if (pageObject.Size == null)
			pageObject.Size = new Size();
		
		pageObject.Size.width = (double) (width * 72 / dpi);
		pageObject.Size.height = (double) (height * 72 / dpi);
	}
	
	/**
	 * Stores the z order both as an int, which StartOrderComparator sorts on, and as text in
	 * Position.z, creating Position if it is absent.
	 */
	public final void setZOrder(int zOrder) {
		this.zOrder = zOrder;
		
		if (pageObject.Position == null)
			pageObject.Position = new Position();
		
		pageObject.Position.z = String.valueOf(zOrder);
	}
}
