package unnamed;

public final class ArchiveException extends Exception {

    /** Serial version UID. */
    private static final long serialVersionUID = 2772690708123267100L;

    /**
     * Constructs an exception with the given message.
     * @param message     message
     */
    private ArchiveException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the given message and cause.
     * @param message     message
     * @param x           exception cause
     */
    private ArchiveException(String message, Exception x) {
        super(message);
        // The cause is attached after construction. A second initCause on this instance would
        // throw IllegalStateException.
        initCause(x);
    }
}
