package com.gallevia.mobilenoter.sync.facade;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.Preconditions;

/**
 * Unzip wrapper.
 */
public final class ZipUnpacker {

    /**
     * Size of the copy buffer used when writing one entry to disk.
     */
    private static final int BUFFER_SIZE = 4096;

    private final File directory;

    public ZipUnpacker(File directoryOnSdCard) {
        Preconditions.checkNotNull(directoryOnSdCard, "'directoryOnSdCard' must be non-null reference");
        this.directory = directoryOnSdCard;
    }

    /**
     * Unzip given bytes to target directory.
     *
     * @param directoryFullName name of target directory in sd card.
     *                          i.e.) pages/6023b8e9-c04d-4c13-aa59-debed07f2be2
     * @param zip               raw bytes of zip.
     * @throws IOException
     */
    private void unzipBytes(String directoryFullName, byte[] zip) throws IOException {
        if (zip == null) {
            throw new IllegalArgumentException("'zip' argument must be non-null reference");
        }
        extract(directoryFullName, new ByteArrayInputStream(zip));
    }

    /**
     * Extracts every file entry of the zip stream below folder, creating parent folders as needed,
     * and closes the stream when done. Any entry whose path resolves outside the target folder
     * aborts extraction with an IOException.
     */
    public final void extract(String folder, InputStream zin) throws IOException {
        Preconditions.checkNotNull(folder, "folder is null");
        Preconditions.checkNotNull(zin, "inputStream is null");
        // The target folder is created first so that entries at its root have somewhere to go.
        createDirectory(folder);
        String targetDir = folder;
        // The trailing slash lets entry names and their parents be appended to targetDir by plain
        // concatenation.
        if (!targetDir.endsWith("/")) {
            targetDir += "/";
        }
        final File baseDir = new File(directory, targetDir);
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(zin);
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) { // for each entry in zip stream.
                String zipEntryName = ze.getName();

                // directory entries are skipped; parent folders are created per file.
                if (ze.isDirectory()) {
                    ze = zis.getNextEntry();
                    continue;
                }

                // Checked before any directory is created or file written, so an entry such as
                // "../x" fails before touching the disk.
                checkEntryInside(baseDir, zipEntryName);

                String namePart = new File(zipEntryName).getParent();
                if (namePart != null) {
                    createDirectory(targetDir + namePart);
                }

                // Every entry ending in .html, in any case, is written to the same index.html in
                // the target root whatever its own folder. With more than one such entry, the last
                // one wins.
                String name = zipEntryName.toLowerCase(Locale.ENGLISH);
                if (name.endsWith(".html")) {
                    writeHtmlFile(zis, directory.getPath() + "/" + targetDir + "index.html");
                } else {
                    writeFile(zis, directory.getPath() + "/" + targetDir + zipEntryName);
                }
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
        } finally {
            if (zis != null) zis.close();
        }
    }

    /**
     * Ensure the entry resolves to a location inside the target directory.
     *
     * @param baseDir   target directory of the extraction.
     * @param entryName name of the zip entry.
     * @throws IOException when the entry resolves outside the target directory.
     */
    private static void checkEntryInside(File baseDir, String entryName) throws IOException {
        // Canonical paths resolve "..", so the check sees where the entry really lands. The
        // separator suffix keeps a sibling such as "pages2" from passing for "pages".
        final String basePath = baseDir.getCanonicalPath();
        final String entryPath = new File(baseDir, entryName).getCanonicalPath();
        if (!entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("zip entry is outside of target directory: " + entryName);
        }
    }

    /**
     * Remove viewport statement from html and write to file
     *
     * @param zis      Stream containing the html data
     * @param fullPath full path to output file
     * @throws IOException
     */
    private static void writeHtmlFile(ZipInputStream zis, String fullPath) throws IOException {
        // Lines are decoded with the platform default charset and rewritten with "\n" endings. The
        // zip stream is left open for the caller's next entry.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
        final FileWriter writer = new FileWriter(fullPath);
        try {
            String line = reader.readLine();
            while (line != null) {
                // Any line containing a viewport meta tag is dropped whole, including whatever
                // else shares that line.
                if (!line.contains("<meta name=\"viewport\"")) {
                    writer.write(line);
                    writer.write("\n");
                }
                line = reader.readLine();
            }
        } finally {
            writer.close();
        }
    }

    /**
     * write actual file to sd card.
     *
     * @param zin      input stream of current entry in zip stream.
     * @param fullPath full path of file to be created in sd card.
     * @throws IOException
     */
    private static void writeFile(ZipInputStream zin, String fullPath) throws IOException {
        final FileOutputStream fout = new FileOutputStream(fullPath);
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int count = zin.read(buffer);
            // Reading stops at the end of the current entry, where read returns -1.
            while (count > 0) {
                fout.write(buffer, 0, count);
                count = zin.read(buffer);
            }
        } finally {
            fout.close();
        }
    }

    /**
     * create directory in sd card.
     *
     * @param fullPath full path of directory to be created in sd card.
     */
    private void createDirectory(String fullPath) {
        if (fullPath != null) {
            final File file = new File(directory, fullPath);
            // mkdirs also returns false when the folder already exists, so this message is printed
            // on every repeat call as well as on real failures.
            if (!file.mkdirs()) {
                System.err.println("failed to create directory in sd card: " + file.getPath());
            }
        }
    }

}
