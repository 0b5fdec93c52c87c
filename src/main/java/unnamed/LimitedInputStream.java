package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that delegates requests to the underlying
 * InputStream, making sure that only <code>max</code>
 * bytes can be read from it.
 */
public final class LimitedInputStream extends InputStream {
    /** The wrapped input stream */
	private InputStream input;

	/** The maximum number of bytes that can be read */
	private int remaining;

	public LimitedInputStream(InputStream input, int max) {
        this.input = input;
        this.remaining = max;
    }

	/**
	 * {@inheritDoc}
	 */
	public int available() throws IOException {
		int available = input.available();
		// Never reports more than the remaining budget.
		return available >= remaining ? remaining : available;
	}

	/**
	 * {@inheritDoc}
	 */
	public int read() throws IOException {
		// Once the budget is spent, -1 is returned without touching the wrapped stream.
		if (remaining <= 0) {
			return -1;
		}
		remaining--;
		return input.read();
	}

	/**
	 * {@inheritDoc}
	 */
	public int read(byte[] b, int off, int len) throws IOException {
        if (len > remaining) {
            if (remaining <= 0) {
                return -1;
            }
            len = remaining;
        }
        // A -1 from the wrapped stream leaves remaining unchanged.
        int n = input.read(b, off, len);
    	if (n > 0) {
            remaining -= n;
        }
    	return n;
	}

	/**
	 * {@inheritDoc}
	 */
	public void close() {
		// Close errors are swallowed, so this close never throws.
		try {
			input.close();
		} catch (IOException ignored) {
		}
	}

}
