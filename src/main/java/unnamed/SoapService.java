package unnamed;

import java.io.IOException;
import java.net.SocketException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP-based service helper class.
 */
public class SoapService {
	/**
	 * Routines are invoked on this transport, which is specific for a service
	 * instance.
	 */
	protected org.ksoap2.serialization.SoapSerializationEnvelope transport;

	// Service endpoint
	private HttpConnectionBase endpoint;

	public SoapService(String url) {
		// A null url fails here, before any transport or connection is created.
		Preconditions.checkNotNull(url, "url is null");

		transport = SoapEnvelopeFactory.createEnvelope();
		endpoint = new HttpConnectionBase(url);
	}

	/**
	 * Sets the given parameters object as body of the transport, invokes the
	 * routine of the given namespace on the endpoint and returns the result.
	 * 
	 * @param ns
	 *            the namespace
	 * @param routine
	 *            the routine name, appended to the namespace
	 * @param pparms
	 *            one parameters object
	 * @return the result read from the transport
	 * @throws SoapFault
	 *             on a networking error
	 */
	public final Object invoke(String ns, String routine, SoapObject pparms)
			throws IOException, XmlPullParserException, SoapFault {

		try {
			// Every call on this instance shares one transport; its body is replaced on each
			// invoke.
			transport.bodyOut = pparms;
			// The action is ns and routine joined with no separator, so "urn:x/" and "Get" give
			// "urn:x/Get".
			SyncUtils.callWithRetry(endpoint, ns + routine, transport);

			return transport.getResponse();
		} catch (java.net.SocketException nse) {
			throw new SoapFault(String.format(
					"Networking error: \"%s\"", nse.getLocalizedMessage()));
		}
	}
}
