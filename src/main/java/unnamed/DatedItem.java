package unnamed;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base class for items which carry a date.
 */
public abstract class DatedItem
{
	private Date date;
	protected DatedItem()
	{
		// The date defaults to the moment the item is constructed.
		this.date = new Date();
	}
	/**
	 * Gets the date of the item.
	 * @return The date.
	 */
	public final Date getDate()
	{
		return this.date;
	}
	private void setDate(Date date)
	{
		this.date = date;
	}
	/**
	 * Gets all names for the underlying item.
	 * @return All names for the underlying item.
	 */
	public ArrayList<String> getNames()
	{
		// Subclasses with names override this; the default is a new, empty list each time.
		return new ArrayList<String>();
	}
	/**
	 * Opens the underlying item.
	 */
	public abstract void onOpen();
	/**
	 * Closes the underlying item after it is no longer used.
	 */
	public abstract void onClose();
	/**
	 * Perform any cleanup that is needed when the item is deleted.
	 */
	public void onDelete()
	{
	}
}
