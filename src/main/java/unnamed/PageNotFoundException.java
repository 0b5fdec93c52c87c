/*
 * A checked exception with a fixed message, so callers must handle a missing page explicitly.
 */
package unnamed;

/**
 * Thrown when a page id is not in the database.
 */
public final class PageNotFoundException extends Exception {
    public PageNotFoundException() {
        super("page not found");
    }
}
