/*
 * Talks to a notebook sync server over SOAP through a SoapHostClient, turning replies into
 * RemoteNotebookInfo, RemoteSectionInfo and RemotePageInfo arrays and moving page content in
 * chunks of at most 16384 bytes. Downloads run getPageContentInfo for a content id and chunk
 * count, then openContent per chunk number; uploads run startUpload for a content id,
 * uploadContent per chunk, then linkPageContent to attach it to a page. Every request except
 * CompletePageUpload carries the same uid property, and the four content-transfer methods hold
 * mLock for their request. Most methods let SoapFault through unchanged and wrap other failures in
 * SyncException.
 */
package unnamed;

import android.content.Context;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.sync.facade.ContentChunkInfo;
import com.gallevia.mobilenoter.sync.facade.ContentDescriptor;
import com.gallevia.mobilenoter.sync.facade.OperationResult;
import com.gallevia.mobilenoter.sync.facade.PageChunkReader;
import com.gallevia.mobilenoter.sync.facade.RemoteNotebookInfo;
import com.gallevia.mobilenoter.sync.facade.RemotePageInfo;
import com.gallevia.mobilenoter.sync.facade.RemoteSectionInfo;
import com.gallevia.mobilenoter.sync.facade.RemoteServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public final class SoapSyncClient implements RemoteServer
{

	/**
	 * The page type and uid properties are built once here and reused by every request that sends
	 * them.
	 */
	public SoapSyncClient(SoapHostClient connection, int uid)
	{
		mLock = new Object();
		mPageTypeParam = new SoapProperty("type", "Page");
		mConnection = connection;
		mUidParam = new SoapProperty("uid", uid);
	}

	@Override
	public ContentChunkInfo getPageContentInfo(RemotePageInfo page)
	    throws SyncException
	{
		// A null page is refused before any request is made.
		Preconditions.checkNotNull(page, "'page' must be non-null reference");
		try
		{
			// Holding mLock keeps this request from overlapping the other content-transfer
			// requests on the same client.
			synchronized(mLock)
			{
				SoapObject response = mConnection.callSoap("IContentContract", "GetContent", mPageTypeParam, new SoapProperty("itemID", page.getOnenoteId()), mUidParam);
				if(response != null)
				{
					SoapResponseReader responseReader = new SoapResponseReader(response);
					responseReader.throwIfError();
					// Both values are read from the RequestedObject element; the content id is
					// what openContent later takes.
					int chunksCount = responseReader.child("RequestedObject").child("ChunksCount").asInt();
					String contentId = responseReader.child("RequestedObject").child("ContentID").asString();
					return new ContentChunkInfo(contentId, chunksCount, false);
				}
			}
		}
		catch(SoapFault e)
		{
			// A SoapFault is rethrown unchanged; only other throwables are wrapped below.
			throw e;
		}
		catch(Throwable e)
		{
			throw new SyncException(e);
		}
		// Reached only when the server sent no response, so the failure names the page.
		throw new SyncException((new StringBuilder()).append("failed to read data for page ").append(page.getName()).toString());
	}

	@Override
	public InputStream openContent(String pageContentId, int number)
	    throws IOException, SyncException
	{
		Preconditions.checkNotNull(pageContentId, "'pageContentId' must be non-null reference");
		SoapProperty contentParam = new SoapProperty("contentID", pageContentId);
		synchronized(mLock)
		{
			// IOException from opening or scanning the stream is not wrapped; it leaves the method
			// as declared.
			InputStream stream = mConnection.openSoapStream("IContentContract", "GetDataChunk", contentParam, new SoapProperty("chunkNumber", number), mUidParam);
			InputStream result;
			// No RequestedObject> marker in the stream gives null; otherwise the same stream is
			// handed to PageChunkReader for the chunk data.
			if(!SyncUtils.containsMarker("RequestedObject>", stream))
				result = null;
			else
				result = new PageChunkReader(stream);
			return result;
		}
	}

	@Override
	public ContentDescriptor startUpload(String pageId)
	    throws SyncException
	{
		try
		{
			synchronized(mLock)
			{
				// The request carries only the uid; the returned content id is used by
				// uploadContent and linkPageContent.
				SoapObject xmlResponse = mConnection.callSoap("IContentContract", "StartWriteContent", mUidParam);
				if(xmlResponse == null)
					throw new SyncException("null response from server");
				SoapResponseReader responseReader = new SoapResponseReader(xmlResponse);
				responseReader.throwIfError();
				// The content id is the text of RequestedObject itself, not of a child element.
				String contentId = responseReader.child("RequestedObject").asString();
				return new ContentDescriptor(contentId);
			}
		}
		catch(SoapFault e)
		{
			throw e;
		}
		catch(Throwable e)
		{
			throw new SyncException(e);
		}
	}



	@Override
	public OutputStream createUploadStream()
	    throws SyncException
	{
		return null;
	}

	@Override
	public void uploadContent(ContentDescriptor contentDescriptor, byte[] bytes)
	    throws SyncException
	{
		// Both arguments are checked before the size check and the request.
		Preconditions.checkNotNull(contentDescriptor, "'contentDescriptor' must be non-null reference");
		Preconditions.checkNotNull(bytes, "'bytes' must be non-null reference");
		int length = bytes.length;
		// The limit matches getChunkSize: 16384 bytes pass, 16385 are refused before any request,
		// and an empty array is allowed.
		if(length > 0x4000)
			throw new IllegalArgumentException(String.format("'bytes' array is too long (%d bytes)", new Object[] {
				Integer.valueOf(bytes.length)
			}));
		try
		{
			synchronized(mLock)
			{
				// The raw bytes go in the data property together with the content id from
				// startUpload.
				SoapObject response = mConnection.callSoap("IContentContract", "WriteChunkData", new SoapProperty("contentID", contentDescriptor.getContentId()), new SoapProperty("data", bytes), mUidParam);
				// No response counts as success here, while startUpload treats it as an error.
				if(response != null)
					new SoapResponseReader(response).throwIfError();
				return;
			}
		}
		catch(SoapFault e)
		{
			throw e;
		}
		catch(Throwable e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public void linkPageContent(RemotePageInfo page, ContentDescriptor contentDescriptor)
	    throws SyncException
	{
		Preconditions.checkNotNull(page, "'page' must be non-null reference");
		Preconditions.checkNotNull(contentDescriptor, "'contentDescriptor' must be non-null reference");
		try
		{
			// Each page field goes into a "page" element under the service's data-contract
			// namespace; IsSubpage travels as 1 or 0 and OrderNum as an Integer.
			SoapObject pageInfo = new SoapObject(null, "page");
			pageInfo.addProperty(SoapProperty.createPropertyInfo("IsSubpage", "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity", Integer.valueOf(page.isSubpage() ? 1 : 0)));
			pageInfo.addProperty(SoapProperty.createPropertyInfo("LastModifiedTime", "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity", page.getLastModifiedTime()));
			// The name is sent inside CDATA text: a name A&B is sent as <![CDATA[A&B]]>.
			pageInfo.addProperty(SoapProperty.createPropertyInfo("Name", "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity", String.format("<![CDATA[%s]]>", page.getName())));
			pageInfo.addProperty(SoapProperty.createPropertyInfo("OnenoteId", "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity", page.getOnenoteId()));
			pageInfo.addProperty(SoapProperty.createPropertyInfo("OrderNum", "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity", Integer.valueOf(page.getOrderNum())));
			pageInfo.addProperty(SoapProperty.createPropertyInfo("SectionId", "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity", page.getSectionId()));
			pageInfo.addProperty(SoapProperty.createPropertyInfo("Version", "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity", page.getVersion()));
            // This request runs without mLock and without the uid, and a missing response counts
            // as success.
            SoapObject xmlResponse = mConnection.callSoap("INotebooksSyncContract", "CompletePageUpload", new SoapProperty("contentId", contentDescriptor.getContentId()), new SoapProperty("page", pageInfo));
			if(xmlResponse != null)
			{
				SoapResponseReader responseReader = new SoapResponseReader(xmlResponse);
				responseReader.throwIfError();
			}
			return;
		}
		catch(SoapFault e)
		{
			throw e;
		}
		catch(Throwable e)
		{
			throw new SyncException(e);
		}
	}

	@Override
	public RemoteNotebookInfo[] listNotebooks()
	    throws SyncException
	{
		RemoteNotebookInfo result[];
		SoapObject response;
		result = null;
		// The call sits outside the try, so its own exceptions leave unwrapped, and a missing
		// response raises SyncException directly.
		response = mConnection.callSoap("INotebooksSyncContract", "GetNotebooksList", mUidParam);
		if(response == null)
			throw new SyncException("response on GetNotebooksList has not come");
		SoapResponseReader responseReader;
		try
		{
			responseReader = new SoapResponseReader(response);
			responseReader.throwIfError();
			// One RemoteNotebookInfo is built per child of RequestedObject, in reply order; no
			// children give an empty array.
			SoapResponseReader resultArray[] = responseReader.child("RequestedObject").children();
			result = new RemoteNotebookInfo[resultArray.length];

			for(int i = 0; i < resultArray.length; i++)
			{
				SoapResponseReader item = resultArray[i];
				result[i] = new RemoteNotebookInfo();
				result[i].setColorR(item.child("ColorR").asInt());
				result[i].setColorG(item.child("ColorG").asInt());
				result[i].setColorB(item.child("ColorB").asInt());
				result[i].setName(item.child("Name").asString());
				result[i].setLastModifiedTime(item.child("LastModifiedTime").asString());
				result[i].setLastModifiedTicks(item.child("LastModifiedTimeTicks").asLong());
				result[i].setOnenoteId(item.child("OnenoteId").asString());
				result[i].setOrderNum(item.child("OrderNum").asInt());
				result[i].setPagesCount(item.child("PagesCount").asInt());
				result[i].setSectionsCount(item.child("SectionsCount").asInt());
			}
		}
		catch(SoapFault e)
		{
			throw e;
		}catch (Throwable e)
		{
			throw new SyncException(e);
		}
		return result;
	}

	@Override
	public RemoteSectionInfo[] listSections(RemoteNotebookInfo notebookInfo)
	    throws SyncException
	{
		Preconditions.checkNotNull(notebookInfo, "'hostNotebook' must be non-null reference");
		SoapObject xmlResponse = null;
		RemoteSectionInfo sectionItems[];
		try
		{
			// Sections are asked for by the notebook's OnenoteId; a missing response falls through
			// to the final throw.
			xmlResponse = mConnection.callSoap("INotebooksSyncContract", "GetSectionsList", new SoapProperty("notebookId", notebookInfo.getOnenoteId()), mUidParam);
			if(xmlResponse != null)
			{
				SoapResponseReader responseReader = new SoapResponseReader(xmlResponse);
				responseReader.throwIfError();
				SoapResponseReader itemArrayReader[] = responseReader.child("RequestedObject").children();
				sectionItems = new RemoteSectionInfo[itemArrayReader.length];
				for(int i = 0; i < itemArrayReader.length; i++)
				{
					SoapResponseReader itemReader = itemArrayReader[i];
					sectionItems[i] = new RemoteSectionInfo();
					sectionItems[i].setColorR(itemReader.child("ColorR").asInt());
					sectionItems[i].setColorG(itemReader.child("ColorG").asInt());
					sectionItems[i].setColorB(itemReader.child("ColorB").asInt());
					sectionItems[i].setName(itemReader.child("Name").asString());
					sectionItems[i].setLastModifiedTime(itemReader.child("LastModifiedTime").asString());
					sectionItems[i].setLastModifiedTicks(itemReader.child("LastModifiedTimeTicks").asLong());
					sectionItems[i].setOnenoteId(itemReader.child("OnenoteId").asString());
					sectionItems[i].setNotebookId(itemReader.child("NotebookId").asString());
					sectionItems[i].setOrderNum(itemReader.child("OrderNum").asInt());
					sectionItems[i].setPagesCount(itemReader.child("PagesCount").asInt());
					sectionItems[i].setLevel(itemReader.child("Level").asInt());
				}
				return sectionItems;
			}
		}catch (SoapFault e)
		{
			throw e;
		}catch (Throwable e)
		{
			throw new SyncException(e);
		}
		// Reached only when GetSectionsList returned no response.
		throw new SyncException("response on GetSectionsList has not come");
	}

	@Override
	public RemotePageInfo[] listPages(RemoteSectionInfo sectionInfo)
	    throws SyncException
	{
		SoapObject xmlResponse = null;
		Preconditions.checkNotNull(sectionInfo, "'hostSection' must be non-null reference");
		RemotePageInfo sectionPages[];
		try
		{

			// Pages are asked for by the section's OnenoteId; each reply item fills one
			// RemotePageInfo.
			xmlResponse = mConnection.callSoap("INotebooksSyncContract", "GetPagesList", new SoapProperty("sectionId", sectionInfo.getOnenoteId()), mUidParam);
			if(xmlResponse != null)
			{
				SoapResponseReader responseReader = new SoapResponseReader(xmlResponse);
				responseReader.throwIfError();
				SoapResponseReader itemArrayReader[] = responseReader.child("RequestedObject").children();
				sectionPages = new RemotePageInfo[itemArrayReader.length];
				for(int i = 0; i < itemArrayReader.length; i++)
				{
					SoapResponseReader pageReader = itemArrayReader[i];
					sectionPages[i] = new RemotePageInfo();
					sectionPages[i].setName(pageReader.child("Name").asString());
					sectionPages[i].setLastModifiedTime(pageReader.child("LastModifiedTime").asString());
					sectionPages[i].setLastModifiedTicks(pageReader.child("LastModifiedTimeTicks").asLong());
					sectionPages[i].setOnenoteId(pageReader.child("OnenoteId").asString());
					sectionPages[i].setSectionId(pageReader.child("SectionId").asString());
					sectionPages[i].setOrderNum(pageReader.child("OrderNum").asInt());
					// IsSubpage arrives as an int, the same 1 or 0 form linkPageContent sends.
					sectionPages[i].setSubpage(pageReader.child("IsSubpage").asInt());
				}
				return sectionPages;
			}
		}catch (SoapFault e)
		{
			throw e;
		}catch (Throwable e)
		{
			throw new SyncException(e);
		}
		// Reached only when the server returned no response.
		throw new SyncException("response on GetSectionsList has not come");
	}

	@Override
	public void deleteNotebook(RemoteNotebookInfo notebookInfo)
	    throws SyncException
	{
	}

	@Override
	public void deleteSection(RemoteSectionInfo sectionInfo)
	    throws SyncException
	{
	}

	@Override
	public boolean isConnected()
	{
		// Reports true without contacting the server.
		return true;
	}

	@Override
	public void logout()
	    throws SyncException
	{
	}

	@Override
	public String getDisplayName(Context context)
	{
		Preconditions.checkNotNull(context, "'context' must be non-null reference");
		// Joins the localized Wi-Fi server label and the host name with one space.
		return (new StringBuilder()).append(context.getString(R.string.sync_wi_fi_server)).append(" ").append(mConnection.getHostName()).toString();
	}

	@Override
	public int getDialogIconId()
	{
		return R.drawable.i_dialog_wifi;
	}

	@Override
	public int getChunkSize()
	{
		// 16384 bytes, the same limit uploadContent enforces.
		return 0x4000;
	}

	@Override
	public OperationResult login() throws SyncException
	{
		// A placeholder host fails before any request, raising SoapFault with a string resource
		// id.
		if(mConnection.isPlaceholderHost())
		{
			throw new SoapFault(R.string.sync_error_no_lan_server_ip);
		}else
		{
			// the client reports version 2.0 after 4 March 2011
			String clientVersion = new Date().after(new Date(111, 2, 4)) ? "2.0" : "0.9 beta";
			SoapObject response = mConnection.callSoap("IMainContract", "ValidateClient", new SoapProperty("clientType", "Android"), new SoapProperty("clientVersion", clientVersion), mUidParam);
			if(response != null)
			{
				// Login reads only Error.Message instead of calling throwIfError: a message gives
				// a failed OperationResult carrying it, and no message or no response gives
				// success.
				String error = SoapResponseReader.getString(response, "Error.Message");
				if(error != null) {
					return new OperationResult(false, error);
				}
			}
			return new OperationResult(true, null);
		}
	}

	private static final int MAX_CHUNK_SIZE = 0x4000;
	private final SoapHostClient mConnection;
	private SoapProperty mUidParam;
	private final SoapProperty mPageTypeParam;
	/**
	 * Private lock object guarding the content-transfer requests.
	 */
	private final Object mLock;
}
