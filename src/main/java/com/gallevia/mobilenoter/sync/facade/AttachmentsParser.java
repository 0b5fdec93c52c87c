/*
 * Collects the plain files directly inside the Inserted and Media subfolders of a page folder into
 * Attachment records, Inserted first, each typed by its extension through Android's MimeTypeMap.
 */
package com.gallevia.mobilenoter.sync.facade;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;

import unnamed.Attachment;
import unnamed.SizeFormatter;

/**
 * Lists a page folder's attachments: the files in its Inserted and Media folders.
 */
public final class AttachmentsParser {

    private static final String[] ATTACHMENT_FOLDERS = new String[] { "Inserted", "Media" };

    /** Each file gets its name, full path, size and the MIME type of its extension. */
    public static ArrayList<Attachment> parseAttachments(String pageDir) {
        final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        for (String folderName : ATTACHMENT_FOLDERS) {
            final File[] files = new File(pageDir, folderName).listFiles();
            // listFiles gives null when the folder is missing or not a directory, so such a folder
            // contributes nothing instead of failing.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Subfolders are skipped, not descended into.
                if (!file.isFile()) {
                    continue;
                }
                final Attachment attachment = new Attachment();
                attachment.setName(file.getName());
                attachment.setPath(file.getPath());
                attachment.setSize(file.length());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        SizeFormatter.extensionOf(file.getName()));
                // When the map knows no type for the extension, the generic binary type is used,
                // so mimeType is never null.
                attachment.setMimeType(mimeType != null ? mimeType : "application/octet-stream");
                attachments.add(attachment);
            }
        }
        return attachments;
    }
}
