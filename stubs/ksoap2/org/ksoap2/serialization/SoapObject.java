/*
 * Holds a SOAP element's namespace and name plus an ordered list of PropertyInfo entries that
 * addProperty appends and the index-based methods read, overwrite or copy out.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A stand-in for the ksoap2 library, written from its callers: an element with a namespace, a
 * name and an ordered list of named properties (child elements).
 */
public class SoapObject implements KvmSerializable {

    private final String namespace;
    private final String name;
    private final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public void setProperty(int index, Object value) {
        properties.get(index).setValue(value);
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
        info.setValue(p.getValue());
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable table, PropertyInfo info) {
        getPropertyInfo(index, info);
    }
}
