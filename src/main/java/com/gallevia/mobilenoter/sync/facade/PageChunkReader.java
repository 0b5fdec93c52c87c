package com.gallevia.mobilenoter.sync.facade;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the base64 text of a response stream, from where the caller left it up to the next
 * '<' (the end of the element), as bytes. Closing it closes the response stream.
 */
public final class PageChunkReader extends InputStream {

    private final InputStream source;

    private final int[] decoded = new int[3];

    private int decodedCount;

    private int decodedPos;

    private boolean ended;

    public PageChunkReader(InputStream source) {
        this.source = source;
    }

    @Override
    public final int read() throws IOException {
        if (decodedPos >= decodedCount && !fill()) {
            return -1;
        }
        return decoded[decodedPos++];
    }

    /** Decodes the next group of four base64 characters; false at the end of the text. */
    private boolean fill() throws IOException {
        int bits = 0;
        int count = 0;
        int padding = 0;
        while (count < 4 && !ended) {
            int c = source.read();
            if (c == -1 || c == '<') {
                ended = true;
            } else if (c == '=') {
                padding++;
                bits <<= 6;
                count++;
            } else {
                int value = valueOf(c);
                if (value >= 0) {
                    bits = (bits << 6) | value;
                    count++;
                }
            }
        }
        if (count < 4) {
            // a group cut short: keep its whole bytes
            bits <<= 6 * (4 - count);
            padding += 4 - count;
        }
        decodedCount = count == 0 ? 0 : Math.max(0, 3 - padding);
        decodedPos = 0;
        decoded[0] = (bits >> 16) & 0xff;
        decoded[1] = (bits >> 8) & 0xff;
        decoded[2] = bits & 0xff;
        return decodedCount > 0;
    }

    private static int valueOf(int c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        // whitespace and anything else is skipped
        return -1;
    }

    @Override
    public final void close() throws IOException {
        source.close();
    }
}
