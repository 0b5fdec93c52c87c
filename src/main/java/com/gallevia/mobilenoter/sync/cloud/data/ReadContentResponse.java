/*
 * Holds the one child element of a ReadContent SOAP response, the ReadContentResult. ksoap2 asks
 * getPropertyInfo about index 0, builds the result and passes it to setProperty, and getProperty
 * returns it. register maps the response name and the nested ReadContentResult element; there is
 * no repeated item element to map.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ReadContentResponse implements KvmSerializable {

    /**
     * Null until setProperty receives index 0; other indexes are ignored.
     */
    private ReadContentResult result;

    // region  implementation of org.ksoap2.serialization.KvmSerializable

    @Override
    public Object getProperty(int index) {

        switch (index) {
            case 0:
                return result;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // Just the ReadContentResult property.
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                result = (ReadContentResult) value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        if (index == 0) {
            info.name = "ReadContentResult";
            info.type = ReadContentResult.class;
        }
    }

    // endregion  implementation of org.ksoap2.serialization.KvmSerializable


    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        envelope.addMapping(url, ns, ReadContentResponse.class);
        // Without this mapping the nested element would not reach setProperty as a
        // ReadContentResult, and the cast there would fail.
        envelope.addMapping(url, "ReadContentResult", ReadContentResult.class);
    }
}
