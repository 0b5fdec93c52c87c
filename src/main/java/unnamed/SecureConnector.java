/*
 * Builds an https address from host, port and path for the base class, and on each openConnection
 * creates a fresh SecureConnection with the same settings and keeps it as the current one.
 */
package unnamed;

import java.io.IOException;

public class SecureConnector extends HttpConnectionBase {
    private static String PROTOCOL = "https";
    private SecureConnection conn = null;
    private final String host, path;
    private final int port, timeout;

    /**
     * Creates a new <code>SecureConnector</code> instance.
     *
     * @param host a <code>String</code> value representing the host to
     * which this connection will be made.
     * @param port an <code>int</code> value identifying the port
     * number used in this connection.
     * @param path a <code>String</code> value representing the request
     * path.
     * @param timeout an <code>int</code> timeout value passed to the
     * connection.
     */
    public SecureConnector(String host, int port, String path, int timeout) {
        // Parts are joined with no separator added before the path, so the path must start with
        // its own slash.
        super(PROTOCOL + "://" + host + ":" + port + path);

        this.host = host;
        this.port = port;
        this.path = path;
        this.timeout = timeout;
    }

    private SecureConnection getConnection() { return this.conn; }

    @Override
    protected StreamConnection openConnection() throws IOException {
        // Each call replaces the stored connection; the earlier one is not closed here.
        this.conn = new SecureConnection(host, port, path, timeout);
        return getConnection();
    }

}
