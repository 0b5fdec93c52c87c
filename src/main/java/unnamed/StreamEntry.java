/*
 * Describes an entry in a stream listing: name, directory flag, date and size.
 */
package unnamed;

import java.util.Date;

public interface StreamEntry {

	/**
	 * Returned by getSize when the size is not known.
	 */
	public static final long UNKNOWN_SIZE = -1L;

	public String getName();

	public boolean isDirectory();

	public Date getDate();

	public long getSize();
}
