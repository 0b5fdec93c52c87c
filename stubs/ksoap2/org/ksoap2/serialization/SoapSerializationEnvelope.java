package org.ksoap2.serialization;

/**
 * A stand-in for the ksoap2 library, written from its callers: the serialization envelope, which
 * the app also uses under its obfuscated name {@link h}.
 */
public class SoapSerializationEnvelope extends h {
}
