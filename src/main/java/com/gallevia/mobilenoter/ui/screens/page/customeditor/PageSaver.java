/*
 * Saves an edited page in two stages: first the page model is written as XML on a separate thread
 * while the caller waits, then, only if that write did not fail, one database transaction stores
 * the edits. Inside the transaction, changed items become stored commands, pending media commands
 * are added, tag states are updated or deleted, removed files are deleted along with their
 * attachment rows, audio attachments are added, and the rendered HTML and modified date are saved.
 * The editor's change list is cleared only after the transaction is marked successful.
 * setPendingInserts must be called before save for those commands to be stored.
 */
package com.gallevia.mobilenoter.ui.screens.page.customeditor;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jallarix.OneNoteParser.model.OneNote.API.Page;
import com.gallevia.mobilenoter.widget.MNPageEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.simpleframework.xml.core.Persister;

import unnamed.Attachment;
import unnamed.AttachmentDao;
import unnamed.Command;
import unnamed.CommandStore;
import unnamed.DatedItem;
import unnamed.EditAction;
import unnamed.FeedEntry;
import unnamed.FilesUtils;
import unnamed.HtmlRenderer;
import unnamed.MediaFileItem;
import unnamed.MediaItem;
import unnamed.NotebookEditor;
import unnamed.PageItem;
import unnamed.PageRecords;
import unnamed.PageUtils;
import unnamed.Preconditions;
import unnamed.SizeFormatter;
import unnamed.TagDatabase;
import unnamed.TaggedItem;

/**
 * Saves pages to the device.
 * 
 */
public final class PageSaver {

	private static final String TAG = "MobileNoter.PageSaver";
	private final FeedEntry page;
	private final MNPageEditor pageEditor;
	private final String pageDir;
	private final CommandConverters pageHelper;
	/**
	 * May stay null, in which case no pending commands are stored.
	 */
	private ArrayList<Command> pendingInserts;

	public PageSaver(FeedEntry page, MNPageEditor pageEditor,
			String pageDir) {
		Preconditions.checkNotNull(page, "page is null");
		Preconditions.checkNotNull(pageEditor, "pageEditor is null");
		Preconditions.checkNotNull(pageDir, "pageDir is null");

		this.page = page;
		this.pageEditor = pageEditor;
		this.pageDir = pageDir;
		this.pageHelper = new CommandConverters(page);
	}

	public void setPendingInserts(ArrayList<Command> pendingInserts) {
		this.pendingInserts = pendingInserts;
	}

