/*
 * Pairs a property name with a string, int, byte array or SoapObject value and adds it to a ksoap2
 * SoapObject request. Ints are stored as decimal strings, so every value is one of three runtime
 * types. addTo routes SoapObject values that carry a non-empty namespace through a PropertyInfo so
 * the namespace goes with the property, and adds everything else by name.
 */
package unnamed;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Wrapper class for the attributes of a <code>SoapObject</code>.
 */
public final class SoapProperty
{

    /**
     * Name of the SOAP property.
     */
    private final String name;

    /**
     * Cargo for the property.
     */
    private final Object value;

    /**
     * Creates a new SOAP property of given name with the specified
     * value.
     * 
     * @param name
     *            a <code>String</code> value.
     * @param value
     *            a <code>String</code> value.
     */
    public SoapProperty(String name, String value)
    {
        // A null value is accepted here but makes isByteArray throw.
        this.name = name;
        this.value = value;
    }

    /**
     * Creates a new <code>SoapProperty</code> instance.
     * 
     * @param name
     *            a <code>String</code> value representing the name of
     *            the property.
     * @param value
     *            an <code>int</code> value containing the value of the
     *            property.
     */
    public SoapProperty(String name, int value)
    {
        this.name = name;
        // Stored as text, so 42 becomes "42" and isByteArray reports false.
        this.value = Integer.toString(value);
    }

    /**
     * Creates a new SOAP property of given name with the specified
     * binary value.
     * 
     * @param name
     *            a <code>String</code> value.
     * @param data
     *            an <code>byte[]</code> value.
     */
    public SoapProperty(String name, byte[] data)
    {
        this.name = name;
        // The array reference is kept as given, so later changes by the caller show up in the
        // property.
        value = data;
    }

    /**
     * Creates a new SOAP property of given name with the specified
     * value.
     * 
     * @param name
     *            a <code>String</code> value.
     * @param value
     *            a <code>SoapObject</code> value.
     */
    public SoapProperty(String name, SoapObject value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Determines whether the contained value is a byte array.
     * 
     * @return a <code>boolean</code> value set to
     *         <code>true</code> if the value is a byte array object.
     */
    public final boolean isByteArray()
    {
        // Compares exact classes; a null value throws NullPointerException.
        return byte[].class.equals(value.getClass());
    }

    /**
     * Adds this attribute to the specified <code>SoapObject</code>
     * 
     * @param obj
     *            a <code>SoapObject</code> value that corresponds to a
     *            SOAP service method.
     */
    public final void addTo(SoapObject obj)
    {
        // The target is checked before the value is inspected, so a null target fails before
        // anything is added.
        Preconditions.checkNotNull(obj, "'target' must be non-null reference");

        if (value instanceof SoapObject)
        {
            SoapObject predefinedObject = (SoapObject) value;
            String namespace = predefinedObject.getNamespace();

            // A null namespace and an empty one both fall through to the plain by-name addition.
            if ((namespace != null) && (namespace.length() > 0))
            {
                PropertyInfo element = createPropertyInfo(name, namespace, value);
                obj.addProperty(element);
            }
            else
            {
                obj.addProperty(name, value);
            }
        }
        else
        {
            // Strings and byte arrays always take this path, whatever their content.
            obj.addProperty(name, value);
        }
    }

    /**
     * Creates a new <code>PropertyInfo</code> instance.
     * 
     * @param attributeName
     *            a <code>String</code> value representing the name of
     *            the property.
     * @param namespace
     *            a <code>String</code> value corresponding to the
     *            namespace to use for the property.
     * @param value
     *            a <code>Object</code> value to to set as the value of
     *            the property.
     * @return a <code>PropertyInfo</code> instance with the specified
     *         parameter values.
     */
    public static PropertyInfo createPropertyInfo(String attributeName, String namespace, Object value)
    {
        PropertyInfo parameterObject = new PropertyInfo();
        parameterObject.name = attributeName;
        parameterObject.namespace = namespace;
        // The type is the runtime class of the value, so the value must be non-null.
        parameterObject.type = value.getClass();
        parameterObject.setValue(value);

        return parameterObject;
    }
}
