/*
 * Base for SOAP messages, with subclasses supplying process. The protected parseEnvelope walks a
 * namespaced pull parser through Envelope, an optional Header and a required Body, collecting
 * header blocks into the response and handing it the body to read. The protected serialize writes
 * the optional XML declaration, the response's own XML and a closing CRLF into a byte array.
 */
package unnamed;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapMessage {
	private String xmlDeclaration = "";
	public String encodingStyle;
	
  protected String namespaceUri;
	public boolean mustUnderstand;
	public String actor;
	
	
	public SoapMessage() {
	}

  public SoapMessage(String namespaceUri) {
    this.namespaceUri = namespaceUri;
  }

  private void setNamespaceUri(String value) {
    this.namespaceUri = value;
  }

  private void setXmlDeclaration(String value) {
    this.xmlDeclaration = value;
  }

  public abstract void process(String targetNS, ResponseHandler response) throws IOException, XmlPullParserException;
  

  protected static void parseEnvelope(ResponseHandler response, InputStream stream) throws XmlPullParserException, IOException {
  	XmlPullParser reader = Xml.newPullParser();
  	// Namespace processing must be on, since every element is matched by namespace as well as by
  	// name.
  	reader.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
  	// A null encoding lets the parser detect the input encoding itself.
  	reader.setInput(stream, null);

  	// Checking for Envelope element
    reader.nextTag();
    // require throws XmlPullParserException when the current event, namespace or name differs, so
    // a document that does not open with Envelope is rejected here.
    reader.require(XmlPullParser.START_TAG, response.namespace, "Envelope");
    response.encodingStyle = reader.getAttributeValue(response.namespace, "encodingStyle");
    reader.nextTag();

    // Checking for Header element
    if (reader.getEventType() == XmlPullParser.START_TAG && reader.getNamespace().equals(response.namespace)
    		&& reader.getName().equals("Header")) {
      SoapHeaderBlock current;

      // Entering Header
      reader.nextTag();

      SoapHeaderReader headers = new SoapHeaderReader();
      headers.read(reader);

      // Counting the non-null headers
      int numHeaders = 0;
      // Blocks read as null are dropped; for example, three read blocks with the middle one null
      // give a headers array of length two, in their original order.
      for (int i = 0; i < headers.size(); i++) {
        if (headers.get(i) != null) numHeaders++;
      }
      // Constructing and copying non-null headers to response.headers
      response.headers = new SoapHeaderBlock[numHeaders];
      int numNonNullHeaders = 0;
      for (int i = 0; i < headers.size(); i++) {
        if ((current = headers.get(i)) != null) {
          response.headers[numNonNullHeaders] = current;
          numNonNullHeaders++;
        }
      }
      // Leaving Header
      reader.require(XmlPullParser.END_TAG, response.namespace, "Header");
      reader.nextTag();
    }

    // Checking for Body element
    reader.require(XmlPullParser.START_TAG, response.namespace, "Body");
    // This overwrites the encodingStyle read from Envelope, and becomes null when Body lacks the
    // attribute.
    response.encodingStyle = reader.getAttributeValue(response.namespace, "encodingStyle");
    response.readBody(reader);
    reader.require(XmlPullParser.END_TAG, response.namespace, "Body");
    reader.nextTag();

    // Checking for End of Envelope element
    reader.require(XmlPullParser.END_TAG, response.namespace, "Envelope");
  }

  private static void reset() {
  }

  protected final byte[] serialize(ResponseHandler response) throws IOException {
    ByteArrayOutputStream stream;
		stream = new ByteArrayOutputStream();
		// The declaration defaults to an empty string, so nothing precedes the serializer's output
		// unless setXmlDeclaration set one.
		stream.write(this.xmlDeclaration.getBytes());
    XmlSerializer writer = Xml.newSerializer();
    writer.setOutput(stream, null);
    response.writeTo(writer);
    writer.flush();
    stream.write('\r');
    stream.write('\n');
    stream.flush();

    return stream.toByteArray();
	}
}
