/*
 * Defines twenty int constants in four groups of five: 0 to 4, 64 to 68, 128 to 132 and 192 to
 * 196, each group a multiple of 64 plus 0 to 4.
 */
package unnamed;

public interface Flags {
  final int FLAG_0 = 0;
  final int FLAG_1 = 1;
  final int FLAG_2 = 2;
  final int FLAG_3 = 3;
  final int FLAG_4 = 4;

  final int FLAG_64 = 64;
  final int FLAG_65 = 65;
  final int FLAG_66 = 66;
  final int FLAG_67 = 67;
  final int FLAG_68 = 68;

  final int FLAG_128 = 128;
  final int FLAG_129 = 129;
  final int FLAG_130 = 130;
  final int FLAG_131 = 131;
  final int FLAG_132 = 132;

  final int FLAG_192 = 192;
  final int FLAG_193 = 193;
  final int FLAG_194 = 194;
  final int FLAG_195 = 195;
  final int FLAG_196 = 196;
}
