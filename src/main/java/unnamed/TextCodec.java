/*
 * Converts between text and bytes, and reports whether it accepts a named charset.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

interface TextCodec {
  boolean accepts(final String charset);
  ByteBuffer encode(final String text) throws IOException;
  String decode(final byte[] bytes) throws IOException;
}
