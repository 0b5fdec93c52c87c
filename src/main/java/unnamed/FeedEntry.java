package unnamed;

import java.util.Date;

public final class FeedEntry extends FeedItem
{
    private String title;
    private String link;
    private Date date;
    private boolean selected;

    public FeedEntry()
    {

    }

    private FeedEntry(String title, String link)
    {
        setName(title);
        this.link = link;
    }

    @Override
    public final String getTitle()
    {
        return title;
    }

    @Override
    public final void setTitle(String title)
    {
        this.title = title;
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
