/*
 * Calls the ValidateClient operation of a SOAP web service through the inherited SoapService
 * plumbing. The constructor registers response types on the shared envelope, then validateClient
 * checks its arguments, builds the request and casts the result of invoke.
 */
package unnamed;

import com.gallevia.mobilenoter.sync.cloud.data.ValidateClientResponse;
import com.gallevia.mobilenoter.sync.cloud.data.ValidateClientResult;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * <code>MessengerSoapClient</code> defines a simple client for the
 * messenger web service.
 * </p>
 * 
 */
public final class MessengerSoapClient extends SoapService
{
    private static final String SERVICE_URL = "http://service.example/ws_2_0/MessengerService.asmx";

    /**
     * Creates a new <code>MessengerSoapClient</code> instance for the
     * service URL.
     */
    public MessengerSoapClient()
    {
        super(SERVICE_URL);

        // These mappings tie the response element names in this namespace to the classes
        // validateClient expects back.
        envelope.addMapping("http://tempuri.org/", "ValidateClientResponse", ValidateClientResponse.class);
        envelope.addMapping("http://tempuri.org/", "ValidateClientResult", ValidateClientResult.class);
        // This is a JVM-wide system property, so it turns off HTTP keep-alive for every connection
        // the process opens afterwards, not only this client's.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Validates the client sending the request.
     * 
     * @param login
     *            a <code>String</code> value consisting of the login
     *            identifier requesting the validation.
     * @param pass
     *            a <code>String</code> value consisting of the password
     *            corresponding to the user with the login given by the
     *            previous parameter.
     * @param clientType
     *            a <code>String</code> value indicating the type of the
     *            client making the request.
     * @param clientVersion
     *            a <code>String</code> value indicating the version of
     *            the client sending the request.
     * @return the <code>ValidateClientResult</code> returned by the
     *         service.
     * @exception IOException
     *                if communication with the web service fails.
     * @exception XmlPullParserException
     *                if the data returned by the service is invalid.
     * @exception SoapFault
     *                if the service call fails.
     */
    public final ValidateClientResult validateClient(String login, String pass, String clientType, String clientVersion) throws IOException, XmlPullParserException, SoapFault
    {
        // All four arguments are checked before any request is built, so a null fails fast without
        // network traffic.
        Preconditions.checkNotNull(login, "login is null");
        Preconditions.checkNotNull(pass, "pass is null");
        Preconditions.checkNotNull(clientType, "clientType is null");
        Preconditions.checkNotNull(clientVersion, "clientVersion is null");

        SoapObject req = buildValidateRequest(login, pass, clientType, clientVersion);
        // The namespace and operation name must match those in buildValidateRequest; a result of
        // another type fails the cast with ClassCastException.
        return (ValidateClientResult) invoke("http://tempuri.org/", "ValidateClient", req);
    }

    // Builds the request object for the ValidateClient call.
    private static SoapObject buildValidateRequest(String login, String pass, String clientType, String clientVersion)
    {
        SoapObject req = new SoapObject("http://tempuri.org/", "ValidateClient");
        req.addProperty("clientType", clientType);
        req.addProperty("clientVersion", clientVersion);
        req.addProperty("login", login);
        // The password goes out as a byte array in the platform default charset, not as a string
        // like the other properties.
        req.addProperty("password", pass.getBytes());
        return req;
    }

}
