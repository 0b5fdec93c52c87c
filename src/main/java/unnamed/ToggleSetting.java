package unnamed;

/**
 * <code>ToggleSetting</code> is a <code>ViewAnimation</code> bound to
 * a position that can be enabled or disabled.
 *
 */
public abstract class ToggleSetting extends ViewAnimation
{
    private boolean enabled;
    private final int position;
    
    /**
     * Creates a new <code>ToggleSetting</code> instance.
     * 
     * <p>
     * The setting is enabled by default; {@link #setEnabled(boolean)}
     * can be used to disable it.
     * </p>
     * 
     * @param position
     *            an index <code>int</code> value.
     */
    protected ToggleSetting(int position)
    {
        super(0, true);
        this.enabled = true;
        this.position = position;
    }
    
    /**
     * Gets the position given at creation.
     * 
     * @return an index <code>int</code> value.
     */
    public final int getPosition()
    {
        return position;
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
