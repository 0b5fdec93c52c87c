package unnamed;

import java.io.InputStream;
import java.io.Reader;

/**
 * Implementors of this interface are responsible for creating readers that can parse character data. 
 */
public interface ReaderFactory {

    /**
     * Constructs a reader from a stream.
     * @param stream      input stream
     * @return            reader
     */
    public Reader openReader(InputStream stream);
}
