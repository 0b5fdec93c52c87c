/*
 * Calls two SOAP methods of the user account service with the login and password given at
 * construction. Each fetch builds a request object, calls the inherited invoke() with the method
 * name, then converts the response text: to an int id, or to bytes decoded from Base64. Empty or
 * unparseable id responses become -1, and network, parsing and SOAP faults are passed to the
 * caller.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps a set of web methods exposed by "UserAccountService.asmx" endpoint. Provides ability to fetch user's unique identifier and encryption
 * data by specifying in constructor user's login and password.
 */
public final class UserAccountService
	extends SoapService
{
	/***** CONSTANTS AND STATIC *****/

	private static final String SERVICE_URL = "http://service.example/ws_2_0/UserAccountService.asmx";

	/** SOAP namespace of the service methods. */
	private static final String NS = "http://tempuri.org/";

	/***** FIELDS *****/

	private final String login;
	private final String password;

	/***** CONSTRUCTOR *****/

	/**
	 * Creates new instance of <code>UserAccountService</code>.
	 * 
	 * @param login
	 *            user's login
	 * @param password
	 *            user's password
	 */
	public UserAccountService(final String login, final String password) {
		super(SERVICE_URL);

		Preconditions.notNull(login, "login is null");
		Preconditions.notNull(password, "password is null");

		this.login = login;
		this.password = password;

		/*
		 * Disable HTTP connection reuse.
		 */
		System.setProperty("http.keepAlive", "false"); //$NON-NLS-1$//$NON-NLS-2$
	}

	/***** INTERFACE *****/

	/**
	 * Fetches the user's unique identifier.
	 * 
	 * @return user's unique identifier or -1 if no valid identifier was returned
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws SoapFault
	 */
	public int fetchUserId()
		throws IOException, XmlPullParserException, SoapFault
	{
		SoapObject request = buildUserIdRequest(login, password);

		Object response = invoke(NS, "GetUserId", request); //$NON-NLS-1$

		int result;
		if (response == null) {
			// A missing response and a non-numeric one both give -1; "42" gives 42, "abc" gives
			// -1.
			result = -1;
		} else {
			try {
				result = Integer.parseInt(response.toString());
			} catch (NumberFormatException e) {
				result = -1;
			}
		}

		return result;
	}

	/**
	 * Fetches the user's encryption data.
	 * 
	 * @return user's encryption data or <code>null</code> if nothing was returned
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws SoapFault
	 */
	public byte[] fetchEncryptionData()
		throws IOException, XmlPullParserException, SoapFault
	{
		SoapObject request = buildEncryptionDataRequest(login, password);

		Object response = invoke(NS, "GetUserEncryptionData", request); //$NON-NLS-1$

		byte[] result;
		if (response == null) {
			result = null;
		} else {
			// Base64.decode throws IllegalArgumentException on malformed input; that exception is
			// not caught here.
			result = Base64.decode(response.toString(), Base64.DEFAULT);
		}

		return result;
	}

	/***** UTILITY METHODS *****/

	private static SoapObject buildUserIdRequest(final String login, final String password) {
		SoapObject s = new SoapObject(NS, "GetUserId"); //$NON-NLS-1$

		s.addProperty("login", login); //$NON-NLS-1$
		// The password is sent as a byte array made with the platform's default charset, not as a
		// string like the login.
		s.addProperty("password", password.getBytes()); //$NON-NLS-1$

		return s;
	}

	private static SoapObject buildEncryptionDataRequest(final String login, final String password) {
		// Identical to buildUserIdRequest except for the method name.
		SoapObject s = new SoapObject(NS, "GetUserEncryptionData"); //$NON-NLS-1$

		s.addProperty("login", login); //$NON-NLS-1$
		s.addProperty("password", password.getBytes()); //$NON-NLS-1$

		return s;
	}

}
