/*
 * Models a feed entry as a FeedItem with an external id, link, date and a selected flag;
 * ItemTreeFlattener places selected entries one level deeper than their siblings.
 */
package unnamed;

import java.util.Date;

public final class FeedEntry extends FeedItem
{
    private String externalUid;
    private String link;
    private Date date;
    private boolean selected;

    public FeedEntry()
    {

    }

    /**
     * Sets the name through FeedItem and leaves the other fields unset.
     */
    private FeedEntry(String title, String link)
    {
        setName(title);
        this.link = link;
    }

    @Override
    public final String getExternalUid()
    {
        return externalUid;
    }

    @Override
    public final void setExternalUid(String externalUid)
    {
        this.externalUid = externalUid;
    }

    public final String getLink()
    {
        return link;
    }

    public final void setLink(String link)
    {
        this.link = link;
    }

    public final Date getDate()
    {
        return date;
    }

    public final void setDate(Date date)
    {
        this.date = date;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final void setSelected(boolean value)
    {
        selected = value;
    }
}
