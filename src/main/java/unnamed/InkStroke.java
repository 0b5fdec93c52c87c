/*
 * Collects the settings for one ink stroke and turns them into an "AddInk" Command whose arguments
 * are string key-value pairs. Each setter only stores its value, and toCommand reads them all when
 * it is called.
 */
package unnamed;

import android.graphics.PointF;

import java.util.Date;

public final class InkStroke {

	public final void setId(final String id) {
		id_ = id;
	}

	public final void setColor(final int r, final int g, final int b) {
		color_ = new ColorKey(r, g, b);
	}

	public final void setColorArgb(final int color) {
		color_ = new ColorKey(color);
	}

	public final void setZIndex(final int zIndex) {
		zIndex_ = zIndex;
	}

	public final void setTimestamp(final Date date) {
		timestamp_ = date;
	}

	/**
	 * The array is kept, not copied, so later changes to it appear in toCommand. A null array
	 * throws in toCommand.
	 */
	public final void setPoints(final PointF[] points) {
		points_ = points;
	}

	public final void setPositionX(final int x) {
		posX_ = x;
	}

	public final void setPositionY(final int y) {
		posY_ = y;
	}

	public final void setWidth(final int w) {
		width_ = w;
	}

	public final void setHeight(final int h) {
		height_ = h;
	}

	public final void setBrushWidth(final int brushWidth) {
		brushWidth_ = brushWidth;
	}

	/**
	 * Opacity is always "1". A missing timestamp is replaced by the time of the call, so unstamped
	 * strokes get different dates each time.
	 */
	public final Command toCommand() {
		final Command cmd = new Command();
		cmd.setType("AddInk");
		cmd.setDate(timestamp_ != null ? timestamp_ : new Date());
		cmd.addArgument(new KeyValuePair("id", id_));
		cmd.addArgument(new KeyValuePair("positionX", String.valueOf(posX_)));
		cmd.addArgument(new KeyValuePair("positionY", String.valueOf(posY_)));
		cmd.addArgument(new KeyValuePair("width", String.valueOf(width_)));
		cmd.addArgument(new KeyValuePair("height", String.valueOf(height_)));
		cmd.addArgument(new KeyValuePair("brushWidth", String.valueOf(brushWidth_)));
		cmd.addArgument(new KeyValuePair("opacity", "1"));
		cmd.addArgument(new KeyValuePair("zIndex", String.valueOf(zIndex_)));

		final int r = color_.red;
		final int g = color_.green;
		final int b = color_.blue;
		// Path format is "r:g:b" followed by "!x:y" for each point, with coordinates rounded by
		// Math.round. For example, red (255, 0, 0) with points (1.4, 2.6) and (3.5, 4) gives
		// "255:0:0!1:3!4:4". With no points only the colour part remains.
		final StringBuilder sb = new StringBuilder();
		sb.append(r).append(':').append(g).append(':').append(b);
		for (final PointF pt : points_) {
			sb.append('!').append(Math.round(pt.x)).append(':').append(Math.round(pt.y));
		}
		cmd.addArgument(new KeyValuePair("path", sb.toString()));

		return cmd;
	}

	/**
	 * Defaults give an empty id, black colour and no points when setters are never called.
	 */
	private String id_ = "";

	private ColorKey color_ = new ColorKey(0, 0, 0);

	private int zIndex_;

	private Date timestamp_;

	private PointF[] points_ = new PointF[0];

	private int posX_;

	private int posY_;

	private int width_;

	private int height_;

	private int brushWidth_;
}
