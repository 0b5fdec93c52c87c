/*
 * Holds a colour as three separate parts, built either from the parts or from a packed int.
 */
package unnamed;

/**
 * A colour as its red, green and blue parts (0..255 each).
 */
public final class ColorKey
{
	public final int red;
	public final int green;
	public final int blue;

	public ColorKey(int r, int g, int b)
	{
		red = r;
		green = g;
		blue = b;
	}

	/** Takes the colour parts of a packed ARGB value; the alpha part is dropped. */
	public ColorKey(int argb)
	{
		// For example, 0x80FF8000 gives 255, 128, 0; the mask also drops the sign bits that >>
		// copies in.
		this((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff);
	}
}
