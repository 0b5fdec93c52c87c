/*
 * Gathers the Page children of a GetPagesList result into a list of RemotePageInfo. Every index is
 * described as a Page element, and each setProperty call appends, so the list grows by one per
 * element in document order.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import com.gallevia.mobilenoter.sync.facade.RemotePageInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetPagesListResult implements KvmSerializable {

    public ArrayList<RemotePageInfo> pages = new ArrayList<RemotePageInfo>();

    // region  implementation of org.ksoap2.serialization.KvmSerializable
    @Override
    public Object getProperty(int index) {
        // Looks up by list position, so an index past the last page throws
        // IndexOutOfBoundsException.
        return pages.get(index);
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        pages.add((RemotePageInfo) value);
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        info.name = "Page";
        info.type = RemotePageInfo.class;
    }
    // endregion  implementation of org.ksoap2.serialization.KvmSerializable

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        envelope.addMapping(url, ns, GetPagesListResult.class);
        // Lets Page elements map to RemotePageInfo even when this result is registered without its
        // response wrapper.
        envelope.addMapping(url, "Page", RemotePageInfo.class);
    }

}
