/*
 * Grows a byte buffer while keeping what was written, and writes a char the codec cannot map as an
 * escape.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Buffer helpers of CharsetCodec.
 */
final class ByteBufferUtil
{
	/**
	 * Returns a buffer holding the bytes written so far, with room for at least newCapacity bytes
	 * (the capacity at least doubles).
	 */
	static ByteBuffer expand(final ByteBuffer buffer, final int newCapacity)
	{
		// Example: capacity 16 with 10 bytes written and newCapacity 20 gives a 32 byte buffer
		// holding those 10 bytes, positioned after them.
		final ByteBuffer result = ByteBuffer.allocate(Math.max(newCapacity, buffer.capacity() * 2));
		((Buffer) buffer).flip();
		result.put(buffer);
		return result;
	}

	/**
	 * Writes a char that the codec cannot map as the six bytes %Uxxxx (its hex code).
	 */
	static void reportUnmappable(final ByteBuffer buffer, final char c)
	{
		// Setting bit 16 forces five hex digits, so dropping the first leaves four with leading
		// zeros: 0xE9 becomes "100e9", then "00E9".
		final String hex = Integer.toHexString(c | 0x10000).substring(1).toUpperCase();
		buffer.put((byte) '%').put((byte) 'U');
		for (int i = 0; i < 4; i++)
			buffer.put((byte) hex.charAt(i));
	}
}
