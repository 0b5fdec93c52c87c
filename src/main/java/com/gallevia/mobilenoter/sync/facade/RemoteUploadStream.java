/*
 * OutputStream that collects written bytes in memory and sends them to the server in chunks of
 * getChunkSize bytes. Each chunk goes through uploadContent with the same descriptor. Every write
 * uploads a chunk as soon as the buffer fills, and close uploads whatever remains. AppException
 * from the server is rethrown as IOException to fit the OutputStream contract.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.AppException;
import unnamed.Preconditions;

/**
 * This class provides a stream that implicitly asks to the server when the stream is being written.
 */
public final class RemoteUploadStream extends OutputStream {

    private final RemoteServer server;

    private final ContentDescriptor descriptor;

    private final int chunkSize;

    private final ByteArrayOutputStream buffer;

    public RemoteUploadStream(ContentDescriptor contentDescriptor, RemoteServer remoteServer) {
        Preconditions.checkNotNull(remoteServer, "remoteServer is null");
        Preconditions.checkNotNull(contentDescriptor, "contentDescriptor is null");

        this.server = remoteServer;
        this.descriptor = contentDescriptor;
        this.chunkSize = remoteServer.getChunkSize();
        this.buffer = new ByteArrayOutputStream(chunkSize);
    }

    @Override
    public final void write(int oneByte) throws IOException {
        buffer.write(oneByte);
        if (buffer.size() >= chunkSize) {
            // flushing
            try {
                server.uploadContent(descriptor, buffer.toByteArray());
                // The buffer is reset only after a successful upload, so if the upload fails the
                // full chunk stays buffered.
                buffer.reset();
            } catch (AppException ex) {
                throw new IOException(ex.getMessage());
            }
        }
    }

    @Override
    public final void write(byte[] buf, int pos, int len) throws IOException {
        do {
            // Copies only enough bytes to fill the buffer to chunkSize. Example: chunkSize 4096,
            // 1000 bytes already buffered, len 5000. First 3096 bytes are copied and uploaded,
            // then the remaining 1904 stay buffered.
            int count = Math.min(this.chunkSize - buffer.size(), len);
            buffer.write(buf, pos, count);

            pos += count;
            len -= count;

            if (buffer.size() >= chunkSize) {
                // flushing
                try {
                    server.uploadContent(descriptor, buffer.toByteArray());
                    buffer.reset();
                } catch (AppException ex) {
                    throw new IOException(ex.getMessage());
                }
            }
        } while(len > 0);
    }

    @Override
    public final void close() throws IOException {
        try {
            // Bytes short of a full chunk reach the server only here, because flush is the
            // inherited no-op. A stream with nothing written uploads nothing.
            if (buffer.size() > 0) {
                server.uploadContent(descriptor, buffer.toByteArray());
                buffer.reset();
            }
            super.close();
        } catch (AppException ex) {
            throw new IOException(ex.getMessage());
        }
    }

}
