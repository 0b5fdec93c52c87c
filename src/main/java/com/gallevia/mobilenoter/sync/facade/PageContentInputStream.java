/*
 * Reads a remote page's content lazily. The first read asks the server for its ContentChunkInfo;
 * then each chunk stream is opened by content id and index, drained, closed and replaced by the
 * next. The state in chunks, nextChunk, chunk and total only moves forward. close releases just
 * the open chunk, so a later read would open the following one.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AppException;
import unnamed.Preconditions;
import unnamed.SizeCallback;

/**
 * The content of a remote page as one stream: asks the server for the page's chunks when first
 * read, then reads chunks 0 to n-1 one after the other, closing each. After each chunk the
 * progress listener is told the number of bytes read so far.
 */
public final class PageContentInputStream extends InputStream {

    private final RemotePageInfo page;

    private final RemoteServer server;

    private SizeCallback progressListener;

    private ContentChunkInfo chunks;

    private int nextChunk;

    private InputStream chunk;

    /**
     * Bytes handed to callers so far across all chunks; this is the value the listener receives.
     */
    private long total;

    public PageContentInputStream(RemotePageInfo page, RemoteServer server) {
        Preconditions.checkNotNull(page, "page is null");
        Preconditions.checkNotNull(server, "server is null");
        this.page = page;
        this.server = server;
    }

    public final void setProgressListener(SizeCallback progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public final int read() throws IOException {
        byte[] one = new byte[1];
        // The mask maps the byte to 0..255, so a byte of 0xFF is not mistaken for the -1 end of
        // stream.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        // A chunk read giving 0 or -1 closes that chunk and tries the next, so empty chunks are
        // skipped. With chunks of 5, 0 and 3 bytes, reads return 5, then 3, then -1, and the
        // listener hears 5, 5 and 8.
        while (chunk != null || openNextChunk()) {
            int count = chunk.read(buffer, offset, length);
            if (count > 0) {
                total += count;
                return count;
            }
            closeChunk();
        }
        return -1;
    }

    private boolean openNextChunk() throws IOException {
        try {
            if (chunks == null) {
                // Fetched on the first open only; if the call throws, chunks stays null and the
                // next read asks again.
                chunks = server.getPageContentInfo(page);
            }
            if (nextChunk >= chunks.getChunksCount()) {
                return false;
            }
            chunk = server.openContent(chunks.getContentId(), nextChunk);
        } catch (AppException e) {
            // AppException is wrapped so callers see only the IOException of the InputStream
            // contract.
            throw new IOException("failed to read content of page " + page.getName(), e);
        }
        if (chunk == null) {
            throw new IOException("chunk " + nextChunk + " of page " + page.getName() + " did not come");
        }
        // The index advances only after a chunk has actually opened.
        nextChunk++;
        return true;
    }

    private void closeChunk() throws IOException {
        chunk.close();
        chunk = null;
        if (progressListener != null) {
            try {
                // Anything the listener throws ends the read: an IOException passes through
                // unchanged, and anything else is wrapped in one.
                progressListener.check(Long.valueOf(total));
            } catch (IOException e) {
                throw e;
            } catch (Throwable e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public final void close() throws IOException {
        if (chunk != null) {
            chunk.close();
            chunk = null;
        }
    }
}
