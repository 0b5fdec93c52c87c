/*
 * Narrows AppException for sync failures, forwarding message and cause unchanged. Unlike
 * AppException it has no no-argument constructor, so callers must pass a message, a cause or both.
 */
package unnamed;

public class SyncException extends AppException
{
    public SyncException(String message)
    {
        super(message);
    }

    /**
     * Creates a new <code>SyncException</code> instance.
     * 
     * @param message
     *            a <code>String</code> value describing the cause of
     *            the exception.
     * @param wrapped
     *            a <code>Throwable</code> value that encapsulates the
     *            cause of the exception.
     */
    public SyncException(String message, Throwable wrapped)
    {
        super(message, wrapped);
    }

    /**
     * Creates a new <code>SyncException</code> instance.
     * 
     * @param wrapped
     *            a <code>Throwable</code> value that encapsulates the
     *            cause of the exception.
     */
    public SyncException(Throwable wrapped)
    {
        // The message comes from cause.toString() when the cause is non-null.
        super(wrapped);
    }
}