	/**
	 *  Saves the content of the page.
	 * 
	 * @param db The database to save the values.
	 * @param pageFile The file object of a xml page.
	 */
	public void save(final SQLiteDatabase db, final File pageFile) {
		Preconditions.checkNotNull(db, "db is null");
		Preconditions.checkNotNull(pageFile, "pageFile is null");
		try {
			
			final Page pageModel = pageEditor.getPageModel();
			// A missing page model skips the XML write, yet the database stage still runs.
			if (pageModel == null) {
				Log.w(TAG, "page model is null");
			} else {
				// A one-element array lets the Runnable report failure back; it is read only after
				// join.
				final boolean[] writeFailed = {false};
				// The thread asks for a 256 * 1024 = 262,144 byte stack, and join makes the write
				// finish before the database stage.
				Thread t = new Thread(Thread.currentThread()
						.getThreadGroup(), new Runnable() {
					public void run() {
						Persister serializer = PageUtils.createPersister();
						try {
							serializer.write(pageModel, pageFile);
							Log.i(TAG,"Page xml saved successfully");
						} catch (Exception e) {
							writeFailed[0] = true;
							Log.e(TAG,
									"Failed to save page xml content", e);
						}
					}
				}, "savePageThread", 256 * 1024);
				t.start();
				// If the wait is interrupted, the interrupt is logged and the method goes on,
				// judging the write by writeFailed as it stands at that moment.
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// On a failed XML write nothing reaches the database and the editor's changes stay
				// uncleared.
				if (writeFailed[0]) {
					return;
				}

			}
		} catch (Exception e) {
			Log.e(TAG,
					"Failed to save page xml content", e);
			return;
		}

		// All three steps share one transaction; an IOException from saveHtmlContent leaves it
		// unmarked, so ending it rolls everything back and keeps the changes.
		db.beginTransaction();

		try {
			removeStaleItems(db);
			saveHtmlContent(db);
			touchModifiedDate(db);

			db.setTransactionSuccessful();
			pageEditor.clearChanges();
		} catch (IOException e) {
			Log.e(TAG,
					"Failed to save page html content", e);
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Renders the view model into one string by appending each text chunk; with no view model
	 * nothing is saved, but the transaction can still commit.
	 */
	private void saveHtmlContent(SQLiteDatabase db) throws IOException {
		final NotebookEditor pageViewModel = pageEditor.getPageViewModel();
		if (pageViewModel == null) {
			Log.w(TAG, "pageViewModel is null");
		} else {
			final StringBuilder builder = new StringBuilder();
			new HtmlRenderer(new HtmlRenderer.TextSink() {
				@Override
				public void appendText(CharSequence str) {
					builder.append(str);
				}

			}).render(pageViewModel);

			new PageRecords(db).saveHtml(page,
					builder.toString());
		}
	}

	private void touchModifiedDate(SQLiteDatabase db) {
		PageRecords records = new PageRecords(db);
		// The same Date goes to the in-memory page and to its database row.
		final Date modifiedDate = new Date();
		page.setModifiedDate(modifiedDate);
		records.saveModifiedDate(page, modifiedDate);
	}

	/**
	 * Stores the records of the edited items and removes the deleted
	 * files, tags and attachments.
	 *
	 * @param db The database to save the values.
	 */
	private void removeStaleItems(SQLiteDatabase db){
		// One item can match more than one branch below, for example both a tagged item and an
		// edit action.
		ArrayList<DatedItem> items = pageEditor.getChangedItems();
		
		HashSet<PageItem> tagSet = new HashSet<PageItem>();
		CommandStore store = new CommandStore(db);
		ArrayList<String> filesList = new ArrayList<String>();
		ArrayList<PageItem> pageTags = new ArrayList<PageItem>(); 
		ArrayList<Attachment> audioRecords = new ArrayList<Attachment>();
		for (DatedItem item : items)
		{
			if (item instanceof TaggedItem)
			{
				tagSet.add(((TaggedItem) item).getPageItem());
			}
			if (item instanceof EditAction)
			{
				EditAction action = (EditAction)item;
				filesList.addAll(action.getFilePaths());
				
				pageTags.addAll(action.getTagItems());
			}

			if (item instanceof MediaFileItem) {
			    final Attachment audioRecord = buildAudioAttach((MediaFileItem) item);
			    if (audioRecord != null) {
			        audioRecords.add(audioRecord);
			    }
			}
			// Item records are not stored for pages whose external uid starts with this prefix;
			// files, tags and attachments are still processed.
			if (!page.getExternalUid().startsWith("QuickStartQuide")){
				saveItemRecords(item,store);
			}
		}
		// Pending commands are stored after all item commands, in list order, skipping null
		// entries.
		if (pendingInserts != null){
			for (Command command : pendingInserts) {
				if (command != null) {
					store.insertCommand(command);
				}
			}
		}
		
		// Deleted items contribute only their file names, which feed both file and attachment
		// deletion.
		ArrayList<DatedItem> reviseddeleteditem = pageEditor.getDeletedItems();
		for (DatedItem item : reviseddeleteditem)
		{
			filesList.addAll(item.getNames());
		}
		
		TagDatabase tagDb = new TagDatabase(db);
		updateTags(tagSet,tagDb);
		deleteTags(pageTags,tagDb);
		// Files are removed from disk before their attachment rows, and both steps use the same
		// list.
		FilesUtils.deleteFiles(pageDir, filesList.toArray(new String[filesList.size()]));
		Log.i(TAG, filesList.size()+" files deleted");
		AttachmentDao attachDb = new AttachmentDao(db);
		deleteAttaches(filesList,attachDb);
		addAttaches(audioRecords, attachDb);
	}

	private void saveItemRecords(DatedItem item, CommandStore store) {
		// A null result means the item yields no command; otherwise it holds one command or a list
		// of them.
		final CommandConverters.ConvertResult result = pageHelper.convert(item);
		if (result != null) {
			if (result.single) {
				store.insertCommand(result.command);
			} else {
				for (Command c : result.commands) {
					store.insertCommand(c);
				}
			}
		}
	}
	
	private void addAttaches(ArrayList<Attachment> audioRecords, AttachmentDao attachmentDb){
		for (Attachment record : audioRecords)
		{
			attachmentDb.insert(page, record);
		}
		Log.i(TAG, audioRecords.size() + " attaches added");
	}
	
	private static void deleteAttaches(ArrayList<String> filesList, AttachmentDao attachmentDb) {
		int i = 0;
		for (String path : filesList)
		{
			// Only paths containing "Inserted" or "Media" count as attachments, so
			// "Media/rec1.wav" is removed and "ink/a.png" is not.
			if(path.contains("Inserted") || path.contains("Media")){
				attachmentDb.deleteByPath(path);
				i++;
			}
		}
		Log.i(TAG, i + " attaches deleted");
	}
	
	private static void deleteTags(ArrayList<PageItem> pageTags, TagDatabase db) {
		for (PageItem item : pageTags) {
			db.deleteByObjectId(item.objectId);
		}
		Log.i(TAG, pageTags.size() + " tags deleted");
	}
	/**
	 * Null tags, null object ids and states mapping to -1 are skipped; completion is stored as 1
	 * or 0, and the logged count includes skipped tags.
	 */
	private static TagDatabase updateTags(HashSet<PageItem> tagSet, TagDatabase db)
    {
        for (PageItem tag : tagSet)
        { 
        	if (tag != null){
        		String objectId = tag.objectId;
        		int stateCode = SizeFormatter.indexToCode(tag.state.index);
        		if (objectId != null && -1 != stateCode) {
        			db.updateState(objectId, stateCode, tag.state.completed ? 1 : 0);
        		}
        	}
        }
        Log.i(TAG, tagSet.size() + " tags updated");
        return db;
    }
	
	/**
	 * Needs the media item, its media and its caption; the name is the preferred name or "Audio
	 * record" plus ".wav", so "Lecture" becomes "Lecture.wav", and the size is the file's current
	 * length, 0 if it is absent.
	 */
	private Attachment buildAudioAttach(MediaFileItem mediaFileItem) {
	    final MediaItem mediaItem = mediaFileItem.getMediaItem();
        Attachment record = null;
	    if (mediaItem != null && mediaItem.media != null && mediaItem.caption != null) {
	        String mediaName = "Audio record";
	        if (mediaItem.media.preferredName != null) {
	            mediaName = mediaItem.media.preferredName;
	        }
	    final File file = new File(this.pageDir, mediaItem.caption);
            record = new Attachment();
            record.setName(mediaName + ".wav");
            record.setPath(file.getPath());
            record.setMimeType("audio/wav");
            record.setSize(file.length());
	      }
        return record;
	}
	
	
	
	/**
	 * Applies to one tag the same skip rules and stored values as updateTags.
	 */
	private static void updateTag(PageItem tag, TagDatabase db)
    {
        
        	if (tag != null){
        		String objectId = tag.objectId;
        		int stateCode = SizeFormatter.indexToCode(tag.state.index);
        		if (objectId != null && -1 != stateCode) {
        			db.updateState(objectId, stateCode, tag.state.completed ? 1 : 0);
        		}
        	}
        }

	/**
	 * Performs the same blocking XML write as save, but a failure is only logged and nothing tells
	 * the caller.
	 */
	private void savePageXml(final File pageFile) {
		final Page pageModel = pageEditor.getPageModel();
		if (pageModel == null) {
			Log.w(TAG, "page model is null");
		} else {
			Thread t = new Thread(Thread.currentThread().getThreadGroup(),
					new Runnable() {
						public void run() {
							Persister serializer = PageUtils
									.createPersister();

							try {
								serializer.write(pageModel, pageFile);
								Log.i(TAG,
										"Page xml saved successfully");
							} catch (Exception e) {
								Log.e(TAG,
										"Failed to save page xml content",
										e);
							}
						}
					}, "savePageThread", 256 * 1024);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
