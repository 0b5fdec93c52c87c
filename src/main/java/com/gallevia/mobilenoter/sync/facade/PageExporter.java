/*
 * Packs one page's folder on disk into a zip written to the caller's stream. export opens a
 * ZipWriter and adds, in order: the files of each media folder, the page metadata files, the
 * page's index.html under a name built from its external uid, a delta file built from the
 * database, and a [Content_Types].xml entry. Every file on disk goes through addFile, which copies
 * it through a shared buffer and records its extension in fileExtensions. The content types entry
 * must therefore come last, because it lists every extension recorded during that export.
 */
package com.gallevia.mobilenoter.sync.facade;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.FeedEntry;
import unnamed.Preconditions;
import unnamed.SizeFormatter;
import unnamed.ZipEntryInfo;
import unnamed.ZipWriter;

/**
 * Exporing a page to SDCard as zipped bytes.
 */
public final class PageExporter {

    private static final String OCTET_STREAM_MIME_TYPE = "application/octet-stream";

    /**
     * Every addFile call shares this buffer, so one instance must not export two pages at once.
     */
    private final byte[] copyBuffer = new byte[4096];

    private final DeltaFileWriter deltaWriter = new DeltaFileWriter();

    /**
     * page folder in putting more than one page.
     */
    private final File pagesDir;

    /**
     * extensions of the added files. This is cleared whenever exporting each page as a zip data.
     */
    private final HashSet<String> fileExtensions = new HashSet<String>();

    /**
     * Pages are read from folders under pageDirectory named by page external uid.
     */
    public PageExporter(File pageDirectory) {
        Preconditions.checkNotNull(pageDirectory, "pagesDir is null");
        this.pagesDir = pageDirectory;
    }

    /**
     * Content types come last because they list the extensions recorded while the earlier steps
     * added files. The delta and content types entries record no extension themselves.
     */
    public final void export(FeedEntry page, SQLiteDatabase db, OutputStream os) throws IOException {
        Preconditions.checkNotNull(page, "page is null");
        Preconditions.checkNotNull(os, "outputStream is null");
        Preconditions.checkNotNull(db, "db is null");

        // Without this reset, extensions left over from a previous export would appear in this
        // page's content types.
        fileExtensions.clear();
        final File directory = new File(pagesDir, page.getExternalUid());
        final ZipWriter zipWriter = new ZipWriter(os);
        zipWriter.begin();
        try {
            for (String folderName : MEDIA_FOLDERS) {
                addFolderFiles(new File(directory, folderName), zipWriter);
            }
            addPageMetadata(directory, zipWriter);
            addIndexHtml(page, directory, zipWriter);
            writeDeltaFile(page, db, zipWriter);
            writeContentTypes(zipWriter);
        } finally {
            // This runs even when a step throws, so the ZipWriter is always closed.
            zipWriter.close();
        }
    }

    /**
     * from <code>index.html</code> to <code>ECD23F43-2182-44CE-98AB-820AA287F44E.html</code>
     */
    private void addIndexHtml(FeedEntry page, File directory, ZipWriter zipWriter) throws IOException {
        // Unlike the media and metadata files, index.html is not checked for existence. If it is
        // missing, FileInputStream throws FileNotFoundException and the export fails.
        final File entry = new File(directory, INDEX_HTML_ENTRY);
        // The external uid is URL-encoded so that characters not allowed in a name become an entry
        // name that is safe to use.
        final String renamed = URLEncoder.encode(page.getExternalUid(), "UTF-8") + ".html";
        addFile(entry, zipWriter, renamed);
    }

    private static final String DELTA_FILE_ENTRY = "DeltaFile.xml";
    /**
     * The entry is opened before the XML is written and closed in finally, so a failed write still
     * ends the entry.
     */
    private static void writeDeltaFile(FeedEntry page, SQLiteDatabase db, ZipWriter zipWriter) throws IOException {
        zipWriter.putEntry(new ZipEntryInfo(DELTA_FILE_ENTRY));
        try {
            DeltaFileWriter.writeDeltaFile(page, db, zipWriter);
        } catch (XmlPullParserException e) {
            // The XML error is rethrown as an IOException, so export only ever throws one checked
            // exception type.
            throw new IOException("Failed to create delta file");
        } finally {
            zipWriter.closeEntry();
        }
    }

    private static final String CONTENT_TYPES_ENTRY = "[Content_Types].xml";

