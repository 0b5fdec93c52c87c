/*
 * Converts between strings and bytes with a named charset, or with the platform default charset
 * when built without one; accepts reports true for every charset name.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

final class CharsetTextCodec implements TextCodec {

	private final String charset;

	public CharsetTextCodec() {
		this.charset = null;
	}

	public CharsetTextCodec(final String charset) {
		this.charset = charset;
	}

	@Override
	public final boolean accepts(final String theCharset) {
		return true;
	}

	@Override
	public final ByteBuffer encode(final String text) throws IOException {
		// An unsupported charset name surfaces here as UnsupportedEncodingException, which is an
		// IOException.
		return (this.charset == null) ? ByteBuffer.wrap(text.getBytes())
				: ByteBuffer.wrap(text.getBytes(this.charset));
	}

	@Override
	public final String decode(final byte[] buffer) throws IOException {
		return (this.charset == null) ? new String(buffer) : new String(buffer,
				this.charset);
	}
}
