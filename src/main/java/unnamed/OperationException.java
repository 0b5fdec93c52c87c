/*
 * Turns a failed server OperationResult into an AppException that carries the result's message
 * text.
 */
package unnamed;

import com.gallevia.mobilenoter.sync.facade.OperationResult;

/**
 * A server operation that answered with a failure; the message is the server's.
 */
public class OperationException extends AppException {

    /**
     * A null result throws NullPointerException before the exception is built.
     */
    public OperationException(OperationResult result) {
        super(result.getMessage());
    }
}
