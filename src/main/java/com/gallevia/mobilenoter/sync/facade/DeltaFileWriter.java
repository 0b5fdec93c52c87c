/*
 * Serializes the page's stored commands into one XML document on the given stream, in the order
 * CommandStore returns them. Each command becomes one element with optional type and date
 * attributes and one child element per argument.
 */
package com.gallevia.mobilenoter.sync.facade;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import unnamed.Command;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.KeyValuePair;
import unnamed.SyncUtils;

/**
 * Writes the edit commands recorded for a page as DeltaFile.xml:
 * {@code <Commands><Command Type=".." Date=".." Timestamp=".."><Argument Key=".." Value=".."/>}.
 */
public final class DeltaFileWriter {

    /**
     * The stream is flushed, not closed: it is the zip entry of the upload.
     */
    public static void writeDeltaFile(FeedEntry page, SQLiteDatabase db, OutputStream out) throws IOException, XmlPullParserException {
        final XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("utf-8", null);
        serializer.startTag("", "Commands");
        for (Command command : new CommandStore(db).getPageCommands(page)) {
            serializer.startTag("", "Command");
            // Type and Date are written only when present, so a command element may lack them;
            // Timestamp is always written.
            if (command.getType() != null) {
                serializer.attribute("", "Type", command.getType());
            }
            if (command.getDate() != null) {
                serializer.attribute("", "Date", SyncUtils.formatIsoDate(command.getDate()));
            }
            // The Timestamp attribute takes the command's getPageId value as a decimal string.
            serializer.attribute("", "Timestamp", String.valueOf(command.getPageId()));
            for (KeyValuePair argument : command.getArguments()) {
                serializer.startTag("", "Argument");
                serializer.attribute("", "Key", argument.getKey());
                serializer.attribute("", "Value", argument.getValue());
                serializer.endTag("", "Argument");
            }
            serializer.endTag("", "Command");
        }
        serializer.endTag("", "Commands");
        serializer.endDocument();
        // endDocument does not close out, and the serializer may still hold buffered text; the
        // flush makes sure all of it has reached the stream before the caller continues.
        serializer.flush();
    }
}
