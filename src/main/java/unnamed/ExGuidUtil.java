package unnamed;

/**
 * Utilities for handling and reading ExGuids.
 */
public final class ExGuidUtil {
    
	/**
	 * Return true if the specified object is an ExGuid that equals to this
	 * exGuid.
	 * 
	 * @param obj
	 *            The object to compare against.
	 * @param exGuid
	 *            ExGuid to compare this object against.
	 * @return True if the specified object is equal to this Guid.
	 */
    public static boolean equalsExGuid(Object obj, ElementGuid exGuid) {
        // Same reference, including both null, counts as equal.
        if (obj == exGuid) {
            return true;
        }

        if ((obj == null) || (exGuid == null) || !(obj instanceof ElementGuid)) {
            return false;
        }
        
        ElementGuid exObj = (ElementGuid) obj;
        // A null guid on obj never compares equal, even when exGuid's guid is null too.
        return (exObj.value == exGuid.value)
                && (exObj.guid != null) && exObj.guid.equals(exGuid.guid);
    }
    
    /**
     * Calculate hash code for an exguid.
     * 
     * @param exguid The exguid.
     * @return The hash code.
     */
    public static int hashExGuid(ElementGuid exguid) {
        // exguid and its guid must be non-null. Objects that are equal share guid and value, so
        // their hashes match.
        return exguid.guid.hashCode() ^ exguid.value;
    }
    
    /**
     * Is this ExGuid of all zeros?
     * 
     * @param exguid The exguid.
     */
    public static boolean isZeroExGuid(ElementGuid exguid) {
        // True only when all 128 guid bits and the value are zero.
        return (exguid.guid.getLeastSignificantBits() == 0)
                && (exguid.guid.getMostSignificantBits() == 0)
                && (exguid.value == 0);
    }
    
}
