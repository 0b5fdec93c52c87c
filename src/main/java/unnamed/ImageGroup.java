package unnamed;

import com.jallarix.OneNoteParser.model.OneNote.API.InkParagraph;

import java.util.ArrayList;

/**
 * Holds the shapes of an ink paragraph.
 */
public final class ImageGroup {
	/**
	 * Bounds of the paragraph.
	 */
	public float left;

	public float top;

	public float right;

	public float bottom;

	/**
	 * A list of the shapes in this paragraph.
	 */
	public final ArrayList<ImageItem> shapes = new ArrayList();

	// The data source for our contents.
	private InkParagraph paragraph;

	/**
	 * Bounds start at 0 and shapes starts empty; render draws the shapes in list order.
	 */
	public ImageGroup(InkParagraph paragraph) { this.paragraph = paragraph; }

	/**
	 * Renders each shape with the given loader.
	 */
	public final void render(BitmapLoader bmpLoader) { for (ImageItem shape : shapes) { shape.render(bmpLoader); } }
}
