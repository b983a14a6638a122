/*
 * Contract for objects that expose their listeners and notify them on change.
 */
package eu.ixmero.generic;

import java.util.Collection;

public interface Observable {

    public Collection<ObservableBase.Listener> getListeners();
    public void fireChanged();

}
