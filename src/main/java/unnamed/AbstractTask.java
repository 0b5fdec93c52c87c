/*
 * Gives subclasses one PropertyChangeSupport, with the subclass instance as its source, to fire
 * property changes through. Outside code adds or removes listeners on it under two pairs of method
 * names that act the same.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Bindable base class (the Record of some class comments): holds the PropertyChangeSupport its
 * subclasses fire their changes through.
 */
public abstract class AbstractTask
{
	protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/**
	 * The same object as propertyChangeSupport under a second name, so firing through either
	 * reaches the same listeners.
	 */
	protected final PropertyChangeSupport changeSupport = propertyChangeSupport;

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void addListener(PropertyChangeListener listener)
	{
		addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener)
	{
		removePropertyChangeListener(listener);
	}
}
