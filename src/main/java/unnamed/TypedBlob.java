package unnamed;

/**
 * BLOB structure with typeID.
 */
public class TypedBlob extends ByteBlob
{
	/**
	 * The same type ID is returned for every instance; callers can compare against this shared
	 * constant.
	 */
	public static final LittleEndianShort TYPE_ID = new LittleEndianShort(25461);
	

	/** Postcondition: new uninitialized TypedBlob. */
	public TypedBlob() {}
	
	
	/**
	 * Postcondition: new TypedBlob constructed from specified buffer
	 * starting at specific offset with specified number of bytes.
	 */
	public TypedBlob(String filePath, byte[] inBuffer, int startOffset, int verifiedBlobLength) {
		// Takes the bytes from startOffset for verifiedBlobLength bytes; the caller must have
		// checked the length already.
		super(filePath, inBuffer, startOffset, verifiedBlobLength);
	}

	
	/** Constructs from raw byte array. */
	private TypedBlob(String filePath, byte[] bytes) {
		super(filePath, bytes);
	}


	@Override
	public final LittleEndianShort getTypeId() {
		return TYPE_ID;
	}
}
