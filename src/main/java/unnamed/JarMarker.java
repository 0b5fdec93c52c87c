/*
 * Describes a ZIP extra-field block that has a fixed header id and carries no data. Both length
 * getters return zero, both data getters return an empty array, and parsing accepts only a zero
 * length. Central-directory parsing reuses the local-file check, so both record kinds follow the
 * same rule. One shared instance is held statically.
 */
package unnamed;

import java.util.zip.ZipException;

public final class JarMarker implements BlockData {
	private static final LittleEndianShort JAR_MARKER_ID = new LittleEndianShort(51966);
	private static final LittleEndianShort ZERO_LENGTH = new LittleEndianShort(0);
	private static final byte[] EMPTY_DATA = new byte[0];
	
	private static final JarMarker INSTANCE = new JarMarker();
	private static JarMarker getInstance() {
		return INSTANCE;
	}
	
	@Override
	public final LittleEndianShort getHeaderId() {
		return JAR_MARKER_ID;
	}
	
	@Override
	public final LittleEndianShort getLocalFileDataLength() {
		return ZERO_LENGTH;
	}
	
	@Override
	public final LittleEndianShort getCentralDirectoryLength() {
		return ZERO_LENGTH;
	}
	
	@Override
	public final byte[] getLocalFileDataData() {
		return EMPTY_DATA;
	}
	
	@Override
	public final byte[] getCentralDirectoryData() {
		return EMPTY_DATA;
	}
	
	@Override
	public final void parseFromLocalFileData(byte[] buffer, int offset,
											 int length) throws ZipException {
		
		// Buffer and offset are ignored and only the length is checked, so a zero-length block
		// parses with no effect.
		if (length != 0) {
			throw new ZipException("JarMarker doesn't expect any data");
		}
	}
	
	@Override
	public final void parseFromCentralDirectoryData(byte[] buffer,
			int offset, int length) throws ZipException {
		
		parseFromLocalFileData(buffer, offset, length);
	}
}
