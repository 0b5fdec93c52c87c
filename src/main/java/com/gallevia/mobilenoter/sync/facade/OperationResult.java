/*
 * Immutable pair of a success flag and a message. The message is not null-checked and may be null.
 */
package com.gallevia.mobilenoter.sync.facade;

public final class OperationResult {

    private boolean success;

    private String message;

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final String getMessage() {
        return this.message;
    }

}
