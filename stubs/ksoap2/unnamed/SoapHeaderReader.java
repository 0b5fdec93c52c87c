/*
 * Holds a node's children as type-tagged pairs, parsed from XML and serialized back to XML.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A stand-in for the ksoap2 library, written from its callers (SoapMessage, SoapHeaderBlock): the
 * kdom Node, a list of typed children (elements, text), read from and written to XML.
 */
public class SoapHeaderReader {

    /** Each child is a pair {Integer type, Object child}; elements are SoapHeaderBlocks. */
    protected Vector children;

    /** Creates the element for a child of this node. */
    public SoapHeaderBlock createElement(String ns, String name) {
        SoapHeaderBlock block = new SoapHeaderBlock();
        block.namespace = ns == null ? "" : ns;
        block.name = name;
        return block;
    }

    public void addChild(int type, Object child) {
        // Unlike kdom's Node, this stub has no check that rejects a null child or a child whose
        // class does not match its type.
        if (children == null) {
            children = new Vector();
        }
        children.addElement(new Object[] { Integer.valueOf(type), child });
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public int size() {
        return getChildCount();
    }

    /** The child at i if it is an element, else null. */
    public SoapHeaderBlock get(int i) {
        Object child = ((Object[]) children.elementAt(i))[1];
        return child instanceof SoapHeaderBlock ? (SoapHeaderBlock) child : null;
    }

    /** Reads children up to the end tag of the enclosing element (or the end of the document). */
    public void read(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (true) {
            int type = parser.getEventType();
            if (type == XmlPullParser.START_TAG) {
                SoapHeaderBlock child = createElement(parser.getNamespace(), parser.getName());
                addChild(XmlPullParser.START_TAG, child);
                child.read(parser);
            } else if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                return;
            } else {
                if (parser.getText() != null) {
                    addChild(type == XmlPullParser.ENTITY_REF ? XmlPullParser.TEXT : type, parser.getText());
                }
                parser.nextToken();
            }
        }
    }

    public void write(XmlSerializer writer) throws IOException {
        writeChildren(writer);
        writer.flush();
    }

    public void writeChildren(XmlSerializer writer) throws IOException {
        // Processing instructions, doctype declarations and entity references are silently dropped
        // here, whereas kdom's Node writes them out.
        for (int i = 0; i < getChildCount(); i++) {
            Object[] entry = (Object[]) children.elementAt(i);
            int type = ((Integer) entry[0]).intValue();
            if (entry[1] instanceof SoapHeaderBlock) {
                ((SoapHeaderBlock) entry[1]).write(writer);
            } else if (type == XmlPullParser.IGNORABLE_WHITESPACE) {
                writer.ignorableWhitespace((String) entry[1]);
            } else if (type == XmlPullParser.CDSECT) {
                writer.cdsect((String) entry[1]);
            } else if (type == XmlPullParser.COMMENT) {
                writer.comment((String) entry[1]);
            } else if (type == XmlPullParser.TEXT) {
                writer.text((String) entry[1]);
            }
        }
    }
}
