/*
 * Copies one stream into another in fixed-size chunks until read returns -1, returning the byte
 * total; neither helper closes or flushes either stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
    private StreamUtils()
    {
    }

    /**
     * Copies the contents of the specified input stream to the output
     * stream.
     * 
     * @param input
     *            an <code>InputStream</code> value supplying the data
     *            stored in the stream.
     * @param output
     *            an <code>OutputStream</code> value that receives the
     *            data of the specified input stream.
     * @return a <code>long</code> value identifying the number of bytes
     *         that were copied from the input stream.
     * @exception IOException
     *                if an error occurs while accessing one of the
     *                streams.
     */
    private static long copyStream(InputStream input, OutputStream output) throws IOException
    {
        // The buffer size only bounds each chunk; a read of 0 writes nothing and the loop goes on.
        byte[] tmpBuf = new byte[8024];
        int count = 0;
        long totalWritten = 0;

        while (-1 != (count = input.read(tmpBuf)))
        {
            output.write(tmpBuf, 0, count);
            // The total is a long, so copies past 2 GB are counted correctly.
            totalWritten += count;
        }

        return totalWritten;
    }

    private static long copyStreamBuffered(InputStream input, OutputStream output) throws IOException
    {
        // Runs the same loop as copyStream; any buffering depends on the streams passed in.
        byte[] tmpBuf = new byte[8024];
        int count = 0;
        long totalWritten = 0;

        while (-1 != (count = input.read(tmpBuf)))
        {
            output.write(tmpBuf, 0, count);
            totalWritten += count;
        }

        return totalWritten;
    }
}
