/*
 * Holds the one child element of a GetPagesList SOAP response, in the same way as the notebook
 * response type. Index 0 is the GetPagesListResult; setProperty sets it and getProperty reads it.
 * register maps the response name, its result and each Page element under the same namespace, so
 * the whole tree deserializes into typed objects.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import com.gallevia.mobilenoter.sync.facade.RemotePageInfo;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetPagesListResponse implements KvmSerializable {

    /**
     * Null until the parser calls setProperty with index 0.
     */
    private GetPagesListResult result;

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
        // Just the GetPagesListResult property.
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                result = (GetPagesListResult) value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        // Only index 0 fills info; any other index leaves its name and type as they were.
        if (index == 0) {
            info.name = "GetPagesListResult";
            info.type = GetPagesListResult.class;
        }
    }

    // endregion  implementation of org.ksoap2.serialization.KvmSerializable

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        envelope.addMapping(url, ns, GetPagesListResponse.class);
        envelope.addMapping(url, "GetPagesListResult", GetPagesListResult.class);
        envelope.addMapping(url, "Page", RemotePageInfo.class);
    }
}
