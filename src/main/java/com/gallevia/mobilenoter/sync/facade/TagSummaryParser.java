/*
 * Pulls through the XML once, acting only on start tags. Each TagType becomes a Section appended
 * to types and remembered by its id; each Tag becomes a PageSummary that points at the Section of
 * its type and is appended to tags. Because the lookup map fills as the file is read, a Tag
 * resolves only when its TagType comes earlier. The reader is always closed, and XML errors
 * surface as IOException.
 */
package com.gallevia.mobilenoter.sync.facade;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PageSummary;
import unnamed.Section;

/**
 * Reads a page's tag_summary.xml: the tag types used on the page and its tags.
 * <pre>
 * &lt;TagSummary&gt;
 *   &lt;TagType id="1" name="To Do" icon="1"/&gt;
 *   &lt;Tag type="1" text="Call Anna" state="0" objectId="oe-12" index="0"/&gt;
 * &lt;/TagSummary&gt;
 * </pre>
 * TagType: id (a number that the file's Tag elements refer to), name (the type's name, which the
 * tags screen groups by) and icon (the tag picture number, 1 and up). Tag: type (the id of its
 * TagType, declared before it), text, state (1 = completed, else 0), objectId (the id of the page
 * element that holds the tag) and index (the tag's index in that element, from 0). Other elements
 * and attributes are ignored; a Tag whose type is not declared is skipped. The file is UTF-8.
 */
public final class TagSummaryParser {
    /**
     * Adds the file's tags to tags and its tag types to types.
     */
    public void parseReader(Reader reader, ArrayList<PageSummary> tags, ArrayList<Section> types)
            throws IOException {
        // Local to each call, so ids from one file never resolve tags of another. A repeated id
        // replaces the earlier entry for later Tags, though both types stay in the list.
        final HashMap<String, Section> typesById = new HashMap<String, Section>();
        try {
            final XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
            xml.setInput(reader);
            // Nesting is not checked: a TagType or Tag start tag counts wherever it appears.
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("TagType".equals(xml.getName())) {
                    final Section type = new Section();
                    type.setName(xml.getAttributeValue(null, "name"));
                    type.setIcon(xml.getAttributeValue(null, "icon"));
                    typesById.put(xml.getAttributeValue(null, "id"), type);
                    types.add(type);
                } else if ("Tag".equals(xml.getName())) {
                    final Section type = typesById.get(xml.getAttributeValue(null, "type"));
                    if (type == null) {
                        continue;
                    }
                    final PageSummary tag = new PageSummary();
                    tag.setType(type);
                    tag.setText(xml.getAttributeValue(null, "text"));
                    // state and index fall back to 0 when the attribute is missing or not an
                    // integer.
                    tag.setState(readInt(xml, "state", 0));
                    tag.setObjectId(xml.getAttributeValue(null, "objectId"));
                    tag.setTagIndex(readInt(xml, "index", 0));
                    tags.add(tag);
                }
            }
        } catch (XmlPullParserException e) {
            // Only the parser's message is kept; the XmlPullParserException is not chained as the
            // cause.
            throw new IOException("Invalid tag summary: " + e.getMessage());
        } finally {
            // Closes the caller's reader on success and on failure, so the caller must not read
            // from it afterwards.
            reader.close();
        }
    }

    private static int readInt(XmlPullParser xml, String name, int defaultValue) {
        try {
            // A missing attribute gives null, and Integer.parseInt(null) throws
            // NumberFormatException too, so both land in the default; state="x" yields 0.
            return Integer.parseInt(xml.getAttributeValue(null, name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
