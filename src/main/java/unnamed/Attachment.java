/*
 * Mutable record of one attachment: its row id, name, path, MIME type, owning page id and size in
 * bytes. AttachmentDao fills it from database rows and writes the generated row id back after an
 * insert.
 */
package unnamed;

public final class Attachment {

	public Attachment() {}

	private Attachment(String name) {
		this.name = name;
		// Assigns a random size from 0 up to just under 2097152 bytes (2 MiB).
		size = (long)(2*1024*1024 * Math.random());
	}
	
	public final long getAttachmentId() {
		return attachmentId;
	}

	public final void setAttachmentId(final long id) {
		attachmentId = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getPath() {
		return path_;
	}

	public final void setPath(final String path) {
		path_ = path;
	}

	public final String getMimeType() {
		return mimeType_;
	}

	public final void setMimeType(final String mimeType) {
		mimeType_ = mimeType;
	}

	public final long getPageId() {
		return pageId;
	}

	public final void setPageId(final long pageId) {
		this.pageId = pageId;
	}

	public final void setSize(final long size) {
		this.size = size;
	}

	public final long getSize() {
		return size;
	}

	/**
	 * Stays 0 until set, for example from the row id AttachmentDao.insert receives.
	 */
	private long attachmentId;

	private String name;

	private String path_;

	private String mimeType_;

	private long pageId;

	private long size;
}
