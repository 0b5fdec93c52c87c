/*
 * Holds one node of a tree of root, section, group and page entries. It stores a type code, a
 * parent key, name, position, size and text, plus a path built up by appending segments. The type
 * code is set at construction and changed only through a private setter. The is-methods compare
 * that code with four static codes, so a code that matches none leaves all four of them false.
 */
package unnamed;

public final class PathNode {

	private static final char SEPARATOR = '/';
	private String name;
	private long position;
	private StringBuilder path = new StringBuilder();
	private long size;
	private ColorKey parent;
	private int type;
	private String text;
	private static int ROOT_TYPE = 0;
	private static int SECTION_TYPE = 1;
	private static int GROUP_TYPE = 2;
	private static int PAGE_TYPE = 3;

	public PathNode(int type) {
		this.type = type;
	}

	private int getType() {
		return type;
	}

	private void setType(int type) {
		this.type = type;
	}

	public final boolean isRoot() {
		return this.type == ROOT_TYPE;
	}

	public final boolean isSection() {
		return SECTION_TYPE == this.type;
	}

	private boolean isGroup() {
		return GROUP_TYPE == this.type;
	}

	public final boolean isPage() {
		return PAGE_TYPE == this.type;
	}

	public final ColorKey getParent() {
		return this.parent;
	}

	public final void setParent(ColorKey parent) {
		this.parent = parent;
	}

	public final String getPath() {
		return this.path.toString();
	}

	/**
	 * Each call adds the segment and then '/', so appending "a" and then "b" gives "a/b/" with a
	 * trailing separator; nothing ever clears the builder.
	 */
	final void appendPath(String path) {
		this.path.append(path);
		this.path.append(SEPARATOR);
	}

	public final String getName() {
		return this.name;
	}

	final void setName(String name) {
		this.name = name;
	}

	public final long getPosition() {
		return this.position;
	}

	final void setPosition(long position) {
		this.position = position;
	}

	final void setText(String text) {
		this.text = text;
	}

	private String getText() {
		return this.text;
	}

	public final long getSize() {
		return this.size;
	}

	public final void setSize(long size) {
		this.size = size;
	}
}
