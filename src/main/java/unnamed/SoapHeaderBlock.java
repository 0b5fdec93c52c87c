package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML element holding its own name, namespace, attributes and namespace mappings. Attribute and
 * prefix lookups may pass through a delegate chain.
 */
public final class SoapHeaderBlock extends SoapHeaderReader {

	private static void noOp() {
	}

	/** Drops the attributes and the children of this block. */
	private void clear() {
		// Namespace mappings are kept.
		attributes = null;
		children = null;
	}

	/** Delegate will be either a SoapHeaderBlock or a user defined instance of SoapHeaderReader.
	 *  In either case it represents the Body of the elements. */
	private SoapHeaderReader delegate;
	/** The following are attributes added by a user.<br />
	 *  Each element of this Vector is an array of Strings.  The \[0\] element is the namespace URI, \[1\] element is the name
	 *  and \[2\] element is the value */
	private Vector attributes;
	/** The following are namespace mappings added by a user.<br />
	 *  Each element of this Vector is an array of Strings.  The \[0\] element is the prefix, \[1\] element is the URI */
	private Vector namespaceMappings;
	protected String name;
	protected String namespace;

	public SoapHeaderBlock() {
	}

	@Override
	public SoapHeaderBlock createElement(String ns, String name) {

		// With a delegate set, lookup goes only to the delegate.
		if (delegate == null)
			return super.createElement(ns, name);
		else
			return delegate.createElement(ns, name);
	}

	/**
	 * Gets the number of attributes which have been set on this block.
	 * @return the attribute count
	 */
	private int getAttributeCount() {
		return attributes == null ? 0 : attributes.size();
	}

	/**
	 * Gets the attribute namespace for the attribute at the given index.
	 * @param index the index at which to retrieve the attribute namespace from.
	 * @return the attribute namespace
	 */
	private String getAttributeNamespace(int index) {
		// Each attribute entry is a String[3] of namespace, name, value.
		return ((String[]) attributes.elementAt(index))[0];
	}

	/**
	 * Gets the attribute name for the attribute at the specified index.
	 * @param index the index at which to retrieve the attribute name from.
	 * @return the attribute name
	 */
	private String getAttributeName(int index) {
		return ((String[]) attributes.elementAt(index))[1];
	}

	/**
	 * Gets the attribute value for the attribute at the specified index.
	 * @param index the index at which to retrieve the attribute value from.
	 * @return the attribute value
	 */
	private String getAttributeValueAt(int index) {
		return ((String[]) attributes.elementAt(index))[2];
	}

	/**
	 * Gets the value for the attribute with the given name at the given namespace.
	 * @param ns the namespace of the attribute.
	 * @param name the name of the attribute.
	 * @return the attribute value.
	 */
	private String getAttributeValue(String ns, String name) {
		int count = getAttributeCount();
		for (int i = 0; i < count; i++) {
			// The name must match, and a null ns matches any namespace. The first match in
			// insertion order wins. A null name throws NullPointerException.
			if (name.equals(getAttributeName(i))
					&& (ns == null || ns.equals(getAttributeNamespace(i)))) {
				return getAttributeValueAt(i);
			}
		}

		return null;
	}

