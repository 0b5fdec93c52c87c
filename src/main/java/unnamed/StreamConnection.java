package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>StreamConnection</code> defines the interface supported by an
 * stream connection used for service requests, including access to
 * the error stream of a failed request.
 * 
 */
public interface StreamConnection
{
    /**
     * Initiates the connection.
     * 
     * @exception IOException
     *                if an error occurs while connecting.
     */
    void connect() throws IOException;

    /**
     * Sets the request method of the connection.
     * 
     * @param method
     *            a <code>String</code> value containing the name of
     *            the request method.
     * @exception IOException
     *                if an error occurs setting the request method.
     */
    void setMethod(String method) throws IOException;

    /**
     * Sets a header property of the connection.
     * 
     * @exception IOException
     *                if an error occurs setting the header value.
     */
    void setHeader(String name, String value) throws IOException;

    /**
     * Closes the connection.
     * 
     * @exception IOException
     *                if an error occurs while closing.
     */
    void close() throws IOException;

    /**
     * Gets the output stream used to send data with a request.
     * 
     * @return an <code>OutputStream</code> value used to send request
     *         data.
     * @exception IOException
     *                if an error occurs while open the output stream.
     */
    OutputStream openOutputStream() throws IOException;

    /**
     * Gets the input stream which stores the response data for the
     * request.
     * 
     * @return an <code>InputStream</code> value containing the
     *         response.
     * @exception IOException
     *                if an error occurs while open the input stream.
     */
    InputStream openInputStream() throws IOException;

    /**
     * Gets the stream used to read data in a response given an error
     * condition.
     * 
     * @return an <code>InputStream</code> value that contains the
     *         error output stream.
     */
    InputStream getErrorStream();
}
