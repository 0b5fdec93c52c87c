/*
 * Client for the remote sync SOAP service. Each public call builds its request with a private
 * builder, which always appends the stored login and password, and sends it through the inherited
 * invoke using the shared envelope. List calls turn a null response into an empty list. Boolean
 * calls turn a null response, or any text other than true, into false. readChunkData works
 * differently: it serializes its own envelope, posts it with the HTTP client built in the
 * constructor, and returns a stream that begins just after the chunk result tag.
 */
package unnamed;

import android.util.Xml;

import com.gallevia.mobilenoter.sync.cloud.data.GetNotebooksFullListResponse;
import com.gallevia.mobilenoter.sync.cloud.data.GetNotebooksFullListResult;
import com.gallevia.mobilenoter.sync.cloud.data.GetPagesListResponse;
import com.gallevia.mobilenoter.sync.cloud.data.GetPagesListResult;
import com.gallevia.mobilenoter.sync.cloud.data.GetSectionListResponse;
import com.gallevia.mobilenoter.sync.cloud.data.GetSectionListResult;
import com.gallevia.mobilenoter.sync.cloud.data.ReadContentResponse;
import com.gallevia.mobilenoter.sync.cloud.data.ReadContentResult;
import com.gallevia.mobilenoter.sync.facade.PageChunkReader;
import com.gallevia.mobilenoter.sync.facade.RemoteNotebookInfo;
import com.gallevia.mobilenoter.sync.facade.RemotePageInfo;
import com.gallevia.mobilenoter.sync.facade.RemoteSectionInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class SyncWebService extends SoapService
{
	/**
	 * Endpoint handed to the superclass and also used directly by readChunkData's post.
	 */
	private static final String serviceUrl = "http://notesync.example/ws_2_0/MainSyncService.asmx";
	private static String serviceFileName = "MainSyncService.asmx";
	/**
	 * readChunkData skips the response up to and including this tag, so the stream it returns
	 * begins at the chunk data.
	 */
	private static final String chunkResultTag = "<ReadChunkDataResult>";
	private final String login;
	/**
	 * Sent with every request as the bytes from String.getBytes, which uses the platform default
	 * charset, rather than as a string.
	 */
	private final String password;
	/**
	 * Used only by readChunkData; every other call goes through the superclass's invoke.
	 */
	private DefaultHttpClient httpClient;
	
	public SyncWebService(String login, String password)
	{
		super(serviceUrl);
		// Null credentials are rejected here because every builder calls password.getBytes, which
		// would otherwise fail later.
		Preconditions.checkNotNull(login, "login is null");
		Preconditions.checkNotNull(password, "password is null");
		// This is a JVM-wide system property, so it turns off HTTP keep-alive for the whole
		// process, not only for this service.
		System.setProperty("http.keepAlive", "false");
		this.login = login;
		this.password = password;
		final String ns = "http://tempuri.org/";

		// Each mapping ties a response element name in the service namespace to the class the
		// envelope builds for it; the casts in the public methods depend on these mappings.
		envelope.addMapping(ns, "GetNotebooksFullListResponse", GetNotebooksFullListResponse.class);
		envelope.addMapping(ns, "GetNotebooksFullListResult", GetNotebooksFullListResult.class);
		envelope.addMapping(ns, "Notebook", RemoteNotebookInfo.class);
		
		envelope.addMapping(ns, "GetSectionListResponse", GetSectionListResponse.class);
		envelope.addMapping(ns, "GetSectionListResult", GetSectionListResult.class);
		envelope.addMapping(ns, "Section", RemoteSectionInfo.class);
		
		envelope.addMapping(ns, "GetPagesListResponse", GetPagesListResponse.class);
		envelope.addMapping(ns, "GetPagesListResult", GetPagesListResult.class);
		envelope.addMapping(ns, "Page", RemotePageInfo.class);
		
		envelope.addMapping(ns, "ReadContentResponse", ReadContentResponse.class);
		envelope.addMapping(ns, "ReadContentResult", ReadContentResult.class);
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only plain http on port 80 is registered, so this client has no https scheme.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		final HttpParams params = new BasicHttpParams();
		// The pooled connection manager allows concurrent requests, capped at 100 connections in
		// total.
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// With Expect: 100-continue, the client sends the headers first and waits for the server's
		// go-ahead before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		this.httpClient = new DefaultHttpClient(cm, params);
	}
	
	public ArrayList<RemoteNotebookInfo> getNotebooks() throws IOException,
		XmlPullParserException, SoapFault
	{
		final String soapActionName = "GetNotebooksFullList";
		final SoapObject request = buildGetNotebooksRequest();
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final ArrayList<RemoteNotebookInfo> notebooks;
		
		// A null response means no notebooks and yields a new empty list; any other response must
		// be a GetNotebooksFullListResult, or the cast throws.
		if (null == responseObj)
		{
			notebooks = new ArrayList<RemoteNotebookInfo>();
		}
		else
		{
			final GetNotebooksFullListResult result = (GetNotebooksFullListResult)responseObj;
			// The result's own list is returned as it is.
			notebooks = result.notebooks;
		}
		
		return notebooks;
	}
	
	public ArrayList<RemotePageInfo> getPages(String sectionId) throws IOException,
		XmlPullParserException, SoapFault
	{
		final String soapActionName = "GetPagesList";
		final SoapObject request = buildGetPagesRequest(sectionId);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final ArrayList<RemotePageInfo> pages;
		
		// Same null-to-empty rule as getNotebooks; sectionId is sent as the onSectionId parameter.
		if (null == responseObj)
		{
			pages = new ArrayList<RemotePageInfo>();
		}
		else
		{
			final GetPagesListResult result = (GetPagesListResult)responseObj;
			pages = result.pages;
		}
		
		return pages;
	}
	
	public ArrayList<RemoteSectionInfo> getSections(String notebookId) throws IOException,
		XmlPullParserException, SoapFault
	{
		final String soapActionName = "GetSectionList";
		final SoapObject request = buildGetSectionsRequest(notebookId);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final ArrayList<RemoteSectionInfo> sections;
		
		// Same null-to-empty rule; notebookId is not checked for null here, unlike in the write
		// calls.
		if (null == responseObj)
		{
			sections = new ArrayList<RemoteSectionInfo>();
		}
		else
		{
			final GetSectionListResult sectionListResult = (GetSectionListResult)responseObj;
			sections = sectionListResult.sections;
		}
		
		return sections;
	}
	
	public InputStream readChunkData(String pageId, int chunkNumber) throws IOException
	{
		final String soapActionName = "ReadChunkData";
		final SoapObject request = buildReadChunkRequest(pageId, chunkNumber);
		// A fresh envelope is built here instead of the shared inherited one, because this call
		// writes and sends the XML itself rather than going through invoke.
		SoapSerializationEnvelope envelope = SoapEnvelopeFactory.createEnvelope();
		envelope.bodyOut = request;
		XmlSerializer xmlSerializer = Xml.newSerializer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		xmlSerializer.setOutput(bos, null);
		envelope.write(xmlSerializer);
		xmlSerializer.flush();
		// terminate the request body with CRLF
		bos.write('\r');
		bos.write('\n');
		bos.flush();
		HttpPost httppost = new HttpPost(serviceUrl);
		// The SOAPAction header names the ReadChunkData method in the service namespace.
		httppost.addHeader("SOAPAction", "http://tempuri.org/ReadChunkData");
		// The serialized bytes go out as a single in-memory entity labelled text/xml.
		ByteArrayEntity entityBytes = new ByteArrayEntity(bos.toByteArray());
		entityBytes.setContentType("text/xml");
		httppost.setEntity(entityBytes);
		// Nothing is retried here; an IOException from execute goes straight to the caller.
		final HttpResponse response = this.httpClient.execute(httppost);
		InputStream result;
		// Any status other than 200 returns null, and the body is consumed first so the pooled
		// connection is released.
		if (200 != response.getStatusLine().getStatusCode())
		{
			if (null != response.getEntity())
			{
				response.getEntity().consumeContent();
			}
			result = null;
		}
		else
		{
			result = response.getEntity().getContent();
			// Buffering lets containsMarker's byte-by-byte scan read from memory instead of making
			// one socket read per byte.
			result = new BufferedInputStream(result, 4096);
			boolean hasTag = SyncUtils.containsMarker(chunkResultTag, result);
			// A 200 response without the tag closes the stream and returns null, so null covers
			// both failure cases. On success the caller owns the returned PageChunkReader and must
			// close it.
			if (!hasTag)
			{
				result.close();
				result = null;
			}
			else
			{
				result = new PageChunkReader(result);
			}
		}
		return result;
	}
	
	public ReadContentResult readContent(String pageId) throws IOException,
		XmlPullParserException, SoapFault
	{
		final String soapActionName = "ReadContent";
		final SoapObject request = buildReadContentRequest(pageId);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		// Unlike the list calls, a null response is returned as null, and a response of any other
		// type makes the cast throw.
		final ReadContentResult result = (ReadContentResult)responseObj;
		return result;
	}
	
	public boolean startWriteContent(String pageId) throws IOException,
		XmlPullParserException, SoapFault
	{
		Preconditions.checkNotNull(pageId, "pageId is null");
		final String soapActionName = "StartWriteContent";
		final SoapObject request = buildStartWriteRequest(pageId);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		// Boolean.parseBoolean returns true only for the text true, in any case. Null or any other
		// text gives false, so false cannot tell a refusal apart from a missing answer.
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			// The response object's toString is what gets parsed, whatever the object's type.
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}
	
	public boolean finishWriteContent(String pageId) throws IOException,
		XmlPullParserException, SoapFault
	{
		Preconditions.checkNotNull(pageId, "pageId is null");
		final String soapActionName = "FinishWriteContent";
		final SoapObject request = buildFinishWriteRequest(pageId);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}
	
	public boolean writeChunkData(String pageId, byte[] bytes) throws IOException,
		XmlPullParserException, SoapFault
	{
		// Both arguments are checked before the request is built, and bytes goes into the data
		// property as raw bytes.
		Preconditions.checkNotNull(pageId, "pageId is null");
		Preconditions.checkNotNull(bytes, "bytes is null");
		final String soapActionName = "WriteChunkData";
		final SoapObject request = buildWriteChunkRequest(pageId, bytes);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}
	
	public boolean writePageChanges(RemotePageInfo page) throws IOException,
		XmlPullParserException, SoapFault
	{
		Preconditions.checkNotNull(page, "page is null");
		final String soapActionName = "WritePageChanges";
		final SoapObject request = buildWritePageRequest(page);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}
	
	public boolean beginSync() throws IOException,
		XmlPullParserException, SoapFault
	{
		// The request carries only the credentials, and the result is parsed with the same
		// true-only rule as the write calls.
		final String soapActionName = "BeginSync";
		final SoapObject request = buildBeginSyncRequest();
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}
	
	public boolean endSync() throws IOException,
		XmlPullParserException, SoapFault
	{
		// Same request shape as beginSync, under the EndSync method name.
		final String soapActionName = "EndSync";
		final SoapObject request = buildEndSyncRequest();
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}
	
	public boolean writeNotebooksChanges(RemoteNotebookInfo notebook)
		throws IOException, XmlPullParserException, SoapFault
	{
		// Notebook and section writes send the whole info object as one property, as
		// writePageChanges does.
		Preconditions.checkNotNull(notebook, "notebook is null");
		final String soapActionName = "WriteNotebooksChanges";
		final SoapObject request = buildWriteNotebooksRequest(notebook);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}

	public boolean writeSectionChanges(RemoteSectionInfo section)
		throws IOException, XmlPullParserException, SoapFault
	{
		Preconditions.checkNotNull(section, "notebook is null");
		final String soapActionName = "WriteSectionChanges";
		final SoapObject request = buildWriteSectionRequest(section);
		final Object responseObj = invoke("http://tempuri.org/", soapActionName, request);
		
		final boolean result;
		
		if (null == responseObj)
		{
			result = false;
		}
		else
		{
			result = Boolean.parseBoolean(responseObj.toString());
		}
		
		return result;
	}
	
	private SoapObject buildWriteNotebooksRequest(RemoteNotebookInfo notebook)
	{
		final String methodName = "WriteNotebooksChanges";
		// Each builder creates a SoapObject named after the service method and adds properties in
		// order, with login and password always last.
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("notebook", notebook);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}

	private SoapObject buildWriteSectionRequest(RemoteSectionInfo section)
	{
		final String methodName = "WriteSectionChanges";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("section", section);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}

	private SoapObject buildBeginSyncRequest()
	{
		final String methodName = "BeginSync";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildEndSyncRequest()
	{
		final String methodName = "EndSync";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildWriteChunkRequest(String pageId, byte[] bytes)
	{
		final String methodName = "WriteChunkData";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		// type is always Page here, and itemID is the page id; the read, start and finish requests
		// use the same pair.
		request.addProperty("type", "Page");
		request.addProperty("itemID", pageId);
		request.addProperty("data", bytes);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildGetNotebooksRequest()
	{
		final String methodName = "GetNotebooksFullList";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildGetSectionsRequest(String notebookId)
	{
		final String methodName = "GetSectionList";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("notebookId", notebookId);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildGetPagesRequest(String sectionId)
	{
		final String methodName = "GetPagesList";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		// The element is named onSectionId, not sectionId, and the request carries exactly the
		// name written here.
		request.addProperty("onSectionId", sectionId);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildReadContentRequest(String pageId)
	{
		final String methodName = "ReadContent";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("type", "Page");
		request.addProperty("itemID", pageId);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildReadChunkRequest(String pageId, int chunkNumber)
	{
		final String methodName = "ReadChunkData";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("type", "Page");
		request.addProperty("itemID", pageId);
		// chunkNumber is boxed because addProperty takes an Object.
		request.addProperty("chunkNumber", Integer.valueOf(chunkNumber));
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildStartWriteRequest(String pageId)
	{
		final String methodName = "StartWriteContent";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("type", "Page");
		request.addProperty("itemID", pageId);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildFinishWriteRequest(String pageId)
	{
		final String methodName = "FinishWriteContent";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		request.addProperty("type", "Page");
		request.addProperty("itemID", pageId);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		return request;
	}
	
	private SoapObject buildWritePageRequest(RemotePageInfo page)
	{
		final String methodName = "WritePageChanges";
		SoapObject request = new SoapObject("http://tempuri.org/", methodName);
		// The whole RemotePageInfo is added as one property, so its own serialization decides
		// which fields are sent.
		request.addProperty("page", page);
		request.addProperty("login", this.login);
		request.addProperty("password", this.password.getBytes());
		
		return request;
	}
	
	private static SoapSerializationEnvelope newSoapSerializer()
	{
		// Returns a fresh envelope from the same factory that readChunkData uses.
		return SoapEnvelopeFactory.createEnvelope();
	}
}
