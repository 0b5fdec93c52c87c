/*
 * Holds a named XML node with a value and optional string properties kept in a Hashtable that is
 * created only when the first non-null property is set. The copy constructor gives the copy its
 * own String[] value array and property table, while other values and the property strings are
 * shared.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class XmlNode
{
    private Hashtable properties;
    Object value;
    String name;

    public XmlNode(XmlNode node)
    {
        this(node.name);

        if (node.value instanceof String[])
        {
            String[] copy = new String[((String[]) node.value).length];
            System.arraycopy(((String[]) node.value), 0, copy, 0, copy.length);
            value = copy;
        }
        else
        {
            value = node.value;
        }

        if (node.properties != null)
        {
            properties = new Hashtable();

            for (Enumeration keys = node.properties.keys(); keys.hasMoreElements();)
            {
                String key = (String) keys.nextElement();
                properties.put(key, node.properties.get(key));
            }
        }
    }

    public XmlNode(String name)
    {
        this.name = name;
    }

    private Enumeration propertyKeys()
    {
        return properties.keys();
    }

    public final void setProperty(String key, String value)
    {
        if (properties == null)
        {
            // Removing from an absent table is a no-op, so no empty table is created.
            if (value == null)
            {
                return;
            }

            properties = new Hashtable();
        }

        if (value == null)
        {
            properties.remove(key);
        }
        else
        {
            properties.put(key, value);
        }
    }

    public final void setValue(Object value)
    {
        this.value = value;
    }

    public final Object getValue()
    {
        return value;
    }

    @Override
    public final String toString()
    {
        // A node named n with property k=v and value 5 prints as n;{k=v}:5; without properties the
        // middle part is left out.
        return name + ((properties != null) ? ";" + properties : "") + ":" + value;
    }

    public final String getProperty(String key)
    {
        return properties == null ? null : (String) properties.get(key);
    }

    private boolean hasType(String type)
    {
        String types = getProperty("type");

        // Matches substrings, so a type list "ab" reports both "a" and "b" as present.
        return (types != null) && (types.indexOf(type) != -1);
    }

    public final void addType(String type)
    {
        if (!hasType(type))
        {
            String types = getProperty("type");
            // Types are appended with no separator: adding "b" to "a" stores "ab".
            types = types != null && types.length() != 0 ? types + type : type;
            setProperty("type", types);
        }
    }
}
