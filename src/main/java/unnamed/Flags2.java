/*
 * Declares int masks with exactly one bit set, from bit 1 to bit 22, to be combined with OR and
 * tested with AND inside a single int.
 */
package unnamed;

/*
 * Flag bit definitions
 */
public interface Flags2 {
	/**
	 * The lowest mask is 1 << 1 = 2; no constant here covers bit 0 (value 1).
	 */
	public static final int FLAG_BIT1 = 1 << 1;

	public static final int FLAG_BIT2 = 1 << 2;

	public static final int FLAG_BIT3 = 1 << 3;

	public static final int FLAG_BIT4 = 1 << 4;

	public static final int FLAG_BIT5 = 1 << 5;

	public static final int FLAG_BIT6 = 1 << 6;

	public static final int FLAG_BIT7 = 1 << 7;

	public static final int FLAG_BIT8 = 1 << 8;

	public static final int FLAG_BIT9 = 1 << 9;

	public static final int FLAG_BIT10 = 1 << 10;

	public static final int FLAG_BIT11 = 1 << 11;

	public static final int FLAG_BIT12 = 1 << 12;

	public static final int FLAG_BIT13 = 1 << 13;

	public static final int FLAG_BIT14 = 1 << 14;

	public static final int FLAG_BIT15 = 1 << 15;

	public static final int FLAG_BIT16 = 1 << 16;

	public static final int FLAG_BIT17 = 1 << 17;

	public static final int FLAG_BIT18 = 1 << 18;

	public static final int FLAG_BIT19 = 1 << 19;

	public static final int FLAG_BIT20 = 1 << 20;

	public static final int FLAG_BIT21 = 1 << 21;

	/**
	 * 1 << 22 = 4194304, the highest mask; every value stays well within a positive int.
	 */
	public static final int FLAG_BIT22 = 1 << 22;
}
