/*
 * An IOException that carries both sizes in bytes, so a caller can report the shortfall;
 * actualSize 5000 with availableSize 3000 gives the message content of 5000 bytes, 3000 bytes
 * available.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.io.IOException;

/**
 * Content larger than the free space that should receive it.
 */
public final class SizeMismatchException extends IOException {

    private final long actualSize;

    private final long availableSize;

    public SizeMismatchException(long actualSize, long availableSize) {
        super("content of " + actualSize + " bytes, " + availableSize + " bytes available");
        this.actualSize = actualSize;
        this.availableSize = availableSize;
    }

    public final long getActualSize() {
        return actualSize;
    }

    /** The space available. */
    public final long getAvailableSize() {
        return availableSize;
    }
}
