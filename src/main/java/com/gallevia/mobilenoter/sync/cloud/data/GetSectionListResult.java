/*
 * Accumulates the Section children of a GetSectionList result as RemoteSectionInfo objects.
 * setProperty and getPropertyInfo do not use the index they are given: each Section element is
 * described the same way and appended. So three elements give a list of three, in arrival order.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import com.gallevia.mobilenoter.sync.facade.RemoteSectionInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetSectionListResult implements KvmSerializable {

    public ArrayList<RemoteSectionInfo> sections = new ArrayList<>();

    // region  implementation of org.ksoap2.serialization.KvmSerializable

    @Override
    public Object getProperty(int index) {
        // Indexes the list directly, so with no sections even index 0 throws
        // IndexOutOfBoundsException.
        return sections.get(index);
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        // A value that is not a RemoteSectionInfo makes this cast throw.
        sections.add((RemoteSectionInfo) value);
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        info.name = "Section";
        info.type = RemoteSectionInfo.class;
    }

    // endregion  implementation of org.ksoap2.serialization.KvmSerializable

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        envelope.addMapping(url, ns, GetSectionListResult.class);
        envelope.addMapping(url, "Section", RemoteSectionInfo.class);
    }
}
