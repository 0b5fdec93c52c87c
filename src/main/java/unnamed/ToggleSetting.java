/*
 * Adds to ViewAnimation an expanded flag, true from construction, and a fixed child count;
 * isExpanded overrides the ViewAnimation method with this flag.
 */
package unnamed;

/**
 * <code>ToggleSetting</code> is a <code>ViewAnimation</code> bound to
 * a child count that can be expanded or collapsed.
 *
 */
public abstract class ToggleSetting extends ViewAnimation
{
    private boolean expanded;
    private final int childCount;
    
    /**
     * Creates a new <code>ToggleSetting</code> instance.
     * 
     * <p>
     * The setting is expanded by default; {@link #setExpanded(boolean)}
     * can be used to collapse it.
     * </p>
     * 
     * @param childCount
     *            the number of rows in the group.
     */
    protected ToggleSetting(int childCount)
    {
        super(0, true);
        // Starts expanded regardless of childCount, even when it is 0.
        this.expanded = true;
        this.childCount = childCount;
    }
    
    /**
     * Gets the child count given at creation.
     * 
     * @return the number of rows in the group.
     */
    public final int getChildCount()
    {
        return childCount;
    }

    /**
     * Expands or collapses this <code>ToggleSetting</code> instance.
     *
     * @param value a <code>boolean</code> value
     */
    public final void setExpanded(boolean value) {
        // Only flips the flag; nothing here runs an animation or notifies anyone.
        this.expanded = value;
    }

    /**
     * Reports whether this setting is currently expanded.
     *
     * @return a value of type boolean
     */
    @Override
    public final boolean isExpanded() { return expanded; }
}