    /**
     * Lists each extension recorded by addFile with its MIME type from MimeTypeMap. When the map
     * has no type for an extension, application/octet-stream is used. Because the extensions come
     * from a HashSet, the Default elements appear in no fixed order.
     */
    private void writeContentTypes(ZipWriter zipWriter) throws IOException {
        zipWriter.putEntry(new ZipEntryInfo(CONTENT_TYPES_ENTRY));
        try {
            final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            try {
                // The writer serializes straight into the open zip entry. Its finish call flushes
                // but does not close the zip stream, so closeEntry can still follow.
                final ContentTypesWriter writer = new ContentTypesWriter(zipWriter);
                for (String extension : fileExtensions) {
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    if (mimeType == null) {
                        mimeType = OCTET_STREAM_MIME_TYPE;
                    }
                    writer.writeDefault(extension, mimeType);
                }
                writer.finish();
            } catch (XmlPullParserException e) {
                throw new IOException("Failed to create content types file");
            }
        } finally {
            zipWriter.closeEntry();
        }
    }

    private static final String[] MEDIA_FOLDERS = new String[] {
            "Image",
            "Ink",
            "Inserted",
            "Media",
            "Thumbnail64"
    };

    /**
     * A missing folder is skipped, and so is a null result from listFiles. Subfolders are not
     * entered. Each entry is named folder, separator, then file name, for example Image/a.png
     * where the separator is '/'.
     */
    private void addFolderFiles(File folder, ZipWriter zipWriter) throws IOException {
        if (folder.exists()) {
            final File[] files = folder.listFiles();
            if (files != null) {
                final String folderName = folder.getName();
                for (File file : files) {
                    if (file.isFile()) {
                        addFile(file, zipWriter, folderName + File.separatorChar + file.getName());
                    }
                }
            }
        }
    }

    private static final String INDEX_HTML_ENTRY = "index.html";
    private static final String PAGE_XML = "page.xml";
    private static final String TAG_SUMMARY_XML = "tag_summary.xml";
    private static final String SEARCH_CONTENT_TXT = "search_content.txt";

    private static final String[] PAGE_METADATA_FILES = new String[] {
            PAGE_XML,
            SEARCH_CONTENT_TXT,
            TAG_SUMMARY_XML
    };

    /**
     * Each metadata file is optional, and any missing one is left out without error. The files
     * that exist are stored at the zip root under their own names.
     */
    private void addPageMetadata(File directory, ZipWriter zipWriter) throws IOException {
        if (directory.exists()) {
            for (String fileEntry : PAGE_METADATA_FILES) {
                final File entry = new File(directory, fileEntry);
                if (entry.isFile()) {
                    addFileEntry(entry, zipWriter);
                }
            }
        }
    }

    /**
     * adding single file.
     *
     * @param file      file to add.
     * @param zipWriter writer to add the file to.
     * @throws IOException when exception occurs while adding file.
     */
    private void addFileEntry(File file, ZipWriter zipWriter) throws IOException {
        addFile(file, zipWriter, null);
    }

    /**
     * adding single file with renaming.
     *
     * @param file      file to add.
     * @param zipWriter writer to add the file to.
     * @param fileName  name after adding file.
     * @throws IOException when exception occurs while adding file.
     */
    private void addFile(File file, ZipWriter zipWriter, String fileName) throws IOException {
        // The extension is taken from the on-disk name, not the entry name. It is recorded before
        // the file is opened, so it stays listed even if opening the file fails.
        final String name = file.getName();
        fileExtensions.add(SizeFormatter.extensionOf(name));

        final FileInputStream is = new FileInputStream(file);
        try {
            // When fileName is null, the on-disk name is used as the entry name.
            final ZipEntryInfo zipEntry = new ZipEntryInfo(fileName != null ? fileName : name);
            zipWriter.putEntry(zipEntry);
            try {
                // read returns -1 at end of file. It cannot return 0 with this non-empty buffer,
                // so the count > 0 test stops the copy only at end of file.
                int count = is.read(copyBuffer);
                while (count > 0) {
                    zipWriter.write(copyBuffer, 0, count);
                    count = is.read(copyBuffer);
                }
            } finally {
                // The entry is closed in finally, so a read failure cannot leave it open. The
                // input file is closed by the outer finally.
                zipWriter.closeEntry();
            }
        } finally {
            is.close();
        }
    }

}
