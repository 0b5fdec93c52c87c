package unnamed;

import com.jallarix.OneNoteParser.model.OneNote.API.Tag;
import com.jallarix.OneNoteParser.model.OneNote.API.TagDef;

/**
 * Describes an item on a page attached to a tag.
 */
public final class PageItem {
	// Scale factors
	private static float SMALL_SCALE = 3f / 2f;

	private static float MEDIUM_SCALE = 2f;

	// Text sizes
	private static float SMALL_SIZE = 16f;

	/**
	 * LARGE_SIZE 28 against SMALL_SIZE 16 makes large text 1.75 times the small size.
	 */
	private static float LARGE_SIZE = 28f;

	// Item position, width, and height
	public float posX;

	public float posY;

	public float width;

	public float height;

	// Color index
	public int colorIndex;

	// Text comprising the item
	public String text;

	// The TagDef belonging to the tag
	private TagDef tagDef;

	public final Tag tag;

	/**
	 * tag is public and final, so it cannot be reassigned after construction; tagDef is held
	 * privately.
	 */
	public PageItem(Tag tag, TagDef tagDef) {
		this.tagDef = tagDef;
		this.tag = tag;
	}
}
