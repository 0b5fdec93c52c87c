package org.ksoap2.serialization;

/**
 * A stand-in for the ksoap2 library, written from its callers: an element that holds only text.
 */
public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
