/*
 * Holds the entry name that ZipWriter.putEntry turns into a new ZipEntry; the constructor checks
 * it against null.
 */
package unnamed;

/**
 * The name of an entry to write with {@link ZipWriter} ('/' separated path).
 */
public final class ZipEntryInfo {

    private final String name;

    public ZipEntryInfo(String name) {
        Preconditions.checkNotNull(name, "name is null");
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
