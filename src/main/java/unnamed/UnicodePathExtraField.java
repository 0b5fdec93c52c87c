/*
 * Serializes and parses a zip extra-field block that carries a path name. The layout is a 4-byte
 * CRC32, then flags (2 bytes), name length (4), version (2), extra flags (2), and the name bytes.
 * The flags word is always rebuilt by computeFlags from its low 12 bits plus bits chosen by
 * whether a name is set and by the UTF-8 flag. The checksum object is shared state: it is reset
 * before every write or parse.
 */
package unnamed;

import java.util.zip.CRC32;
import java.util.zip.ZipException;

public class UnicodePathExtraField implements BlockData, Cloneable, UnixFileMode {

    private static final int headerSize = 4;

    private static final LittleEndianShort headerId = new LittleEndianShort(30062);

    private int flags = 0;
    private int version = 0;
    private int extraFlags = 0;

    private String name;
    private boolean utf8Flag;
    private CRC32 checksum;

    public UnicodePathExtraField() {
        name = "";
        utf8Flag = false;
        checksum = new CRC32();
    }

    @Override
    public final LittleEndianShort getHeaderId() {
        return headerId;
    }

    @Override
    public final LittleEndianShort getLocalFileDataLength() {
        // 14 fixed bytes plus the name's byte length; name "ab" gives 16. getBytes() with no
        // charset uses the platform default encoding.
        return new LittleEndianShort(14 + this.name.getBytes().length);
    }

    @Override
    public final LittleEndianShort getCentralDirectoryLength() {
        return getLocalFileDataLength();
    }

    @Override
    public final byte[] getLocalFileDataData() {
        // The body is the total length minus the 4 CRC bytes: 12 bytes for "ab", with the name at
        // offset 10.
        byte[] data = new byte[getLocalFileDataLength().getValue() - 4];

        System.arraycopy(LittleEndianShort.toBytes(flags), 0, data, 0, 2);

        byte nameData[] = name.getBytes();
        System.arraycopy(LittleEndianLong.toBytes(nameData.length), 0, data, 2, 4);

        System.arraycopy(LittleEndianShort.toBytes(version), 0, data, 6, 2);

        System.arraycopy(LittleEndianShort.toBytes(extraFlags), 0, data, 8, 2);

        System.arraycopy(nameData, 0, data, 10, nameData.length);

        checksum.reset();
        checksum.update(data);

        long checksumVal = checksum.getValue();
        // The output puts the CRC first and the body after it, so its length again equals
        // getLocalFileDataLength; that is 16 for "ab".
        byte checksumBytes[] = new byte[data.length + 4];
        System.arraycopy(LittleEndianLong.toBytes(checksumVal), 0, checksumBytes, 0, 4);
        System.arraycopy(data, 0, checksumBytes, 4, data.length);

        return checksumBytes;
    }

    @Override
    public final byte[] getCentralDirectoryData() {
        return getLocalFileDataData();
    }

    private void setVersion(int version) {
        this.version = version;
    }

    private int getVersion() {
        return version;
    }

    private void setExtraFlags(int flags) {
        this.extraFlags = flags;
    }

    private int getExtraFlags() {
        return extraFlags;
    }

    private void setFlags(int flags) {
        // Setters that change the name or the UTF-8 flag also recompute flags, because the high
        // bits depend on both.
        this.flags = computeFlags(flags);
    }

    private int getFlags() {
        return flags;
    }

    private void setName(String n) {
        this.name = n;
        this.flags = computeFlags(flags);
    }

    private String getName() {
        return name;
    }

    private boolean hasName() {
        return name.length() != 0;
    }

    private void setUtf8(boolean u) {
        this.utf8Flag = u;
        this.flags = computeFlags(flags);
    }

    private boolean isUtf8() {
        // Reports true only when the UTF-8 flag is set and no name is stored, matching the branch
        // in computeFlags that sets 0x4000.
        return utf8Flag && !hasName();
    }

    @Override
    public final void parseLocalFileData(byte[] buf, int offset, int length) throws ZipException {
        // The 14-byte minimum is the CRC plus the fixed header, which is the size written for an
        // empty name; the range check keeps every read inside buf.
        if (buf == null || offset < 0 || length < 14 || length > buf.length - offset) {
            throw new ZipException("invalid extra field length " + length);
        }
        long givenChecksum = LittleEndianLong.readLong(buf, offset);

        byte[] tmp = new byte[length - 4];
        System.arraycopy(buf, offset + 4, tmp, 0, length - 4);
        checksum.reset();
        checksum.update(tmp);

        long realChecksum = checksum.getValue();
        if (givenChecksum != realChecksum) {
            throw new ZipException(new StringBuffer().append("bad CRC checksum ").append(Long.toHexString(givenChecksum)).append(" instead of ").append(Long.toHexString(realChecksum)).toString());
        }

        int newFlags = LittleEndianShort.readShort(tmp, 0);
        long declaredNameLen = LittleEndianLong.readLong(tmp, 2);
        // The declared name length must fit in the bytes after the 10-byte header; a 16-byte field
        // allows at most 2.
        if (declaredNameLen < 0 || declaredNameLen > tmp.length - 10) {
            throw new ZipException("invalid name length " + declaredNameLen);
        }
        int nameLen = (int)declaredNameLen;
        byte nameBytes[] = new byte[nameLen];
        version = LittleEndianShort.readShort(tmp, 6);
        extraFlags = LittleEndianShort.readShort(tmp, 8);
        if (nameBytes.length == 0) {
            name = "";
        }
        else {
            System.arraycopy(tmp, 10, nameBytes, 0, nameBytes.length);
            name = new String(nameBytes);
        }
        // Bit 0x4000 of the stored flags restores utf8Flag; name must already be set before this
        // point, since computeFlags checks hasName.
        utf8Flag = (newFlags & 0x4000) != 0;
        flags = computeFlags(flags);
        // The final flags come from the parsed word: its low 12 bits are kept and the high bits
        // are rebuilt for the parsed name.
        flags = computeFlags(newFlags);
    }

    @Override
    public final void parseCentralDirectoryData(byte[] buffer, int offset, int length) throws ZipException {
        parseLocalFileData(buffer, offset, length);
    }

    private int computeFlags(int basicFlags) {
        // Keeps bits 0 to 11. With a name it adds 0x8000 and 0x2000; without one it adds 0x4000
        // when utf8Flag is set and 0x8000 otherwise. For example, 0xF123 with a name gives 0xA123.
        int newFlags = basicFlags & 0xfff;
        if (hasName()) {
            newFlags |= 32768 | 8192;
        }
        else if (utf8Flag && !hasName()) {
            newFlags |= 16384;
        }
        else {
            newFlags |= 32768;
        }
        return newFlags;
    }

    @Override
    public Object clone() {
        try {
            UnicodePathExtraField c = (UnicodePathExtraField)super.clone();
            // The shallow copy would share one CRC32 whose state every write and parse resets and
            // updates, so each clone gets its own.
            c.checksum = new CRC32();
            return c;
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
