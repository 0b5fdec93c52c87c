/*
 * Narrows SecureConnection so that callers cannot turn on connection closing through a header,
 * while every other header is passed on unchanged.
 */
package unnamed;

import java.io.IOException;

final class ConnectionHeaderFilter extends SecureConnection {
    private final SecureRequest owner;

    ConnectionHeaderFilter(SecureRequest owner, final String target, final int port, String encoding, final int timeout) throws IOException {

        super(target, port, encoding, timeout);
        this.owner = owner;
    }

    @Override
    public final void setHeader(final String name, final String value) {

        // Both the name and the value are matched ignoring case, so only "Connection: close" is
        // dropped; "Connection: keep-alive" still reaches the parent.
        final boolean isClosedConnection = "Connection".equalsIgnoreCase(name) && "close".equalsIgnoreCase(value);

        if (!isClosedConnection) {

            super.setHeader(name, value);
        }
    }
}
