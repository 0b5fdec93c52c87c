package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extension of OutputStream which keeps a total count of bytes.
 */
public abstract class ByteCountingOutputStream extends OutputStream
{
	/**
	 * An array to hold a single byte.
	 */
	private final byte[] singleByte = new byte[1];
	private long count = 0;
	
	/**
	 * The mask to apply when writing a single byte.
	 */
	private static int BYTE_MASK = 0xFF;
	
	@Override
	public void write(int value) throws IOException
	{
		// Only the low eight bits are written, and the write goes through the array overload so
		// that subclasses count bytes in one place.
		singleByte[0] = (byte)(value & BYTE_MASK);
		write(singleByte, 0, 1);
	}

	/**
	 * Adds the given count, unless it is -1.
	 * @param count The count which will be added to the total.
	 */
	protected final void addCount(int count)
	{
		// A count of -1 is treated as an end-of-stream marker and is not added.
		long longCount = count;
		if(longCount != -1) this.count += longCount;
	}
	
	/**
	 * Adds the given count, unless it is -1.
	 * @param longCount The count which will be added to the total.
	 */
	private void addCount(long longCount)
	{
		if(longCount != -1) this.count += longCount;
	}
	private int getCountInt()
	{
		// Totals past Integer.MAX_VALUE wrap when narrowed to int.
		return (int)count;
	}
	/**
	 * Gets the total count.
	 * @return The total count.
	 */
	private long getCount()
	{
		return count;
	}
	
	public boolean accepts(StreamEntry entry)
	{
		return true;
	}
	
	/**
	 * Creates an entry of the given name.
	 * @param relPath The relative path in which the entry is to be created.
	 * @param name The name of the entry to create.
	 * @return The stream entry.
	 * @throws IOException If an error occurs.
	 */
	public abstract StreamEntry createEntry(File relPath, String name)
		throws IOException;
	
	/**
	 * Closes the given entry.
	 * @param entry The current open stream entry.
	 * @throws IOException If an error occurs.
	 */
	public abstract void closeEntry(StreamEntry entry)
		throws IOException;
	
	/**
	 * Opens the content for writing.
	 * @throws IOException If an error occurs.
	 */
	public abstract void open()
		throws IOException;
	
	/**
	 * Finishes writing content.
	 * @throws IOException If an error occurs.
	 */
	public abstract void finish()
		throws IOException;
}
