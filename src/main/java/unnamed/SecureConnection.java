/*
 * Wraps one HttpsURLConnection to a host, port and path behind the StreamConnection interface. The
 * constructor opens the connection object without connecting it. The method and headers go on
 * through setMethod and setHeader, and the streams are then opened. HttpURLConnection rejects
 * request properties and method changes once connected, so those calls must come first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SecureConnection implements StreamConnection {

    public SecureConnection(String hostName, int port, String contentPath, int timeOut) throws IOException {
        // openConnection only creates the connection object; no network traffic happens until
        // connect or a stream is requested.
        connection = (HttpsURLConnection)new URL("https", hostName, port, contentPath).openConnection();
        applyTimeout(timeOut);

    }

    /**
     * The same millisecond value is used for both the connect timeout and the read timeout.
     * Caching is turned off, and output is enabled so a request body can be written.
     */
    private void applyTimeout(int timeOut) {
        connection.setConnectTimeout(timeOut);
        connection.setReadTimeout(timeOut);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
    }

    @Override
    public final void connect() throws IOException {
        connection.connect();
    }

    @Override
    public final void close() {
        connection.disconnect();
    }

    @Override
    public void setHeader(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public final void setMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public final InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    /**
     * HttpURLConnection returns null here when the server sent no error response.
     */
    @Override
    public final InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    private HttpsURLConnection connection = null;
}
