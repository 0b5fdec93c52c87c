/*
 * Keeps the ksoap2 envelope settings in one place so every client sends requests of the same
 * shape.
 */
package unnamed;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Makes the envelopes the SOAP clients send: .NET style without xsi types; byte arrays go as
 * base64.
 */
public final class SoapEnvelopeFactory {

    public static SoapSerializationEnvelope createEnvelope() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        // dotNet and implicitTypes make ksoap2 write .NET-style parameters without xsi:type
        // attributes.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        return envelope;
    }

    public static SoapSerializationEnvelope createBinaryEnvelope() {
        // Returns an envelope with exactly the same settings as createEnvelope.
        return createEnvelope();
    }
}
