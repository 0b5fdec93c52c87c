package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ResponseHandler;

/**
 * A stand-in for the ksoap2 library, written from its callers: the SOAP 1.1 serialization
 * envelope. {@code bodyOut} is the outgoing body, {@code dotNet} and {@code implicitTypes} the
 * .NET-style flags (body element with a default namespace, no xsi types), {@code getResponse()}
 * the response and {@code write(XmlSerializer)} writes the envelope. Byte arrays
 * go as base64; a response element is read into the class mapped to its name, else into a
 * SoapObject (child elements) or a String (text).
 */
public class SoapSerializationEnvelope extends ResponseHandler {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The outgoing body object. */
    public Object bodyOut;

    /** .NET style: the body element declares its namespace as the default one. */
    public boolean dotNet;

    /** Implicit types: no xsi:type attributes. */
    public boolean implicitTypes;

    /** The body object of the last response read. */
    public Object bodyIn;

    private final HashMap<String, Class<?>> mappings = new HashMap<String, Class<?>>();

    public void addMapping(String namespace, String name, Class<?> clazz) {
        // ksoap2 keys a mapping by namespace and name together; the extra bare-name key here lets
        // the stub match an element of that name in any namespace.
        mappings.put(namespace + ":" + name, clazz);
        mappings.put(name, clazz);
    }

    /**
     * The response: property 0 of the body object, or null; a SOAP fault is thrown as an
     * IOException with its fault string.
     */
    public Object getResponse() throws IOException {
        // ksoap2 parses a Fault body into a SoapFault and throws that; the stub reads it as an
        // ordinary SoapObject and throws a plain IOException that carries only the faultstring
        // text.
        if (bodyIn instanceof SoapObject && "Fault".equals(((SoapObject) bodyIn).getName())
                && namespace.equals(((SoapObject) bodyIn).getNamespace())) {
            SoapObject fault = (SoapObject) bodyIn;
            String message = "SOAP fault";
            for (int i = 0; i < fault.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                fault.getPropertyInfo(i, info);
                if ("faultstring".equals(info.name)) {
                    message = String.valueOf(info.getValue());
                }
            }
            throw new IOException(message);
        }
        if (!(bodyIn instanceof KvmSerializable)) {
            return null;
        }
        KvmSerializable body = (KvmSerializable) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** Writes Envelope, Header and Body with {@code bodyOut} in it; no XML declaration. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("v", namespace);
        writer.startTag(namespace, "Envelope");
        writer.startTag(namespace, "Header");
        writer.endTag(namespace, "Header");
        writer.startTag(namespace, "Body");
        if (bodyOut != null) {
            String ns = bodyOut instanceof SoapObject ? ((SoapObject) bodyOut).getNamespace() : null;
            String name = bodyOut instanceof SoapObject ? ((SoapObject) bodyOut).getName() : bodyOut.getClass().getSimpleName();
            if (dotNet) {
                writer.startTag("", name);
                if (ns != null) {
                    writer.attribute(null, "xmlns", ns);
                }
                writeValue(writer, bodyOut);
                writer.endTag("", name);
            } else {
                writer.startTag(ns, name);
                writeValue(writer, bodyOut);
                writer.endTag(ns, name);
            }
        }
        writer.endTag(namespace, "Body");
        writer.endTag(namespace, "Envelope");
    }

    @Override
    public void writeTo(XmlSerializer writer) throws IOException {
        write(writer);
    }

    private void writeValue(XmlSerializer writer, Object value) throws IOException {
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof byte[]) {
            writeType(writer, "base64Binary");
            writer.text(Base64.getEncoder().encodeToString((byte[]) value));
        } else if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                writer.startTag(info.namespace, info.name);
                writeValue(writer, object.getProperty(i));
                writer.endTag(info.namespace, info.name);
            }
        } else {
            if (value instanceof Integer) {
                writeType(writer, "int");
            } else if (value instanceof Long) {
                writeType(writer, "long");
            } else if (value instanceof Boolean) {
                writeType(writer, "boolean");
            } else if (value instanceof String) {
                writeType(writer, "string");
            }
            // Any other type goes out through toString here, where ksoap2 throws a
            // RuntimeException for a class it cannot serialize.
            writer.text(value.toString());
        }
    }

    private void writeType(XmlSerializer writer, String type) throws IOException {
        if (!implicitTypes) {
            writer.attribute(XSI, "type", "d:" + type);
        }
    }

    /**
     * Reads the Body's child elements (the parser is on the Body start tag); the first one becomes
     * {@link #bodyIn}. Stops on the Body end tag.
     */
    @Override
    public void readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            Object value = read(parser, null);
            if (bodyIn == null) {
                bodyIn = value;
            }
            parser.nextTag();
        }
    }

    /** Reads the element the parser is on, up to its end tag. */
    private Object read(XmlPullParser parser, Object expected) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            skip(parser);
            return null;
        }
        // ksoap2 picks the class from the xsi:type attribute, falling back to the expected type;
        // the stub ignores xsi:type and looks up the element's own name.
        Class<?> type = mappings.get(ns + ":" + name);
        if (type == null) {
            type = mappings.get(name);
        }
        if (type == null && expected instanceof Class && KvmSerializable.class.isAssignableFrom((Class<?>) expected)) {
            type = (Class<?>) expected;
        }
        if (type != null) {
            KvmSerializable object;
            try {
                object = (KvmSerializable) type.newInstance();
            } catch (Exception e) {
                throw new XmlPullParserException("cannot create " + type + ": " + e);
            }
            readProperties(parser, object);
            return object;
        }

        StringBuilder text = null;
        parser.next();
        while (parser.getEventType() == XmlPullParser.TEXT) {
            if (text == null) {
                text = new StringBuilder();
            }
            text.append(parser.getText());
            parser.next();
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            SoapObject object = new SoapObject(ns, name);
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                String childName = parser.getName();
                object.addProperty(childName, read(parser, null));
                parser.nextTag();
            }
            return object;
        }
        if (expected == PropertyInfo.STRING_CLASS) {
            return text == null ? "" : text.toString();
        } else if (expected == PropertyInfo.INTEGER_CLASS) {
            return Integer.valueOf(text.toString().trim());
        } else if (expected == PropertyInfo.LONG_CLASS) {
            return Long.valueOf(text.toString().trim());
        } else if (expected == PropertyInfo.BOOLEAN_CLASS) {
            return Boolean.valueOf(text.toString().trim());
        }
        // ksoap2 gives a SoapPrimitive for a text-only element of unknown type; the stub gives a
        // plain String, and an empty SoapObject when there is no text.
        return text == null ? new SoapObject(ns, name) : text.toString();
    }

    /** Each child element goes to the property of the same name; unknown ones are skipped. */
    private void readProperties(XmlPullParser parser, KvmSerializable object) throws IOException, XmlPullParserException {
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            int index = -1;
            PropertyInfo info = new PropertyInfo();
            for (int i = 0; i < object.getPropertyCount() && index < 0; i++) {
                info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                if (name.equals(info.name)) {
                    index = i;
                }
            }
            if (index < 0) {
                skip(parser);
            } else {
                Object value = read(parser, info.type);
                if (value != null) {
                    object.setProperty(index, value);
                }
            }
        }
    }

    /** Skips the element the parser is on, leaving it on its end tag. */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
