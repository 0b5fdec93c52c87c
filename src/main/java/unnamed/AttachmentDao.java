/*
 * Maps Attachment objects to and from rows of the "Attachments" table in an SQLiteDatabase. Reads
 * select the columns in COLUMNS and read them by fixed index, so that array and the COLUMN_
 * constants must stay in the same order. Writes build ContentValues from the attachment's getters.
 * Inserts copy the new row id back onto the object, so later updates and deletes can find the row
 * by that id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * An object responsible for moving {@link Attachment} between the
 * {@link SQLiteDatabase} and memory.
 * 
 */
public final class AttachmentDao {

	/**
	 * Constructs a new object with the specified {@link SQLiteDatabase}.
	 * 
	 * @param database
	 *            A {@link SQLiteDatabase} representing the database.
	 */
	public AttachmentDao(final SQLiteDatabase database) {
		database_ = database;
	}

	/**
	 * Returns one Attachment per row whose page id equals pageId, and an empty list when there are
	 * none. The page id on each result comes from the argument, not from the cursor.
	 */
	public final ArrayList<Attachment> findByPage(final long pageId) {
		
		final Cursor cursor = database_.query("Attachments",
			 										COLUMNS, PAGE_ID_WHERE, new String[] { String.valueOf(pageId) }, null, null, null);
		try {
			final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
			
			while (cursor.moveToNext()) {
				final Attachment attachment = new Attachment();
				attachment.setAttachmentId(cursor.getLong(COLUMN_ID));
				attachment.setName(cursor.getString(COLUMN_NAME));
				attachment.setPath(cursor.getString(COLUMN_PATH));
				attachment.setMimeType(cursor.getString(COLUMN_MIME_TYPE));
				attachment.setSize(cursor.getLong(COLUMN_SIZE));
				attachment.setPageId(pageId);
				attachments.add(attachment);
			}
			return attachments;
		} finally {
			// Closing in finally releases the cursor even when reading a column throws.
			cursor.close();
		}
	}

	/**
	 * Both arguments must be non-null. The page's id is stamped onto the attachment before insert,
	 * so the stored row is linked to that page.
	 */
	public final void addToPage(final FeedEntry page, final Attachment attachment) {
		Preconditions.checkNotNull(page, "page is null");
		Preconditions.checkNotNull(attachment, "attachment is null");
		attachment.setPageId(page.getId());
		insert(attachment);
	}

	private void insert(final Attachment attachment) {
		Preconditions.checkNotNull(attachment, "attachment is null");
		ContentValues values = new ContentValues();
		values.put(DatabaseContract.Attachments.NAME.getColumnName(), attachment.getName());
		values.put(DatabaseContract.Attachments.PATH.getColumnName(), attachment.getPath());
		values.put(DatabaseContract.Attachments.MIME_TYPE.getColumnName(), attachment.getMimeType());
		values.put(DatabaseContract.Attachments.SIZE.getColumnName(), attachment.getSize());
		values.put(DatabaseContract.Attachments.PAGE_ID.getColumnName(), attachment.getPageId());

		// SQLiteDatabase.insert returns -1 on failure, and that value would then be stored as the
		// attachment id.
		final long rowId = database_.insert("Attachments", null, values);
		attachment.setAttachmentId(rowId);
	}

	/**
	 * Deletes the row whose id matches the attachment's current id. If the id was never set it
	 * stays 0, and whether a row matches depends on the table's ids.
	 */
	private void delete(final Attachment attachment) {
		Preconditions.checkNotNull(attachment, "attachment is null");
		database_.delete("Attachments", ATTACHMENT_ID_WHERE, new String[] { String.valueOf(attachment.getAttachmentId()) });
	}

	public final void deleteByPath(final String path) {
		Preconditions.checkNotNull(path, "path is null");
		database_.delete("Attachments", DatabaseContract.Attachments.PATH.getColumnName() + " LIKE '%' || ?", new String[] { String.valueOf(path) });
	}

	/**
	 * Overwrites every stored column of the row with the attachment's id, including the page id.
	 */
	private void update(final Attachment attachment) {
		Preconditions.checkNotNull(attachment, "attachment is null");
		final ContentValues values = new ContentValues();
		values.put(DatabaseContract.Attachments.NAME.getColumnName(), attachment.getName());
		values.put(DatabaseContract.Attachments.PATH.getColumnName(), attachment.getPath());
		values.put(DatabaseContract.Attachments.MIME_TYPE.getColumnName(), attachment.getMimeType());
		values.put(DatabaseContract.Attachments.SIZE.getColumnName(),attachment.getSize());
		values.put(DatabaseContract.Attachments.PAGE_ID.getColumnName(), attachment.getPageId());
		database_.update("Attachments", values, ATTACHMENT_ID_WHERE, new String[] { String.valueOf(attachment.getAttachmentId()) });
	}

	/**
	 * Inserts an attachment with a fixed MIME type and path and a random size below 2 MiB. Its id
	 * is the new row id.
	 */
	private Attachment createTestAttachment(final String name, final long pageId) {
		final Attachment attachment = new Attachment();
		attachment.setName(name);
		attachment.setPageId(pageId);
		attachment.setSize((long)(2*1024*1024*Math.random()));
		attachment.setMimeType("application/msword");
		attachment.setPath("file:///sdcard/test.doc");
		insert(attachment);
		return attachment;
	}
 
	private static final String ATTACHMENT_ID_WHERE = DatabaseContract.Attachments.ATTACHMENT_ID + " = ?";

	private static final String PAGE_ID_WHERE = DatabaseContract.Attachments.PAGE_ID + " = ?";

	/**
	 * Order here fixes the cursor indexes used in findByPage. The page-id column sits at index 5
	 * but is never read back.
	 */
	private static final String[] COLUMNS = new String[] {
														DatabaseContract.Attachments.ATTACHMENT_ID.getColumnName(), 
														DatabaseContract.Attachments.NAME.getColumnName(), 
														DatabaseContract.Attachments.PATH.getColumnName(),
														DatabaseContract.Attachments.MIME_TYPE.getColumnName(), 
														DatabaseContract.Attachments.SIZE.getColumnName(),
														DatabaseContract.Attachments.PAGE_ID.getColumnName() 
														};
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_NAME = 1;
	private static final int COLUMN_PATH = 2;
	private static final int COLUMN_MIME_TYPE = 3;
	private static final int COLUMN_SIZE = 4;

	/**
	 * Supplied by the caller and used by every query; this class never opens or closes it.
	 */
	private final SQLiteDatabase database_;
}
