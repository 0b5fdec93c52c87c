/*
 * Mutable holder that pairs a UUID with an int; both fields are public and start unset.
 */
package unnamed;

import java.util.UUID;

/**
 * Extended GUID of a OneNote page element: a GUID plus an integer, read by ExGuidUtil.
 */
public final class ElementGuid {
    public UUID guid;
    public int value;
}
