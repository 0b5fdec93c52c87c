/*
 * Holds four text-style flags and packs them into, or unpacks them from, a two-byte little-endian
 * field via LittleEndianShort. equals and hashCode compare all four flags.
 */
package unnamed;

public final class NoteFlags
{
	private static final int
		UNDERLINED_FLAG = 0x01,
		// Italics is 0000 1000 0x08
		ITALIC_FLAG = 0x08,
		EXTRA_FLAG = 0x40;
	private static int BOLD_FLAG = 0x0800;

	private boolean bold = false; 
	private boolean italic = false;
	private boolean underlined = false;
	private boolean extraFlag = false;
	public final boolean isBold()
	{
		return this.bold;
	}
	public final void setBold(boolean value)
	{
		this.bold = value;
	}
	public final boolean isItalic()
	{
		return this.italic;
	}
	/**
	 * Italic can only be switched on here; no method clears it once set.
	 */
	public final void markItalic()
	{
		this.italic = true;
	}
	public final boolean isUnderlined()
	{
		return this.underlined;
	}
	private void setUnderlined(boolean underlined)
	{
		this.underlined = underlined;
	}
	private boolean hasUnderlinedExtra()
	{
		return this.underlined && this.extraFlag;
	}
	/**
	 * Setting the extra flag also turns underlined on, while clearing it leaves underlined as it
	 * was.
	 */
	private void setExtraFlag(boolean value)
	{
		this.extraFlag = value;
		if(value)
		{
			this.underlined = true;
		}
	}
	public final byte[] toBytes()
	{
		// Example: bold and italic set give 0x0800 | 0x08 = 0x0808 before it is written as a
		// short.
		return LittleEndianShort.toBytes((this.underlined ? UNDERLINED_FLAG : 0)
			| (this.extraFlag ? EXTRA_FLAG : 0)
			| (this.italic ? ITALIC_FLAG : 0)
			| (this.bold ? BOLD_FLAG : 0));
	}
	public static NoteFlags fromBytes(byte [] data, int offset)
	{
		final int combined = LittleEndianShort.readShort(data, offset);
		final NoteFlags flags = new NoteFlags();
		flags.italic = ((combined & ITALIC_FLAG) != 0);
		flags.bold = ((combined & BOLD_FLAG) != 0);
		flags.extraFlag = ((combined & EXTRA_FLAG) != 0);
		if(flags.extraFlag)
		{
			flags.underlined = true;
		}
		flags.underlined = ((combined & UNDERLINED_FLAG) != 0);
		return flags;
	}
	@Override
	public final int hashCode()
	{
		// With all four flags set, ((((17+1)*13+1)*7+1)*3 = 4938; with all clear, the result is 0.
		return (((((((this.underlined ? 1 : 0) * 17) + (extraFlag ? 1 : 0)) * 13)
			+ (bold ? 1 : 0)) * 7) + (italic ? 1 : 0)) * 3;
	}
	@Override
	public final boolean equals(Object obj)
	{
		if(!(obj instanceof NoteFlags)) return false;
		final NoteFlags other = (NoteFlags)obj;
		return (other.underlined == this.underlined) &&
			(other.extraFlag == this.extraFlag) &&
			(other.bold == this.bold) &&
			(other.italic == this.italic);
	}
}
