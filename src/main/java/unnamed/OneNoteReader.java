/*
 * Wraps an Android XmlPullParser so that callers read XML from a Reader one event at a time and
 * only ever handle IOException. Each checked XmlPullParserException is rethrown as an IOException
 * that keeps the same message and has the parser error as its cause. The input is set once in the
 * constructor, and callers then loop on next until it returns END_DOCUMENT.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull reader of RssItemParser: an XmlPullParser over a Reader (same event codes) whose parse
 * errors come out as IOException.
 */
final class OneNoteReader {
    private final XmlPullParser parser = Xml.newPullParser();

    OneNoteReader(Reader reader) throws IOException {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    int next() throws IOException {
        try {
            return parser.next();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    int getEventType() throws IOException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * getName and getText need no wrapping because they declare no checked exception; they give
     * null for events that have no name or no text.
     */
    String getName() {
        return parser.getName();
    }

    String getText() {
        return parser.getText();
    }
}
