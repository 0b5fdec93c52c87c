package unnamed;

import java.beans.PropertyChangeListener;

/**
 * Source of property changes that a popup registers with.
 */
public interface PopupOwner {
    void register(PropertyChangeListener listener);

    void unregister(PropertyChangeListener listener);
}
