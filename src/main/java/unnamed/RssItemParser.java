/*
 * Pulls RSS item fields from a token stream read by OneNoteReader: readItem skips ahead to the
 * next item element and fills a five-slot array from its child elements, using readText to gather
 * each child's text including nested markup. The token constants are the event codes returned by
 * next and getEventType.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class RssItemParser {
    private static int UNKNOWN_TOKEN = 0;
    private static int TOKEN_END_DOCUMENT = 1;
    private static int TOKEN_START_TAG = 2;
    private static int TOKEN_END_TAG = 3;
    private static int TOKEN_TEXT = 4;

    private OneNoteReader parser;

    private RssItemParser(Reader reader) throws IOException {
        this.parser = new OneNoteReader(reader);
    }

    // Appends the text of the current element, including nested elements, to the buffer.
    private void readText(StringBuffer strBuf) throws IOException {
        while (TOKEN_END_TAG != parser.next()) {
            switch (parser.getEventType()) {
            // Literal 2 and 4 are TOKEN_START_TAG and TOKEN_TEXT; a nested element is read
            // recursively, so "a<b>c</b>d" yields "acd".
            case 2:
                readText(strBuf);
                break;
            case 4:
                strBuf.append(parser.getText());
            default:
                continue;
            }
        }
    }

    // Reads the next item as title, link, description, date and author;
    // returns null when the document ends first.
    private String[] readItem() throws IOException {
        String[] feedItemData = new String[5];

        while (TOKEN_END_DOCUMENT != parser.next()) {
            if (parser.getEventType() == TOKEN_START_TAG) {
                // Names are lowercased and a prefix is matched or stripped, so "RSS:Item" counts
                // as an item and "dc:date" fills the date slot.
                String strTag = parser.getName().toLowerCase();

                if (strTag.equals("item") || strTag.endsWith(":item")) {
                    while (TOKEN_END_TAG != parser.next()) {
                        if (parser.getEventType() == TOKEN_START_TAG) {
                            String strEntityTag = parser.getName().toLowerCase();

                            int colonInd = strEntityTag.indexOf(":");

                            if (colonInd != -1) {
                                strEntityTag = strEntityTag
                                        .substring(colonInd + 1);
                            }

                            StringBuffer strValue = new StringBuffer();

                            // readText consumes the child up to its end tag, so the inner loop's
                            // next end tag closes the item.
                            readText(strValue);

                            String strTagValue = strValue.toString();

                            if (strEntityTag.equals("title")) {
                                feedItemData[0] = strTagValue;
                            } else if (strEntityTag.equals("link")) {
                                feedItemData[1] = strTagValue;
                            } else if (strEntityTag.equals("description")) {
                                feedItemData[2] = strTagValue;
                            } else if (strEntityTag.equals("date")) {
                                feedItemData[3] = strTagValue;
                            } else if (strEntityTag.equals("author")) {
                                // Other child names are read and dropped; a field with no matching
                                // child stays null.
                                feedItemData[4] = strTagValue;
                            }
                        }
                    }
                    // Returns right after the item's end tag, so the next call continues with the
                    // following item.
                    return feedItemData;
                }
            }
        }
        return null;
    }
}
