/*
 * Immutable value that only same-package code can create, as ImageDao does. The offset and length
 * locate the image bytes inside the file at the path.
 */
package unnamed;

/**
 * One row of the Images table: the byte range of a file (or of an asset, when the path starts with
 * "file://android_asset/") holding an image, and the image's mime subtype.
 */
public final class ImageEntry
{
	private final String path;
	private final long offset;
	private final long length;
	private final String mimeType;

	ImageEntry(String path, long offset, long length, String mimeType)
	{
		this.path = path;
		this.offset = offset;
		this.length = length;
		this.mimeType = mimeType;
	}

	/** The file or asset that holds the image. */
	public final String getPath()
	{
		return path;
	}

	public final long getOffset()
	{
		return offset;
	}

	public final long getLength()
	{
		return length;
	}

	/** The subtype, e.g. "png". */
	public final String getMimeType()
	{
		return mimeType;
	}
}
