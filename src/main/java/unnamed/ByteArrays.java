package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * A utility class providing static functions to deal with byte arrays.
 * 
 */
public abstract class ByteArrays {
 
    /*
     * Converts a date to its DOS time value.
     * 
     * @param date
     *            The value as a date.
     */
    private static UInt32 toDosTime(Date date) {
        return new UInt32(toDosBytes(date.getTime()), (byte) 0);
    }

    /**
     * Packs local time into a DOS value: year-1980 in bits 25-31 (1980..2107), then month in
     * 21-24, day in 16-20, hour in 11-15, minute in 5-10 and seconds/2 in 0-4. Odd seconds are
     * lost. For example, 2000-01-01 00:00:00 gives 0x28210000.
     */
    public static byte[] toDosBytes(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        if (year < 1980) {
            // Copied so callers cannot alter the shared constant.
            return copyBytes(DEFAULT_DOS_TIME);
        }
        int month = cal.get(Calendar.MONTH) + 1;
        long value = ((year - 1980) << 25) | (month << 21) | (cal.get(Calendar.DAY_OF_MONTH) << 16)
            | (cal.get(Calendar.HOUR_OF_DAY) << 11) | (cal.get(Calendar.MINUTE) << 5) | (cal.get(Calendar.SECOND) >> 1);
        return UInt32.toBytes((int)value);
    }

    /**
     * Returns the given value as a long integer. This method takes an
     * <code>int</code> argument, but treats the value as an unsigned integer.
     * 
     * @param i
     *            The value.
     * @return The value as a long integer.
     */
    public static long unsignedInt(int i) {
        // For example, -1 becomes 4294967295 and 0x80000000 becomes 2147483648.
        if (i < 0) {
            return 0x100000000L + i;
        }
        return i;
    }

    private static Date fromDosValue(UInt32 dosValue) {
        long value = dosValue.getValue();
        return new Date(dosTimeToMillis(value));
    }

    @SuppressWarnings("deprecation")
    public static long dosTimeToMillis(long value) {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, (int)(value >> 25 & 0x7f) + 1980);
        cal.set(Calendar.MONTH, (int)(value >> 21 & 0x0f) - 1);
        cal.set(Calendar.DATE, (int)(value >> 16) & 0x1f);
        cal.set(Calendar.HOUR_OF_DAY, (int)(value >> 11) & 0x1f);
        cal.set(Calendar.MINUTE, (int)(value >> 5) & 0x3f);
        // The stored field counts two-second steps, so 23 yields 46 seconds (range 0..62).
        cal.set(Calendar.SECOND, (int)(value << 1) & 0x3e);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * The name and comment are replaced only when the matching extra field's CRC equals the CRC of
     * the raw header bytes. A comment is considered only when the header comment is non-empty.
     * Otherwise the entry is unchanged.
     */
    static void applyExtraFields(ZipEntry entry, byte[] headerName, byte[] headerComment) {
        final UnicodePathExtraField2 upath = (UnicodePathExtraField2)entry.getExtraField(UnicodePathExtraField2.HEADER_ID);

        final String name = entry.getName();
        final String newName = unicodeName(upath, headerName);
        if (newName != null && !name.equals(newName)) {
            entry.setName(newName);
        }

        if (headerComment != null && headerComment.length > 0) {
            final TypedBlob ucomment = (TypedBlob)entry.getExtraField(TypedBlob.TYPE_ID);
            final String comment = unicodeName(ucomment, headerComment);
            if (comment != null) {
                entry.setComment(comment);
            }
        }
    }

    /**
     * Returns null when the field is absent, its CRC does not match raw, or the text cannot be
     * decoded.
     */
    private static String unicodeName(ByteBlob unicode, byte[] raw) {
        if (unicode != null) {
            final CRC32 crc32 = new CRC32();
            crc32.update(raw);
            if (crc32.getValue() == unicode.getCrc()) {
                try {
                    return ByteBufferUtil.ENCODING.decode(unicode.getTextBytes());
                } catch (IOException e) {
                    // undecodable text is treated as absent
                }
            }
        }
        return null;
    }
    
    /**
     * A utility method that clones an array of bytes.
     * 
     * @param bytes
     *            The byte array.
     * @return A full or partial copy of the array.
     */
    static byte[] copyBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] result = new byte[bytes.length];
        System.arraycopy(bytes, 0, result, 0, result.length);
        return result;
    }

    static boolean isSupported(ZipEntry entry) {
        return isUnencrypted(entry) && hasSupportedMethod(entry);
    }

    private static boolean isUnencrypted(ZipEntry entry) {
        return !entry.getGeneralPurposeBit().usesEncryption();
    }

    /**
     * Accepts only the ZIP methods stored (0) and deflated (8).
     */
    private static boolean hasSupportedMethod(ZipEntry entry) {
        final int m = entry.getMethod();
        return m == 0 || m == 8;
    }

    /**
     * Encryption is checked first, so an encrypted entry with an unsupported method reports
     * ENCRYPTION.
     */
    static void checkSupported(ZipEntry entry) throws UnsupportedFeatureException {
        if (!isUnencrypted(entry)) {
            throw new UnsupportedFeatureException(UnsupportedFeatureException.Feature.ENCRYPTION, entry);
        }
        if (!hasSupportedMethod(entry)) {
            throw new UnsupportedFeatureException(UnsupportedFeatureException.Feature.COMPRESSION_METHOD, entry);
        }
    }

    /*
     * DOS time value used for dates before 1980.
     */
    private static final byte[] DEFAULT_DOS_TIME = UInt32.toBytes(8448L);
}
