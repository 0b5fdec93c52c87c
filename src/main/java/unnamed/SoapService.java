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
	 * Routines are invoked with this envelope, which is specific for a service
	 * instance.
	 */
	protected org.ksoap2.serialization.SoapSerializationEnvelope envelope;

	// Service endpoint
	private HttpConnectionBase endpoint;

	public SoapService(String url) {
		// A null url fails here, before any envelope or connection is created.
		Preconditions.checkNotNull(url, "url is null");

		envelope = SoapEnvelopeFactory.createEnvelope();
		endpoint = new HttpConnectionBase(url);
	}

	/**
	 * Sets the given parameters object as body of the envelope, invokes the
	 * routine of the given namespace on the endpoint and returns the result.
	 * 
	 * @param ns
	 *            the namespace
	 * @param routine
	 *            the routine name, appended to the namespace
	 * @param pparms
	 *            one parameters object
	 * @return the result read from the envelope
	 * @throws SoapFault
	 *             on a networking error
	 */
	public final Object invoke(String ns, String routine, SoapObject pparms)
			throws IOException, XmlPullParserException, SoapFault {

		try {
			// Every call on this instance shares one envelope; its body is replaced on each
			// invoke.
			envelope.bodyOut = pparms;
			// The action is ns and routine joined with no separator, so "urn:x/" and "Get" give
			// "urn:x/Get".
			SyncUtils.callWithRetry(endpoint, ns + routine, envelope);

			return envelope.getResponse();
		} catch (java.net.SocketException nse) {
			throw new SoapFault(String.format(
					"Networking error: \"%s\"", nse.getLocalizedMessage()));
		}
	}
}
