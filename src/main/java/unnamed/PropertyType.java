/*
 * Lists three value kinds; private helpers look up a constant by its exact name and return a copy
 * of the values array.
 */
package unnamed;

/**
 * Supported value types.
 *
 */
public enum PropertyType {
    INTEGER,
    DATETIME,
    TEXT;

    private static PropertyType fromName(final String name) {
        return Enum.valueOf(PropertyType.class, name);
    }

    private static PropertyType[] copyValues() {
        return PropertyType.values().clone();
    }
}
