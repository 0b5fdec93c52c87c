/*
 * Dated item for an audio file that builds a page media element on first open, then adds it to the
 * editor on each open and removes it on close. The element is created once and reused, so its size
 * and caption come from the values given at construction. Deleting notifies the listener with the
 * file path. Point sizes are derived from pixels and dpi.
 */
package unnamed;

import com.jallarix.OneNoteParser.model.OneNote.API.MediaFile;
import com.jallarix.OneNoteParser.model.OneNote.API.Meta;

import java.util.ArrayList;

public final class MediaFileItem extends DatedItem 
{
	private final String objectId;
	private final String path;
	private final String preferredName;
	private final FileRequestListener listener;
	private final NotebookEditor page;
	private final int widthPx;
	private final int heightPx;
	private final int dpi;

	private MediaItem mediaItem;

	
	public MediaFileItem(String objectId, String path, String preferredName, 
			int widthPx, int heightPx, NotebookEditor target, int dpi, FileRequestListener listener)
	{
		this.objectId = objectId;
		this.path = path;
		this.page = target;
		this.widthPx = widthPx;
		this.heightPx = heightPx;
		this.dpi = dpi;
		this.preferredName = preferredName;
		this.listener = listener;
	}


	@Override
	public final void onOpen()
	{
		// Built only on first open; later opens add the same element again without rebuilding it.
		if (mediaItem == null)
		{
			mediaItem = new MediaItem(new MediaFile());
			mediaItem.dpi = dpi;
			mediaItem.caption = this.path;
			mediaItem.media.objectID = this.objectId;
			mediaItem.media.Meta = new ArrayList<Meta>(1);
			Meta m = new Meta();
			m.name = "mnpath";
			m.content = this.path;
			mediaItem.media.Meta.add(m);
			mediaItem.mediaType = MediaItem.MediaType.AUDIO;

			mediaItem.setPixelSize(this.widthPx, this.heightPx);

			// The default size is in points and is scaled by dpi/72: at 144 dpi, 54 by 63 points
			// becomes 108 by 126 pixels.
			float width = getDefaultWidth() * dpi / 72;
			float height = getDefaultHeight() * dpi / 72;

			mediaItem.setDisplaySize(width, height);

			mediaItem.media.preferredName = preferredName;
			// The layout width is the display width rounded to the nearest whole pixel by adding
			// 0.5 before truncating.
			mediaItem.textLayout = PageViewBuilder.createTextLayout(preferredName, (int)(width + 0.5), dpi);
		}
		
		page.addElement(mediaItem);
	}


	@Override
	public final void onClose()
	{
		// Nothing to remove when the item was never opened.
		if (mediaItem != null) {
			page.removeElement(mediaItem);
		}
	}


	public final MediaItem getMediaItem() {
		return mediaItem;
	}
	

	@Override
	public final ArrayList<String> getNames() 
	{
		ArrayList<String> list = new ArrayList<>(1);
		list.add(path);
		return list;
	}


	@Override
	public final void onDelete()
	{
		if (listener != null) {
			listener.onFileDeleted(path);
		}
	}


	public final float getWidthInPoints() {
		// Converts pixels to points: 300 px at 150 dpi is 144 pt. Because the math is float, a dpi
		// of 0 gives infinity or NaN rather than an exception.
		return widthPx * 72f / dpi;
	}


	public final float getHeightInPoints() {
		return heightPx * 72f / dpi;
	}


	public static final float getDefaultWidth() {
		return 54;
	}


	public static final float getDefaultHeight() {
		return 63;
	}


	public final String getPath() {
		return path;
	}
}
