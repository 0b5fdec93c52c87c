/*
 * Serves as the application's general checked exception, passing a message, a cause, both or
 * neither straight to Exception; SyncException builds on it, and callers must catch or declare it.
 */
package unnamed;

/**
 * <p>
 * <code>AppException</code> is a general checked exception of the
 * application.
 * </p>
 * 
 */
public class AppException extends Exception
{
    /**
     * Leaves both message and cause unset, so getMessage and getCause return null.
     */
    public AppException()
    {
        super();
    }

    /**
     * Creates a new <code>AppException</code> instance.
     * 
     * @param message
     *            a <code>String</code> value describing the cause of
     *            the exception.
     */
    public AppException(String message)
    {
        super(message);
    }

    /**
     * Creates a new <code>AppException</code> instance.
     * 
     * @param message
     *            a <code>String</code> value describing the cause of
     *            the exception.
     * @param wrapped
     *            a <code>Throwable</code> value that encapsulates the
     *            cause of the exception.
     */
    public AppException(String message, Throwable wrapped)
    {
        super(message, wrapped);
    }

    /**
     * Creates a new <code>AppException</code> instance.
     * 
     * @param wrapped
     *            a <code>Throwable</code> value that encapsulates the
     *            cause of the exception.
     */
    public AppException(Throwable wrapped)
    {
        // Exception fills the message from cause.toString() when the cause is non-null, so a null
        // cause leaves the message null.
        super(wrapped);
    }
}
