/*
 * Converts strings to single bytes and back: chars 0 to 127 keep their own code, and each higher
 * byte (negative in Java) stands for one char of the table passed to the constructor. Encoding
 * looks chars up in CodeMapping entries kept sorted by Unicode value, through findMapping's binary
 * search, while decoding indexes the table directly. accepts checks that every char has a byte,
 * and encode then writes one byte per char.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CharsetCodec implements TextCodec
{
	private final char[] charTable;
	private final List mappings;

	public CharsetCodec(final char[] charTable)
	{
		try
		{
			// Cloning keeps later changes to the caller's array out of the table; a null table
			// fails here and leaves through rethrow$.
			this.charTable = ((char[]) charTable.clone());
			final List mappings = new ArrayList(this.charTable.length);
			// table characters take the byte codes from 0x80 upwards
			int i = 127;
			int j = 0;
			do
			{
				if (j < this.charTable.length)
					mappings.add(new CodeMapping((byte) ++i, this.charTable[j]));
				else
				{
					// findMapping's binary search relies on this sort by Unicode value.
					Collections.sort(mappings);
					this.mappings = Collections.unmodifiableList(mappings);
					return;
				}
				j++;
			}
			while (true);
		}
		catch (Throwable exception)
		{
			throw rethrow$(exception);
		}
	}

	private char decodeByte(final byte code) {
        // Byte -128 (0x80) reads charTable[0], the char the constructor paired with code 0x80.
        if (code < 0)
            return charTable[code + 128];
        else
            return (char) code;
    }

	@Override
	public final boolean accepts(final String s)
	{
		final String input = s;
		boolean result = true;
		int i = 0;
		do
		{
			if (i >= input.length())
				break;
			final char c = input.charAt(i);
			boolean encodable;
			if (c >= 0 && c < '\u0080')
				encodable = true;
			else
				encodable = findMapping(c) != null;
			if (!encodable)
			{
				result = false;
				break;
			}
			i++;
		}
		while (true);
		return result;
	}

	private boolean canEncodeChar(final char ch) {
        boolean result = true;
        if(ch >= 0 && ch < 128) {
            result = true;
        } else {
            CodeMapping mapping = findMapping(ch);
            result = mapping != null;
        }
        return result;
    }

	@Override
	public final ByteBuffer encode(final String text) {
		final String input = text;
		// Ten chars start the buffer at 6 + 10 + 5 = 21 bytes.
		ByteBuffer buffer = ByteBuffer.allocate((int) (6 + input.length() + (input.length() + 1) / 2));
		for (int i = 0; i < input.length(); i++)
		{
			char c = input.charAt(i);
			// At least six free bytes are kept before each char is written.
			if (buffer.remaining() < 6)
			{
                ByteBuffer newBuffer = ByteBufferUtil.expand(buffer, buffer.position() + 6);
                buffer = newBuffer;
            }
			if (!encodeChar(buffer, c))
                ByteBufferUtil.reportUnmappable(buffer, c);
		}
		((Buffer) buffer).limit(buffer.position());
		((Buffer) buffer).rewind();
		return buffer;
	}

	private boolean encodeChar(final ByteBuffer buffer, final char ch) {
        boolean result = true;
        if(ch >= 0 && ch < 128) {
            buffer.put((byte) ch);
            result = true;
        } else {
            CodeMapping mapping = findMapping(ch);
            if(mapping == null) {
                result = false;
            } else {
                buffer.put(mapping.code);
                result = true;
            }
        }
        return result;
    }

	private CodeMapping findMapping(char ch)
	{
		int high = mappings.size();
		int low = 0;
		do
		{
			if (high <= low)
				break;
			int i = low + (high - low) / 2;
			final CodeMapping mapping = (CodeMapping) mappings.get(i);
			if (mapping.unicode == ch)
				return mapping;
			if (mapping.unicode < ch)
				low = i + 1;
			else
				high = i;
		}
		while (true);
		// low equals the size when ch is above every mapped char; otherwise the entry there is
		// returned only if it holds ch.
		if (low >= mappings.size()) {
            return null;
        }
		else
		{
			final CodeMapping cm = (CodeMapping) mappings.get(low);
			return cm.unicode == ch ? cm : null;
		}
	}

	@Override
	public final String decode(final byte bytes[]) throws IOException
	{
		char chars[] = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			chars[i] = decodeByte(bytes[i]);

		return new String(chars);
	}

	/**
	 * Throws the throwable unchanged; the type parameter lets checked exceptions leave the
	 * constructor undeclared and unwrapped.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
	private static final class CodeMapping implements Comparable
	{

		@Override
		public final int compareTo(final Object that)
		{
			// Subtracting chars cannot overflow an int, so the sign orders mappings by Unicode
			// value.
			return unicode - ((CodeMapping) that).unicode;
		}

		@Override
		public final String toString()
		{
			return (new StringBuffer()).append("0x").append(Integer.toHexString(unicode & 65535)).append("->0x").append(Integer.toHexString(code & 255)).toString();
		}

		CodeMapping(final byte b, final char c)
		{
			code = b;
			unicode = c;
		}



		public final byte code;
		public final char unicode;
	}

}
