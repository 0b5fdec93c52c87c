/*
 * Sends SOAP requests over HTTP to one host on a fixed port and path, returning either the parsed
 * SOAP object or a stream of the raw response. The host is fixed at construction and turned into
 * the base URL that every request uses. callSoap builds the request from SoapProperty arguments,
 * picks a binary envelope when any argument is a byte array, sends it through
 * SyncUtils.callWithRetry and maps failures to SoapFault. openSoapStream serializes the envelope
 * itself and posts it with the shared pooled HttpClient, returning the body only for status 200.
 */
package unnamed;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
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

/**
 * Client for SOAP communication with mobile host. 
 * Every client holds the address of the host to communicate with.
 */
public final class SoapHostClient
{
	/**
	 * Port written into every base URL; because the URL names it explicitly, the scheme's default
	 * of 80 is not used.
	 */
	private static final int PORT = 41982;
	private static String PLACEHOLDER_HOST = "_w!!!_0.0.0.0_!!!w_";
	
	/**
	 * Backed by a thread-safe connection manager, so it can be shared across threads; only the
	 * stream methods use it.
	 */
	private final HttpClient httpClient;
	
	private String hostName;
	private String baseUrl;
	
	
	public SoapHostClient(String hostAddress)
	{
		// Rejects null before it could be concatenated into the URL as the text "null".
		Preconditions.checkNotNull(hostAddress, "'hostName' must be non-null reference");
		
		// Initialize fields.
		
		baseUrl = "http://" + hostAddress + ":" + PORT + "/Temporary_Listen_Addresses/MNWIFI";

		hostName = hostAddress;
		
		// Initialize HTTP connection schema.
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		HttpParams params = new BasicHttpParams();
		// Allows up to 100 pooled connections in total, speaks HTTP/1.1 and sends Expect:
		// 100-continue before request bodies.
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(params, true);

		ClientConnectionManager threadSafeClientConnectionManager = 
				new ThreadSafeClientConnManager(params, schemeRegistry);

		httpClient = new DefaultHttpClient(threadSafeClientConnectionManager, params);
	}
	
	
	public final boolean isPlaceholderHost()
	{
		// hostName is non-null after construction, so this is a plain string comparison that does
		// not throw.
		return PLACEHOLDER_HOST.equals(hostName);
	}
	
	
	private void setHostName(String value)
	{
		Preconditions.checkNotNull(value, "'hostName' must be non-null reference");
		
		baseUrl = "http://" + value + ":" + PORT + "/Temporary_Listen_Addresses/MNWIFI";

		hostName = value;
	}
	
	
	/**
	 * Calls SOAP method specified by list of arguments and returns its result.
	 * Expects XML response and tries to parse content as SOAP.
	 * @param objectName name of SOAP object (e.g. class)
	 * @param methodName name of SOAP method
	 * @param args list of SOAP method arguments
	 * @return SOAP response object.
	 * @throws SoapFault if communication with the host fails
	 */
	public final SoapObject callSoap(
			String objectName, String methodName, SoapProperty... args) throws SoapFault
	{
		try
		{
			// The action is the fixed namespace followed by the object and method names joined
			// with slashes; the request element uses only the namespace and method name.
			String soapAction = String.format("http://tempuri.org/%s/%s", objectName, methodName);
			String url = baseUrl;

			SoapObject soapObject = new SoapObject("http://tempuri.org/", methodName);
			
			for (SoapProperty arg : args)
			{
				arg.addTo(soapObject);
			}

			boolean hasBytes = false;

			// One byte-array argument is enough to switch the whole call to the binary envelope.
			for (SoapProperty arg : args)
			{
				hasBytes |= arg.isByteArray();
			}

			SoapSerializationEnvelope soapEnvelope;
			
			if (hasBytes)
			{
				soapEnvelope = SoapEnvelopeFactory.createBinaryEnvelope();
				soapEnvelope.bodyOut = soapObject;
			}
			else
			{
				soapEnvelope = new SoapSerializationEnvelope();
				// Plain envelope set up for .NET-style services with implicit types, so arguments
				// are written without explicit type attributes.
				soapEnvelope.dotNet = true;
				soapEnvelope.implicitTypes = true;
				soapEnvelope.bodyOut = soapObject;
			}

			// A new transport is created for each call on the current base URL; the pooled
			// httpClient is not involved here.
			HttpConnectionBase transport = new HttpConnectionBase(url);

			// Invoke web service.
			SyncUtils.callWithRetry(transport, soapAction, soapEnvelope);

			// A response that is not a SoapObject throws ClassCastException, which the last catch
			// turns into a generic SoapFault.
			return (SoapObject)soapEnvelope.getResponse();
		}
		catch (UnknownHostException e)
		{
			throw new SoapFault("could not locate host with \"" + 
					hostName + "\" ip");
		}
		catch (ConnectException e)
		{
			// Caught before SocketException, its superclass, so connection failures get this
			// message rather than the generic networking one.
			throw new SoapFault("connection error: " + e.getLocalizedMessage());
		}
		catch (SocketException e)
		{
			throw new SoapFault(String.format("Networking error: \"%s\"", e.getLocalizedMessage()));
		}
		catch (Throwable e)
		{
			// Every other failure, including XML parsing and runtime errors, ends here with a
			// fixed message that drops the cause.
			throw new SoapFault("Networking error: communication with server failed");
		}
	}


