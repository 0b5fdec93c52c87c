/*
 * Lets code that writes plain bytes fill zip entries by exposing a ZipOutputStream, built over the
 * caller's stream, through the OutputStream interface. The inner stream is created only by begin,
 * so any call made before begin hits the null field.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive into a stream, entry by entry: begin, then putEntry, write and closeEntry
 * for each entry; close finishes the archive and closes the stream.
 */
public final class ZipWriter extends OutputStream {

    private final OutputStream target;

    /**
     * Set by begin; putEntry, both write methods, closeEntry and close all delegate to it.
     */
    private ZipOutputStream zip;

    public ZipWriter(OutputStream target) {
        Preconditions.checkNotNull(target, "target is null");
        this.target = target;
    }

    public final void begin() {
        zip = new ZipOutputStream(target);
    }

    public final void putEntry(ZipEntryInfo entry) throws IOException {
        zip.putNextEntry(new ZipEntry(entry.getName()));
    }

    @Override
    public final void write(int oneByte) throws IOException {
        zip.write(oneByte);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        // The bytes go into the entry opened by the most recent putEntry, compressed with
        // ZipOutputStream's default method.
        zip.write(buffer, offset, count);
    }

    public final void closeEntry() throws IOException {
        zip.closeEntry();
    }

    @Override
    public final void close() throws IOException {
        zip.close();
    }
}
