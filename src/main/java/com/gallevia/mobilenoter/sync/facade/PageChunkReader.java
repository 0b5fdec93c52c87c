/*
 * Wraps a response stream in two layers: TextUpToTag stops at the first '<', and Android's
 * Base64InputStream decodes the text before it. Reads therefore return the decoded bytes of one
 * element's text.
 */
package com.gallevia.mobilenoter.sync.facade;

import android.util.Base64;
import android.util.Base64InputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the base64 text of a response stream, from where the caller left it up to the next
 * '<' (the end of the element), as bytes. Closing it closes the response stream.
 */
public final class PageChunkReader extends FilterInputStream {

    public PageChunkReader(InputStream source) {
        super(new Base64InputStream(new TextUpToTag(source), Base64.DEFAULT));
    }

    /** The source up to the next '<', read byte by byte so that nothing after it is taken. */
    private static final class TextUpToTag extends InputStream {

        private final InputStream source;

        private boolean ended;

        TextUpToTag(InputStream source) {
            this.source = source;
        }

        @Override
        public int read() throws IOException {
            // Once ended, the source is never read again, so nothing past the '<' is consumed. The
            // '<' itself is taken from the source and does not come back to the caller.
            int c = ended ? -1 : source.read();
            ended = c == -1 || c == '<';
            return ended ? -1 : c;
        }

        @Override
        public void close() throws IOException {
            source.close();
        }
    }
}
