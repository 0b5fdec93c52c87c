/*
 * Holds an int and converts between it and two bytes stored low byte first.
 */
package unnamed;

public final class LittleEndianShort implements Cloneable
{
	private static final int LOW_BYTE_MASK = 0x00FF;
	private static final int HIGH_BYTE_MASK = 0xFF00;
	private static final int BYTE_BITS = 8;

	private final int value;

	public LittleEndianShort(int value)
	{
		this.value = value;
	}

	private LittleEndianShort(byte[] array)
	{
		this(array, 0);
	}

	public LittleEndianShort(byte[] array, int pos)
	{
		value = readShort(array, pos);
	}

	public final byte[] toBytes()
	{
		byte[] array = new byte[2];
		int numPos = value;
		array[0] = (byte) ((numPos & LOW_BYTE_MASK));
		// Only the low 16 bits are kept: 0x12345 gives {0x45, 0x23}.
		array[1] = (byte) ((numPos & HIGH_BYTE_MASK) >> BYTE_BITS);
		return array;
	}

	public final int getValue()
	{
		return value;
	}

	public static byte[] toBytes(int numPos)
	{
		byte[] array = new byte[2];

		array[0] = (byte) ((numPos & LOW_BYTE_MASK));
		array[1] = (byte) ((numPos & HIGH_BYTE_MASK) >> BYTE_BITS);

		return array;
	}

	public static int readShort(byte[] array, int pos)
	{
		// Masking makes each byte unsigned, so the result is 0 to 65535: {0x34, 0x12} reads as
		// 0x1234 = 4660, and {0xFF, 0xFF} as 65535 rather than -1.
		return ((array[pos + 1] << 8 & 0xff00) +
		        (array[pos] & 0xff));
	}

	public static int readShort(byte[] array)
	{
		return readShort(array, 0);
	}

	@Override
	public final boolean equals(Object obj)
	{
		// Compares the full int, which the int constructor may set beyond 16 bits.
		return obj != null && obj instanceof LittleEndianShort && value == ((LittleEndianShort) obj).value;
	}

	@Override
	public final int hashCode()
	{
		return value;
	}

	@Override
	public final Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
