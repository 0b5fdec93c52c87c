/*
 * A plain holder for one tag type row, filled in through its setters.
 */
package unnamed;

/**
 * A tag type (a row of TagTypes): its id, name and icon. The icon is the tag category number that
 * picks the tag's picture.
 */
public final class Section
{
	private long id;
	private String name;
	private String icon;

	public final long getId()
	{
		return id;
	}

	public final void setId(long id)
	{
		this.id = id;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getIcon()
	{
		return icon;
	}

	public final void setIcon(String icon)
	{
		this.icon = icon;
	}

	/** The category of the tag picture, which is the icon value. */
	public final String getCategory()
	{
		// Reads the same field as getIcon, so setIcon changes both values.
		return icon;
	}
}
