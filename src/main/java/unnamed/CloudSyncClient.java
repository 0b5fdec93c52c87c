/*
 * Carries out each RemoteServer call as SyncWebService requests and wraps I/O and XML parsing
 * failures in SyncException. login validates the client through MessengerSoapClient and only then
 * begins the sync; logout ends it. Listing calls turn the service's lists into arrays. Uploading a
 * page takes three steps under its page id: startUpload opens the write, uploadContent sends each
 * byte array as one chunk, and linkPageContent closes the write and then sends the page's data. A
 * step the service refuses throws SyncException naming the page.
 */
package unnamed;

import android.content.Context;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.sync.cloud.data.ReadContentResult;
import com.gallevia.mobilenoter.sync.cloud.data.ValidateClientResult;
import com.gallevia.mobilenoter.sync.facade.ContentChunkInfo;
import com.gallevia.mobilenoter.sync.facade.ContentDescriptor;
import com.gallevia.mobilenoter.sync.facade.OperationResult;
import com.gallevia.mobilenoter.sync.facade.RemoteNotebookInfo;
import com.gallevia.mobilenoter.sync.facade.RemotePageInfo;
import com.gallevia.mobilenoter.sync.facade.RemoteSectionInfo;
import com.gallevia.mobilenoter.sync.facade.RemoteServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * RemoteServer over the cloud service (SyncWebService, validated through MessengerSoapClient).
 * Every call is synchronized: the services share one envelope per instance and the loader calls
 * from two threads. A page's content is read and written under the page id. The encryption
 * password is not used: nothing in the app decrypts content.
 */
public final class CloudSyncClient implements RemoteServer
{
	/**
	 * The client type and version are sent with the credentials when the client is validated.
	 */
	private static final String CLIENT_TYPE = "Android";
	private static final String CLIENT_VERSION = "2.0";

	private final String user;
	private final String password;
	private final SyncWebService service;

	public CloudSyncClient(String user, String password, String encryptionPassword)
	{
		// user and password are required; encryptionPassword is not checked.
		Preconditions.checkNotNull(user, "user is null");
		Preconditions.checkNotNull(password, "password is null");
		this.user = user;
		this.password = password;
		this.service = new SyncWebService(user, password);
	}

	@Override
	public synchronized boolean isConnected()
	{
		// No connection state is kept, so this always returns true.
		return true;
	}

	@Override
	public synchronized String getDisplayName(Context context)
	{
		// For example, the cloud server label, a space, then the user name.
		return context.getString(R.string.sync_cloud_server) + " " + user;
	}

	/**
	 * Validates the client with the user's credentials, then opens the sync session.
	 */
	@Override
	public synchronized OperationResult login() throws AppException
	{
		try
		{
			ValidateClientResult result = new MessengerSoapClient().validateClient(user, password, CLIENT_TYPE, CLIENT_VERSION);
			// A null answer fails with no message; a refusal carries the service's message.
			if (result == null || !result.isSuccess())
			{
				return new OperationResult(false, result == null ? null : result.getMessage());
			}
			// The sync begins only after validation succeeds; if beginSync fails, the caller gets
			// a SyncException.
			service.beginSync();
			return new OperationResult(true, result.getMessage());
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized void logout() throws AppException
	{
		try
		{
			service.endSync();
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized RemoteNotebookInfo[] listNotebooks() throws AppException
	{
		try
		{
			ArrayList<RemoteNotebookInfo> notebooks = service.getNotebooks();
			// An empty list gives an empty array.
			return notebooks.toArray(new RemoteNotebookInfo[notebooks.size()]);
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized RemoteSectionInfo[] listSections(RemoteNotebookInfo notebookInfo) throws AppException
	{
		try
		{
			// Sections are requested by the value of the notebook's getOnenoteId().
			ArrayList<RemoteSectionInfo> sections = service.getSections(notebookInfo.getOnenoteId());
			return sections.toArray(new RemoteSectionInfo[sections.size()]);
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized RemotePageInfo[] listPages(RemoteSectionInfo sectionInfo) throws AppException
	{
		try
		{
			ArrayList<RemotePageInfo> pages = service.getPages(sectionInfo.getOnenoteId());
			return pages.toArray(new RemotePageInfo[pages.size()]);
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized ContentChunkInfo getPageContentInfo(RemotePageInfo page) throws AppException
	{
		try
		{
			ReadContentResult result = service.readContent(page.getOnenoteId());
			if (result == null)
			{
				// A null result means the content could not be read; the message names the page.
				throw new SyncException("failed to read data for page " + page.getName());
			}
			// The content id is the page's id, the same id that openContent and startUpload take.
			return new ContentChunkInfo(page.getOnenoteId(), result.chunksCount, result.encryptedByChunks);
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized InputStream openContent(String pageId, int index) throws IOException, AppException
	{
		// Not wrapped: I/O errors reach the caller as IOException.
		return service.readChunkData(pageId, index);
	}

	@Override
	public synchronized ContentDescriptor startUpload(String pageId) throws AppException
	{
		try
		{
			// A false answer means the service refused the write; it is reported as SyncException.
			if (!service.startWriteContent(pageId))
			{
				throw new SyncException("the service refused to take content of page " + pageId);
			}
			return new ContentDescriptor(pageId);
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized OutputStream createUploadStream() throws AppException
	{
		return null;
	}

	@Override
	public synchronized void uploadContent(ContentDescriptor contentDescriptor, byte[] bytes) throws AppException
	{
		try
		{
			if (!service.writeChunkData(contentDescriptor.getContentId(), bytes))
			{
				throw new SyncException("the service refused a chunk of page " + contentDescriptor.getContentId());
			}
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	/**
	 * Ends the content upload, then writes the page's data.
	 */
	@Override
	public synchronized void linkPageContent(RemotePageInfo page, ContentDescriptor contentDescriptor) throws AppException
	{
		try
		{
			// The || short-circuits, so the page data is written only after the content write
			// closed successfully.
			if (!service.finishWriteContent(contentDescriptor.getContentId()) || !service.writePageChanges(page))
			{
				throw new SyncException("the service refused page " + page.getName());
			}
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	/** Sends a notebook that is newer here (a sync conflict). */
	public synchronized void writeNotebookChanges(RemoteNotebookInfo notebook) throws AppException
	{
		try
		{
			// The service's answer is not checked; only I/O and parsing errors are reported.
			service.writeNotebooksChanges(notebook);
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	/** Sends a section or section group that is newer here (a sync conflict). */
	public synchronized void writeSectionChanges(RemoteSectionInfo section) throws AppException
	{
		try
		{
			service.writeSectionChanges(section);
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public synchronized void deleteSection(RemoteSectionInfo sectionInfo) throws AppException
	{
	}

	@Override
	public synchronized void deleteNotebook(RemoteNotebookInfo notebookInfo) throws AppException
	{
	}

	@Override
	public synchronized int getChunkSize()
	{
		// 0x4000 is 16384 bytes.
		return 0x4000;
	}

	/** The icon of the sync dialog. */
	@Override
	public synchronized int getDialogIconId()
	{
		return R.drawable.i_dialog_cloud;
	}
}
