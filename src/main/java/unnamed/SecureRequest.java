/*
 * Supplies SecureConnector with a connection built from the stored host, port, path and timeout,
 * with a "Connection: keep-alive" header already set.
 */
package unnamed;

import java.io.IOException;

public final class SecureRequest extends SecureConnector {

    private SecureRequest(String hostName, int port, String contentPath, int timeOut) {
        super(hostName, port, contentPath, timeOut);
        this.hostName = hostName;
        this.port = port;
        this.contentPath = contentPath;
        this.timeOut = timeOut;
    }

    @Override
    protected final StreamConnection openConnection() throws IOException {
        connection = new ConnectionHeaderFilter(this, hostName, port, contentPath, timeOut);
        connection.setHeader("Connection", "keep-alive");

        return connection;
    }

    private final String hostName;

    private final int port;

    private final String contentPath;

    private final int timeOut;

    private SecureConnection connection = null;
}
