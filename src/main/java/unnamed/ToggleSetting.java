package unnamed;

/**
 * <code>ToggleSetting</code> is a <code>ViewAnimation</code> bound to
 * a child count that can be enabled or disabled.
 *
 */
public abstract class ToggleSetting extends ViewAnimation
{
    private boolean enabled;
    private final int childCount;
    
    /**
     * Creates a new <code>ToggleSetting</code> instance.
     * 
     * <p>
     * The setting is enabled by default; {@link #setEnabled(boolean)}
     * can be used to disable it.
     * </p>
     * 
     * @param childCount
     *            the number of rows in the group.
     */
    protected ToggleSetting(int childCount)
    {
        super(0, true);
        this.enabled = true;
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
     * Enables or disables this <code>ToggleSetting</code> instance.
     *
     * @param value a <code>boolean</code> value
     */
    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Reports whether this setting is currently enabled.
     *
     * @return a value of type boolean
     */
    @Override
    public final boolean isDone() { return enabled; }
}