	/**
	 * Goes up through the SoapHeaderReader hierarchy to find the top instance.
	 * @return the top instance of the SoapHeaderReader hierarchy.
	 */
	private SoapHeaderReader getRoot() {
		SoapHeaderBlock block = this;
		SoapHeaderReader result = block;
		// Follows delegates while they are SoapHeaderBlocks. The first delegate of another kind is
		// returned; otherwise the last block in the chain is.
		while (block.delegate != null) {
			if (!(block.delegate instanceof SoapHeaderBlock)) {
				result = block.delegate;
				break;
			}

			block = (SoapHeaderBlock) block.delegate;
			result = block;
		}

		return result;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	/**
	 * Gets the namespace associated with the given prefix.
	 * @param prefix the prefix to retrieve a namespace for.
	 * @return the namespace
	 */
	private String getNamespaceUri(String prefix) {
		SoapHeaderBlock block = this;

		while (true) {
			int count = block.namespaceMappings == null
					? 0
					: block.namespaceMappings.size();

			for (int i = 0; i < count; i++) {
				// The identity test lets a null prefix match a null entry, and equals covers the
				// rest. The search continues down the delegate chain and returns null once it
				// leaves SoapHeaderBlocks.
				if (prefix == block.getNamespacePrefixAt(i)
						|| (prefix != null && prefix
						.equals(block.getNamespacePrefixAt(i)))) {
					return block.getNamespaceUriAt(i);
				}
			}

			if (!(block.delegate instanceof SoapHeaderBlock)) {
				return null;
			}

			block = (SoapHeaderBlock) block.delegate;
		}
	}

	/**
	 * Gets the number of namespace mappings added to this block.
	 * @return the namespace count
	 */
	private int getNamespaceCount() {
		return namespaceMappings == null ? 0 : namespaceMappings.size();
	}

	/**
	 * Gets the namespace prefix at the given index after namespaces have been
	 * added.
	 * @param index the index at which to retrieve the namespace prefix.
	 * @return the namespace prefix.
	 */
	private String getNamespacePrefixAt(int index) {
		return ((String[]) namespaceMappings.elementAt(index))[0];
	}

	/**
	 * Gets the namespace URI at the given index after namespaces have been
	 * added.
	 * @param index the index at which to retrieve the namespace URI.
	 * @return the namespace URI.
	 */
	private String getNamespaceUriAt(int index) {
		return ((String[]) namespaceMappings.elementAt(index))[1];
	}

	private SoapHeaderReader getDelegate() {
		return delegate;
	}

	@Override
	public void read(XmlPullParser parser) throws java.io.IOException,
			XmlPullParserException {

		int depth = parser.getDepth();

		// Only the namespaces declared on this element's own start tag lie between the counts at
		// depth-1 and depth.
		for (int i = parser.getNamespaceCount(depth - 1);
				i < parser.getNamespaceCount(depth); i++) {
			String prefix = parser.getNamespacePrefix(i);
			String namespace = parser.getNamespaceUri(i);

			if (this.namespaceMappings == null) {
				this.namespaceMappings = new Vector();
			}

			this.namespaceMappings.addElement(new String[] { prefix, namespace });
		}

		// Read attributes
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			this.putAttribute(parser.getAttributeNamespace(i),
					parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		// An empty element tag has no content to read.
		if (parser.isEmptyElementTag()) {
			parser.nextToken();
		}
		else {
			parser.nextToken();
			super.read(parser);
			// After reading content with no children, a single empty child of type 7 is added, so
			// the child count is never 0 here.
			if (getChildCount() == 0) {
				addChild(7, "");
			}
		}

		// The parser must now sit on this element's end tag, else require throws
		// XmlPullParserException. If name or namespace is still null, that part of the check is
		// skipped.
		parser.require(XmlPullParser.END_TAG, this.namespace, this.name);
		parser.nextToken(); // read next event...
	}

	private void putAttribute(String ns, String name, String value) {
		if (attributes == null) {
			attributes = new Vector();
		}

		// A null namespace is stored as "", so the equals in the search below never meets a null
		// in slot 0.
		if (ns == null) {
			ns = "";
		}

		// An existing namespace and name pair is updated in place, or removed when value is null.
		// New pairs are appended.
		for (int i = attributes.size() - 1; i >= 0; i--) {
			String[] av = (String[]) attributes.elementAt(i);
			if (av[0].equals(ns) && av[1].equals(name)) {
				if (value == null) {
					attributes.removeElementAt(i);
				}
				else {
					av[2] = value;
				}
				return;
			}
		}

		attributes.addElement(new String[] { ns, name, value });
	}

	/**
	 * Adds a namespace that should be used for the output of an XML document of
	 * this element. Note that you should either add prefixes and namespace for
	 * all XML to be output that may get output, or none at all. If prefixes are
	 * used, all namespace prefixes should be set in all SoapHeaderBlocks.
	 *
	 * @param prefix
	 *            the prefix to be used in XML output.
	 * @param namespace
	 *            the namespace to be used in XML output.
	 */
	private void addNamespace(String prefix, String namespace) {
		if (this.namespaceMappings == null) {
			this.namespaceMappings = new Vector();
		}

		this.namespaceMappings.addElement(new String[] { prefix, namespace });
	}

	private void setName(String name) {
		this.name = name;
	}

	private void setNamespace(String namespace) {
		if (namespace == null) {
			// "" stands for no namespace.
			throw new NullPointerException("Use \"\" for empty namespace");
		}

		this.namespace = namespace;
	}

	protected final void setDelegate(SoapHeaderReader delegate) {
		this.delegate = delegate;
	}

	@Override
	public void write(XmlSerializer xw) throws IOException {

		// Prefixes are bound before startTag because XmlSerializer applies setPrefix to the next
		// start tag.
		if (this.namespaceMappings != null) {
			for (int i = 0; i < namespaceMappings.size(); i++) {
				xw.setPrefix(getNamespacePrefixAt(i), getNamespaceUriAt(i));
			}
		}

		xw.startTag(namespace, name);

		// If we have attributes, define them now
		int aCount = getAttributeCount();
		for (int i = 0; i < aCount; i++) {
			xw.attribute(getAttributeNamespace(i), getAttributeName(i),
					getAttributeValueAt(i));
		}

		writeChildren(xw);
		xw.endTag(namespace, name);
	}
}
