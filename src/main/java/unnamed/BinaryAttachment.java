/*
 * Holds a block's primary and optional secondary byte streams, reporting sizes and contents with
 * the secondary side falling back to the primary whenever no secondary bytes were set. Setters
 * copy a slice of the caller's array into a fresh array sized to the count, and reads go through
 * ByteArrays.copy. Setting the secondary stream first also fills the primary one, so the order of
 * setter calls decides what the primary holds.
 */
package unnamed;

/**
 * <code>BinaryAttachment</code> is a file block holding a primary and
 * an optional secondary byte array.
 *
 */
public final class BinaryAttachment implements BlockData {
    
    /**
     * One type code instance, assigned in the static block, is returned by every attachment.
     */
    private static final LittleEndianShort DEFAULT_TYPE_CODE; 

    /**
     * Bytes of the primary stream of this block.
     */
    private byte[] primaryBytes;

    /**
     * Bytes of the secondary stream of this block.
     */
    private byte[] secondaryBytes;
    
    /**
     * Gets a reference to the type code of an
     * <code>BinaryAttachment</code>. This is the bit value
     * <code>0xACC1</code>.
     *
     * @return a <code>LittleEndianShort</code> instance containing the
     * type code value.
     */
    @Override
    public final LittleEndianShort getTypeCode() {
        return DEFAULT_TYPE_CODE;
    }

    /**
     * Gets the size of the primary block associated with this file
     * block.
     *
     * @return a <code>LittleEndianShort</code> instance containing the
     * value for the size of the primary block data associated with
     * this file block.
     *
     */
    @Override
    public final LittleEndianShort getPrimarySize() {
        // An attachment with nothing set reports size 0 rather than failing.
        return new LittleEndianShort(this.primaryBytes == null ? 0 : this.primaryBytes.length);
    }

    /**
     * Gets the size of the secondary block, or the primary size if no
     * secondary bytes are set.
     *
     * @return a <code>LittleEndianShort</code> instance containing the
     * secondary size.
     *
     */
    @Override
    public final LittleEndianShort getSecondarySize() {
        // Falls back to the primary size, which is itself 0 if nothing is set.
        return this.secondaryBytes == null ? getPrimarySize() : new LittleEndianShort(this.secondaryBytes.length);
    }

    /**
     * Gets the bytes in the primary stream associated with this file
     * block.
     *
     * @return a <code>byte</code> array containing the primary bytes
     * for this file block.
     */
    @Override
    public final byte[] getPrimaryBytes() {
        return ByteArrays.copy(this.primaryBytes);
    }

    /**
     * Gets the bytes used in the secondary streams associated with
     * file block, or the primary bytes if no secondary bytes are set.
     *
     * @return a <code>byte</code> array containing the secondary
     * bytes for this file block.
     *
     */
    @Override
    public final byte[] getSecondaryBytes() {
        return this.secondaryBytes == null ? ByteArrays.copy(this.primaryBytes) : ByteArrays.copy(this.secondaryBytes);
    }

    /**
     * Sets the primary bytes associated with this file block.
     *
     * @param bytes a value of type 'byte[]'
     * @param start the offset of the first byte to copy
     * @param end the number of bytes to copy
     */
    @Override
    public final void setPrimaryBytes(byte[] bytes, int start, int end) {
        // The third parameter is a count, not an end index: bytes of length 10 with start 2 and
        // end 5 copy indices 2 to 6 into a 5-byte array; start plus end beyond the source length
        // makes arraycopy throw, and a negative count fails on allocation.
        this.primaryBytes = new byte[end];
        System.arraycopy(bytes, start, this.primaryBytes, 0, end);
    }
    
    /**
     * <p>Sets the secondary bytes associated with this file
     * block.</p>
     * 
     * If no primary bytes have been set yet, the same bytes are also
     * used as the primary bytes.
     *
     * @param bytes a value of type <code>byte[]</code>
     * @param start the offset of the first byte to copy
     * @param end the number of bytes to copy
     */
    @Override
    public final void setSecondaryBytes(byte[] bytes, int start, int end) {
        this.secondaryBytes = new byte[end];
        System.arraycopy(bytes, start, this.secondaryBytes, 0, end);
        // Only an unset primary is filled; an earlier setPrimaryBytes call is kept, while a later
        // one replaces this copy.
        if (this.primaryBytes == null)
            setPrimaryBytes(bytes, start, end);
    }
    
    static {
        DEFAULT_TYPE_CODE = new LittleEndianShort(0xACC1);
    }
         
}
