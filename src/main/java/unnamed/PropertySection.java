package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds nodes grouped by their name. Internally the flat list is stored as a
 * hash of named vectors.
 */
public abstract class PropertySection {
    private static int nextSerial;
    private static int firstSerial = 1;

    /**
     * Keys are node names; each value is a Vector of XmlNode in insertion order.
     */
    Hashtable map = new Hashtable();

    /**
     * Create an empty PropertySection.
     */
    public PropertySection() {}

    /**
     * Create another instance of an propertySection from the given
     * PropertySection, adding a copy of each of its nodes.
     *
     * @param from the source from which to create the clone
     */
    public PropertySection(PropertySection from) {
        // Every node is copied; the order across names follows the Hashtable's key order, not the
        // source's insertion order.
        Enumeration nodes = from.flatten();
        while (nodes.hasMoreElements()) {
            XmlNode node = (XmlNode) nodes.nextElement();
            add(new XmlNode(node));
        }
    }

    /**
     * Returns an enumeration of Strings. Each string being a key
     */
    public final Enumeration keys() {
        return map.keys();
    }

    /**
     * Put a new node into this map of properties.
     *
     * @param node the new node, prepared and ready to insert
     */
    public final void add(XmlNode node) {
        // The first node of a name creates its Vector.
        Vector vector = (Vector) map.get(node.name);

        if (vector == null) {
            vector = new Vector();
            map.put(node.name, vector);
        }

        vector.addElement(node);
    }

    /**
     * Return an enumeration of XmlNodes. An enumerator over all nodes of this
     * PropertySection's nodes
     */
    private Enumeration flatten() {
        Vector all = new Vector();

        for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
            String name = (String) keys.nextElement();
            Vector vector = (Vector) map.get(name);

            if (vector == null) {
                vector = new Vector();
            }

            for (Enumeration elements = vector.elements();
                 elements.hasMoreElements();) {
                all.addElement(elements.nextElement());
            }
        }

        return all.elements();
    }

    /**
     * Returns an enumeration of XmlNodes. The enumerated objects are all
     * objects having the same key
     */
    private Enumeration elementsFor(String key) {
        Vector vector = (Vector) map.get(key);

        if (vector == null) {
            vector = new Vector();
        }

        return vector.elements();
    }

    /**
     * Returns the index-th XmlNode having the same key as given one
     */
    public final XmlNode get(String key, int index) {
        // Unlike count, an unknown key throws NullPointerException and a bad index throws
        // ArrayIndexOutOfBoundsException.
        return (XmlNode) ((Vector) map.get(key)).elementAt(index);
    }

    /**
     * Returns the number of existing nodes for one key
     */
    public final int count(String key) {
        Vector vector = (Vector) map.get(key);

        // Returns 0 for a name that was never added.
        return (vector == null) ? 0 : vector.size();
    }

    /**
     * Returns the position of the first node for the given key
     *
     * @return -1 if not found or >= 0 as integer position
     */
    public abstract int indexOf(String key);

    /**
     * Return the key value for this type of properties.
     */
    public abstract String getKey();

    /**
     * Does this property in this propertySection exist?
     */
    public final int contains(String key) {
        // Maps indexOf's -1 to 0 and any found position to 1.
        return (indexOf(key) == -1) ? 0 : 1;
    }

    /**
     * Remove the XmlNode having at the given position
     */
    private void removeAt(String key, int pos) {
        ((Vector) map.get(key)).removeElementAt(pos);
    }

    public String toString() {
        // Output is the key, a colon, then the Hashtable's own text form.
        return getKey() + ":" + map.toString();
    }
}
