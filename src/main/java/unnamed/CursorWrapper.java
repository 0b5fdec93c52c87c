package unnamed;

public final class CursorWrapper implements ListItem
{
  private final FeedItem delegate;

  @Override
  public Object getValue()
  {
    // The value returned is the wrapped FeedItem itself, not a copy.
    return this.getDelegate();
  }

  public CursorWrapper(FeedItem wrapped)
  {
    Preconditions.checkNotNull(wrapped, "'wrapped' must be non-null reference");
    this.delegate = wrapped;
  }

  private FeedItem getDelegate()
  {
    return this.delegate;
  }

  @Override
  public boolean isExpanded()
  {
    return this.delegate.isExpanded();
  }

  @Override
  public boolean isLeaf()
  {
    // Being a leaf depends only on whether the wrapped item is a FeedEntry, not on any state of
    // that item.
    return this.delegate instanceof FeedEntry;
  }

  @Override
  public int getPosition()
  {
    return this.delegate.getPosition();
  }

  @Override
  public int getDepth()
  {
    return this.delegate.getDepth();
  }
}
