package org.ksoap2.serialization;

/**
 * A stand-in for the ksoap2 library, written from its callers: name, namespace, type and value of
 * one property of a SOAP object.
 */
public class PropertyInfo {

    public static final Class<?> OBJECT_CLASS = Object.class;
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    public String name;
    public String namespace;
    public Object type = OBJECT_CLASS;
    protected Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
