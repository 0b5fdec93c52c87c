/*
 * Wraps a parsed media file as an element and keeps the file alongside public caption, media type
 * and text layout fields; the constructor sets none of those three.
 */
package unnamed;

import android.text.Layout;

import com.jallarix.OneNoteParser.model.OneNote.API.MediaFile;

public final class MediaItem extends ElementBase {

	private static float LINE_SPACING_FACTOR;

	static {
		LINE_SPACING_FACTOR = 1.5F;
	}

	public enum MediaType {
		UNKNOWN, AUDIO, VIDEO;
	}

	private static int DPI_X = 96, DPI_Y = 96, ICON_WIDTH = 54,
			ICON_HEIGHT = 63;

	public final MediaFile media;

	public String caption;

	public MediaType mediaType;

	public Layout textLayout;

	public MediaItem(MediaFile mediaFile) {
		super(mediaFile);
		this.media = mediaFile;
	}

}
