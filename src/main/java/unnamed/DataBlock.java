package unnamed;

/**
 * Simple implementation of BlockData which just contains raw bytes.  
 */
public final class DataBlock implements BlockData
{
	private LittleEndianShort format;
	private byte [] data;
	
	/**
	 * Sets the format or type of data this block represents.
	 * @param format The format of this block.
	 */
	public final void setFormat(LittleEndianShort format)
	{
		this.format = format;
	}
	/**
	 * Gets the format or type of data this block represents.
	 * @return The format of this block.
	 */
	@Override
	public final LittleEndianShort getFormat()
	{
		return format;
	}
	
	private void setData(byte [] data)
	{
		// The stored arrays are copies, so callers cannot change the block's bytes.
		this.data = ByteArrays.copy(data);
	}
	@Override
	public final LittleEndianShort getSize()
	{
		// getData throws a NullPointerException until data has been set.
		return new LittleEndianShort(this.data.length);
	}
	
	@Override
	public final byte[] getData()
	{
		return ByteArrays.copy(this.data);
	}
	private byte [] thumbnailData;
	private void setThumbnailData(byte [] data)
	{
		this.thumbnailData=ByteArrays.copy(data);
	}
	@Override
	public final LittleEndianShort getThumbnailSize()
	{
		// With no thumbnail, the size and bytes of the main data stand in for it.
		return 
			(this.thumbnailData == null) ? 
			this.getSize() :
			new LittleEndianShort(this.thumbnailData.length);
	}
	@Override
	public final byte[] getThumbnailData()
	{
		return
			(this.thumbnailData == null) ? 
			ByteArrays.copy(this.data) : 
			ByteArrays.copy(this.thumbnailData);
	}
	@Override
	public final void parseLocalFileData(byte[] data, int start, int offSet)
	{
		// offSet is a length: offSet bytes are copied, starting at start.
		final byte [] dup = new byte[offSet];
		System.arraycopy(data, start, dup, 0, offSet);
		this.setData(dup);
	}
	@Override
	public final void parseCentralDirectoryData(byte[] data, int start, int offSet)
	{
		final byte [] dup = new byte[offSet];
		System.arraycopy(data, start, dup, 0, offSet);
		this.thumbnailData = ByteArrays.copy(dup);
		// Central directory data also fills the main data when no local data has been read yet.
		if(this.data == null)
		{
			this.setData(dup);
		}
	}
}
