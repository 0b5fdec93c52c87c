package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A stand-in for the ksoap2 library, written from its callers: the HTTP transport
 * (HttpTransportSE). Posts the serialized envelope with its SOAPAction and parses the answer
 * (the error stream of a 500 too) back into the envelope.
 */
public class HttpConnectionBase extends SoapMessage {

    private final String url;

    public HttpConnectionBase(String url) {
        this.url = url;
    }

    @Override
    public void process(String soapAction, ResponseHandler envelope) throws IOException, XmlPullParserException {
        execute(soapAction, envelope);
    }

    public void execute(String soapAction, ResponseHandler envelope) throws IOException, XmlPullParserException {
        byte[] request = serialize(envelope);
        StreamConnection connection = openConnection();
        try {
            // ksoap2 sends a quoted empty string when soapAction is null and adds headers such as
            // Content-Length; the stub passes soapAction on unchanged.
            connection.setHeader("SOAPAction", soapAction);
            connection.setHeader("Content-Type", "text/xml; charset=utf-8");
            connection.setMethod("POST");
            OutputStream os = connection.openOutputStream();
            os.write(request);
            os.close();
            InputStream is;
            try {
                is = connection.openInputStream();
            } catch (IOException e) {
                is = connection.getErrorStream();
                if (is == null) {
                    throw e;
                }
            }
            try {
                parseEnvelope(envelope, is);
            } finally {
                is.close();
            }
        } finally {
            connection.close();
        }
    }

    protected StreamConnection openConnection() throws IOException {
        return new PlainConnection(url);
    }

    /** Plain HTTP connection; the error stream is offered only for a 500 (a SOAP fault). */
    private static final class PlainConnection implements StreamConnection {
        private final HttpURLConnection connection;

        PlainConnection(String url) throws IOException {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
        }

        @Override
        public void connect() throws IOException {
            connection.connect();
        }

        @Override
        public void setMethod(String method) throws IOException {
            connection.setRequestMethod(method);
        }

        @Override
        public void setHeader(String name, String value) {
            connection.setRequestProperty(name, value);
        }

        @Override
        public void close() {
            connection.disconnect();
        }

        @Override
        public OutputStream openOutputStream() throws IOException {
            return connection.getOutputStream();
        }

        @Override
        public InputStream openInputStream() throws IOException {
            return connection.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            try {
                // ksoap2's ServiceConnectionSE returns the error stream for any status; the stub
                // offers it only for 500, so on other failures execute rethrows the original
                // IOException.
                return connection.getResponseCode() == 500 ? connection.getErrorStream() : null;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
