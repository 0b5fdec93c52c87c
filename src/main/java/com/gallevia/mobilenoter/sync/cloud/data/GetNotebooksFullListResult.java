/*
 * Collects the Notebook children of a GetNotebooksFullList result into one list of
 * RemoteNotebookInfo. getPropertyInfo describes every index the same way, as a Notebook element,
 * and setProperty ignores the index and appends. So N repeated elements leave N entries, in
 * arrival order.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import com.gallevia.mobilenoter.sync.facade.RemoteNotebookInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Notebook array of a GetNotebooksFullList response. Every deserialized "Notebook" element is
 * appended to the list.
 */
public class GetNotebooksFullListResult implements KvmSerializable {

    public ArrayList<RemoteNotebookInfo> notebooks = new ArrayList<>();

    // region  implementation of org.ksoap2.serialization.KvmSerializable

    @Override
    public Object getProperty(int index) {
        // Reads by list position, so with an empty list index 0 throws IndexOutOfBoundsException.
        return notebooks.get(index);
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        // Nothing is de-duplicated: a notebook sent twice is stored twice.
        notebooks.add((RemoteNotebookInfo)value);
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        info.name = "Notebook";
        info.type = RemoteNotebookInfo.class;
    }

    // endregion  implementation of org.ksoap2.serialization.KvmSerializable

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        envelope.addMapping(url, ns, GetNotebooksFullListResult.class);
        envelope.addMapping(url, "Notebook", RemoteNotebookInfo.class);
    }

}
