package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * This is the interface implemented by the various components that turn raw
 * contents into a series of SAX events.
 *
 */
public interface ContentParser {

    /**
     * This routine should set any property for the content handler.
     *
     * @param key   property name
     * @param value property value
     */
    public void setProperty(String key, String value);

    /**
     * Returns the ContentParser to its initial state so that it
     * may be reused to parse another content start to finish.
     */
    void reset();

    /**
     * This routine parses the content and sends events to the consumer.
     */
    public void parse(Reader reader, ContentHandler consumer)
            throws IOException, SAXException;
}
