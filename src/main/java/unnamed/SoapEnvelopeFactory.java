package unnamed;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.serialization.h;

/**
 * Makes the envelopes the SOAP clients send: .NET style without xsi types; byte arrays go as
 * base64.
 */
public final class SoapEnvelopeFactory {

    public static SoapSerializationEnvelope createEnvelope() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.j = true;
        envelope.k = true;
        return envelope;
    }

    public static h createBinaryEnvelope() {
        return createEnvelope();
    }
}
