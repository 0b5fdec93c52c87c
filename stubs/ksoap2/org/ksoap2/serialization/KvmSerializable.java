package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * A stand-in for the ksoap2 library, written from its callers: an object the envelope reads and
 * writes property by property (index, element name and type from getPropertyInfo).
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info);
}
