package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A stand-in for the ksoap2 library, written from its callers (SoapMessage, SyncUtils): the SOAP
 * envelope base (SoapEnvelope) with the envelope namespace, the encoding style and headers of a
 * response, and the body that the subclass reads and writes.
 */
public abstract class ResponseHandler {

    /**
     * The namespace is fixed to SOAP 1.1 here; ksoap2 picks it from the version given to the
     * envelope.
     */
    public String namespace = "http://schemas.xmlsoap.org/soap/envelope/";

    public String encodingStyle;

    public SoapHeaderBlock[] headers;

    /** Reads the body; the parser is on the Body start tag and is left on its end tag. */
    public abstract void readBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** Writes the whole envelope. */
    public abstract void writeTo(XmlSerializer serializer) throws IOException;
}
