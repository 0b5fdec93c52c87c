/*
 * Adds to entry-based input streams a single-byte read built on the bulk read and a byte count
 * that subclasses adjust.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over a sequence of entries that keeps a count of the
 * bytes read.
 */
public abstract class EntryInputStream extends InputStream
{
    private static final int BYTE_MASK = 0xFF;
    private byte[] singleByte = new byte[1];
    private long count = 0;

    @Override
    public int read() throws IOException
    {
        // Masking maps a byte of -1 to 255, leaving -1 to mean end of stream.
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & BYTE_MASK;
    }

    protected final void addCount(int value)
    {
        addCount((long) value);
    }

    protected final void addCount(long value)
    {
        // Ignores -1 so an end-of-stream read result can be passed straight in.
        if (value != -1)
        {
            count += value;
        }
    }

    protected final void subtractCount(long value)
    {
        count -= value;
    }

    private int getCount()
    {
        return (int) count;
    }

    private long getCountLong()
    {
        return count;
    }

    public abstract StreamEntry nextEntry() throws IOException;

    public boolean accepts(StreamEntry nextEntry)
    {
        return true;
    }
}
