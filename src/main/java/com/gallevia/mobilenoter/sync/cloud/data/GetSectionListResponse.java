/*
 * Holds the one child element of a GetSectionList SOAP response for ksoap2. Index 0 is the
 * GetSectionListResult: getPropertyInfo names and types it, setProperty stores it, and getProperty
 * returns it. register maps the response, the result and each Section element to their classes on
 * the envelope that will parse the response.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import com.gallevia.mobilenoter.sync.facade.RemoteSectionInfo;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetSectionListResponse implements KvmSerializable {
    /**
     * Null until setProperty is called with index 0.
     */
    private GetSectionListResult result;

    // region  implementation of org.ksoap2.serialization.KvmSerializable

    @Override
    public Object getProperty(int index) {

        switch (index) {
            case 0:
                return result;
            default:
                return 0;
        }
    }

    @Override
    public int getPropertyCount() {
        // Just the GetSectionListResult property.
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // A value of another type, such as an unmapped element, makes this cast throw
                // ClassCastException.
                result = (GetSectionListResult) value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        // Index 0 is the only case; any other index leaves info untouched.
        switch (index) {
            case 0:
                info.name = "GetSectionListResult";
                info.type = GetSectionListResult.class;
                break;
            default:
                break;
        }
    }

    // endregion  implementation of org.ksoap2.serialization.KvmSerializable

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        envelope.addMapping(url, ns, GetSectionListResponse.class);
        envelope.addMapping(url, "GetSectionListResult", GetSectionListResult.class);
        envelope.addMapping(url, "Section", RemoteSectionInfo.class);
    }
}
