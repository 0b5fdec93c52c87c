/*
 * Holds a file's name, comment, modification time, size and path. Every accessor is private. The
 * name and comment start as null and the numeric fields start as zero.
 */
package unnamed;

public final class FileRecord {
	
	private String name = null;
	private String comment = null;
	private long modifiedTime;
	private long size;
	private String path;
	
	private long getModifiedTime() {
		return modifiedTime;
	}
	
	private void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	private long getSize() {
		return size;
	}
	
	private void setSize(long size) {
		this.size = size;
	}

	private String getPath() {
		return path;
	}
	
	private void setPath(String path) {
		this.path = path;
	}

	private String getComment() {
		return comment;
	}


	private void setComment(String comment) {
		this.comment = comment;
	}

	private String getName() {
		return name;
	}

	private void setName(String fileName) {
		this.name = fileName;
	}
}
