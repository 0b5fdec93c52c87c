/*
 * Streams a package content-types XML document, in the OPC content-types namespace, to an output
 * stream. The constructor writes the XML declaration and opens the Types root. Each writeDefault
 * call adds one Default element that maps a file extension to a MIME type. finish closes the root
 * and flushes the output. Calls must follow that order with finish last, or the document is left
 * unclosed.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import unnamed.Preconditions;

public final class ContentTypesWriter {

    private static final String CONTENT_TYPES_NAMESPACE = "http://schemas.openxmlformats.org/package/2006/content-types";

    private static final String TYPES_TAG = "Types";

    private static final String DEFAULT_TAG = "Default";

    private static final String EXTENSION_ATTR = "Extension";

    private static final String CONTENT_TYPE_ATTR = "ContentType";

    private final XmlSerializer serializer;

    public ContentTypesWriter(OutputStream out) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(out, "outputStream is null");

        final XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        serializer = pullParserFactory.newSerializer();

        // The byte encoding set here must match the "utf-8" that startDocument declares on the
        // next line.
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("utf-8", null);

        // Binding the namespace to the empty prefix makes it the default namespace, so Types and
        // Default are written without a prefix.
        serializer.setPrefix("", CONTENT_TYPES_NAMESPACE);
        serializer.startTag(CONTENT_TYPES_NAMESPACE, TYPES_TAG);
    }

    public final void writeDefault(String extension, String type) throws IOException {
        Preconditions.checkNotNull(extension, "extension is null");
        Preconditions.checkNotNull(type, "type is null");

        serializer.startTag(CONTENT_TYPES_NAMESPACE, DEFAULT_TAG);
        // Both attributes use the empty namespace, so they stay unqualified, as in
        // Extension="png".
        serializer.attribute("", EXTENSION_ATTR, extension);
        serializer.attribute("", CONTENT_TYPE_ATTR, type);
        serializer.endTag(CONTENT_TYPES_NAMESPACE, DEFAULT_TAG);
    }

    public final void finish() throws IOException {
        serializer.endTag(CONTENT_TYPES_NAMESPACE, TYPES_TAG);
        serializer.endDocument();
        // Flushes the buffered XML but does not close the stream, which stays owned by the caller.
        serializer.flush();
    }

}
