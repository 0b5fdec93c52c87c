/*
 * Holds the one child element of a GetNotebooksFullList SOAP response so ksoap2 can fill it
 * through the KvmSerializable index calls. Index 0 is the only property: getPropertyInfo names it
 * GetNotebooksFullListResult, setProperty stores the parsed object, and getProperty hands it back.
 * register adds the mappings an envelope needs to turn the response, its result and each Notebook
 * element into these classes.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import com.gallevia.mobilenoter.sync.facade.RemoteNotebookInfo;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetNotebooksFullListResponse implements KvmSerializable {

    /**
     * Stays null until setProperty receives index 0.
     */
    private GetNotebooksFullListResult result;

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
        // Just the GetNotebooksFullListResult property.
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // Needs the GetNotebooksFullListResult mapping from register, or this cast throws
                // ClassCastException on whatever other type arrives.
                result = (GetNotebooksFullListResult) value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        if(index == 0 && info != null) {
            info.name = "GetNotebooksFullListResult";
            info.type = GetNotebooksFullListResult.class;
        }
    }

    // endregion  implementation of org.ksoap2.serialization.KvmSerializable

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        envelope.addMapping(url, ns, GetNotebooksFullListResponse.class);
        envelope.addMapping(url, "GetNotebooksFullListResult", GetNotebooksFullListResult.class);
        envelope.addMapping(url, "Notebook", RemoteNotebookInfo.class);
    }
}