	/**
	 * Same request building as callSoap, but the caller supplies the namespace and URL, and
	 * exceptions reach the caller instead of becoming SoapFault.
	 */
	private static SoapObject invokeSoap(String methodName, String soapAction, String ns, String url, SoapProperty... args) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = new SoapObject(ns, methodName);
		for (SoapProperty arg : args)
		{
			arg.addTo(soapObject);
		}

		boolean hasBytes = false;

		for (SoapProperty arg : args)
		{
			hasBytes |= arg.isByteArray();
		}

		SoapSerializationEnvelope soapEnvelope;
		
		if (hasBytes)
		{
			soapEnvelope = SoapEnvelopeFactory.createBinaryEnvelope();
		}
		else
		{
			soapEnvelope = new SoapSerializationEnvelope();
			soapEnvelope.dotNet = true;
			soapEnvelope.implicitTypes = true;
		}

		soapEnvelope.bodyOut = soapObject;

		HttpConnectionBase transport = new HttpConnectionBase(url);

		// Invoke web service.
		SyncUtils.callWithRetry(transport, soapAction, soapEnvelope);

		return (SoapObject)soapEnvelope.getResponse();
	}
	
	
	/**
	 * Variant of {@link #callSoap} which returns stream of response data 
	 * instead of fully loaded SOAP object, or null if the response status is not 200.
	 */
	public final InputStream openSoapStream(String objectName, String methodName, SoapProperty... args) 
			throws IOException
	{
		String soapAction = String.format("http://tempuri.org/%s/%s", objectName, methodName);
		String url = baseUrl;

		SoapObject soapObject = new SoapObject("http://tempuri.org/", methodName);
		
		for (int i = 0; i < args.length; ++i)
		{
			args[i].addTo(soapObject);
		}

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope();
		soapEnvelope.bodyOut = soapObject;
		soapEnvelope.dotNet = true;
		soapEnvelope.implicitTypes = true;
		soapEnvelope.bodyOut = soapObject;


		// The envelope is written to memory first so it can be sent as one byte-array entity; a
		// null encoding leaves the serializer's default.
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		serializer.setOutput(out, null);
		soapEnvelope.write(serializer);
		serializer.flush();

		out.write('\r');
		out.write('\n');
		out.flush();

		
		HttpPost post = new HttpPost(url);
		post.addHeader("SOAPAction", soapAction);

		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("text/xml");
		post.setEntity(entity);

		HttpResponse response = httpClient.execute(post);
		// On a non-200 status the request is aborted, which releases the connection, and null is
		// returned.
		if (200 != response.getStatusLine().getStatusCode())
		{
			post.abort();
		}
		// On success the caller owns the buffered stream and should close it so the pooled
		// connection is released.
		return 200 != response.getStatusLine().getStatusCode() ? null :
				new BufferedInputStream(response.getEntity().getContent(), 4096);
	}
	

	private InputStream openSoapStreamTo(String methodName, String soapAction, 
			String ns, String url, SoapProperty[] args) throws IOException
	{
		// Same serialization and post as openSoapStream, but the caller supplies the namespace and
		// URL.
		SoapObject soapObject = new SoapObject(ns, methodName);
		
		for (int i = 0; i < args.length; ++i)
		{
			args[i].addTo(soapObject);
		}

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope();
		soapEnvelope.bodyOut = soapObject;
		soapEnvelope.dotNet = true;
		soapEnvelope.implicitTypes = true;
		soapEnvelope.bodyOut = soapObject;


		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		serializer.setOutput(out, null);
		soapEnvelope.write(serializer);
		serializer.flush();

		out.write('\r');
		out.write('\n');
		out.flush();
		
		HttpPost post = new HttpPost(url);
		post.addHeader("SOAPAction", soapAction);

		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("text/xml");
		post.setEntity(entity);

		HttpResponse response = httpClient.execute(post);
		return 200 != response.getStatusLine().getStatusCode() ? null :
				new BufferedInputStream(response.getEntity().getContent(), 4096);
	}
	
	
	public final String getHostName() {
		return hostName;
	}
}
