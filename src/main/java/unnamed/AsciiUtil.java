/*
 * Byte-level comparison helpers for ASCII data, plus conversions between strings and ASCII bytes
 * and a one-line text listing for a stream entry. Every comparison goes through regionMatchesOpt,
 * and the wrappers differ only in the region bounds they pass and whether trailing zero bytes are
 * allowed.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class AsciiUtil {

	/**
	 * Compares the shared prefix byte by byte, so any difference there returns false. If the
	 * lengths then differ, the result is true only when allowTrailingNuls is set and the longer
	 * region's extra bytes are all zero. For example, "ab" against "ab\0\0" is true with the flag
	 * and false without it.
	 */
	private static boolean regionMatchesOpt(byte[] thisStr, int thisOffs, int thisLen, byte[] otherStr, int otherOffs, int otherLen, boolean allowTrailingNuls) {

		int thisWindedLen = thisLen;
		int otherWindedLen = otherLen;
		int validCompare = ((thisWindedLen < otherWindedLen) ? thisWindedLen : otherWindedLen);
		for (int i = 0; i < validCompare; i++) {
			if (thisStr[thisOffs + i] != otherStr[otherOffs + i]) {
				return (false);
			}
		}

		// Equal lengths with a matching prefix means the two regions are identical.
		if (thisWindedLen == otherWindedLen) {
			// Equal after compare
			return (true);
		} else if (allowTrailingNuls) {
			// One is longer
			if (thisWindedLen > otherWindedLen) {
				for (int i = otherWindedLen; i < thisWindedLen; i++) {
					if (thisStr[thisOffs + i] != 0) {
						return (false);
					}
				}
			} else {
				for (int i = thisWindedLen; i < otherWindedLen; i++) {
					if (otherStr[otherOffs + i] != 0) {
						return (false);
					}
				}
			}
			return (true);
		}

		// One is longer
		return (false);
	}

	private static boolean regionMatches(byte[] thisStr, int thisOffs, int thisLen, byte[] otherStr, int otherOffs, int otherLen) {
		return regionMatchesOpt(thisStr, thisOffs, thisLen, otherStr, otherOffs, otherLen, false);
	}

	private static boolean arrayMatches(byte[] thisArr, byte[] otherArr) {
		return regionMatchesOpt(thisArr, 0, thisArr.length, otherArr, 0, otherArr.length, false);
	}

	private static boolean arrayMatchesOpt(byte[] thisArr, byte[] otherArr, boolean allowTrailingNuls) {
		return regionMatchesOpt(thisArr, 0, thisArr.length, otherArr, 0, otherArr.length, allowTrailingNuls);
	}

	private static boolean regionMatchesZeroPadded(byte[] thisStr, int thisOffs, int thisLen, byte[] otherStr, int otherOffs, int otherLen) {
		return regionMatchesOpt(thisStr, thisOffs, thisLen, otherStr, otherOffs, otherLen, true);
	}

	/**
	 * Matches the whole pattern array against the source's ASCII bytes.
	 */
	private static boolean asciiMatches(String source, byte[] pattern) {
		return prefixMatches(source, pattern, pattern.length);
	}

	/**
	 * The whole source is compared with only the first patternLen bytes of the pattern, and
	 * trailing zeros are not allowed. A match therefore needs the source's ASCII length to equal
	 * patternLen exactly.
	 */
	private static boolean prefixMatches(String source, byte[] pattern, int patternLen) {
		final byte[] text;
		try {
			text = source.getBytes("ASCII");
		} catch (final UnsupportedEncodingException x) {
			throw new RuntimeException(x);
		}
		return regionMatchesOpt(text, 0, text.length, pattern, 0, patternLen, false);
	}

	private static byte[] asciiBytes(String string) {
		try {
			return string.getBytes("ASCII");
		} catch (UnsupportedEncodingException x) {
			throw new RuntimeException(x);
		}
	}

	private static String asciiString(byte[] bytes) {
		try {
			return new String(bytes, "ASCII");
		} catch (UnsupportedEncodingException x) {
			throw new RuntimeException(x);
		}
	}

	private static String asciiSubstring(byte[] bytes, int offset, int length) {
		try {
			return new String(bytes, offset, length, "ASCII");
		} catch (UnsupportedEncodingException x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * Builds a line of a type flag, a space, the size right-aligned to seven characters and a
	 * space before the name. For example, a file of size 1234 gives "-    1234 name". A size of
	 * more than seven digits gets no padding.
	 */
	private static String formatEntry(StreamEntry entry) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(entry.isDirectory() ? 'd' : '-');
		String size = Long.toString(entry.getSize());
		buffer.append(' ');
		// Adds one space for each digit position the size lacks below seven; for size "1234" the
		// loop runs at i = 7, 6 and 5.
		for (int i = 7; i > size.length(); --i) {
			buffer.append(' ');
		}
		buffer.append(size);
		buffer.append(' ').append(entry.getName());
		return buffer.toString();
	}

	private AsciiUtil() {
	}
}
