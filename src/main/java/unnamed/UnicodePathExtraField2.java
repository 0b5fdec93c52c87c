package unnamed;

/**
 * Holds extra Unicode-based (alternate) path name. This is used for non all
 * ASCII characters in archive entries' names.
 */
public class UnicodePathExtraField2 extends ByteBlob {
	/**
	 * Stored as a two-byte little-endian value; getHeaderId always returns this same instance.
	 */
	public static final LittleEndianShort HEADER_ID = new LittleEndianShort(
			28789);

	/**
	 * no-arg constructor
	 */
	public UnicodePathExtraField2() {}

	/**
	 * All four arguments are handed to ByteBlob unchanged.
	 */
	public UnicodePathExtraField2(String name, byte[] bytes, int pos, int pos2) {
		super(name, bytes, pos, pos2);
	}

	/**
	 * Constructs the path name based on a string and its encoded bytes
	 * 
	 * @param text
	 *            the text value
	 * @param encoding
	 *            the encoded bytes
	 */
	private UnicodePathExtraField2(String text, byte[] encoding) {
		super(text, encoding);
	}

	/**
	 * The ID for the extra data block
	 * 
	 * @return {@link #HEADER_ID}
	 */
	@Override
	public final LittleEndianShort getHeaderId() { return HEADER_ID; }
}
