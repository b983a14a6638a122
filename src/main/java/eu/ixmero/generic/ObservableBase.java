/*
 * Abstract Observable that keeps listeners in a CopyOnWriteArraySet and delegates adding and
 * firing to ObservableUtils. Iteration works on a snapshot, so listeners may be added or removed
 * while a notification runs.
 */
package eu.ixmero.generic;

import eu.ixmero.info.InfoRegistrator;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ObservableBase implements Observable {
    private transient Set<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    public transient InfoRegistrator infoRegistrator;

    public interface Listener {
        public void onChanged(Observable sender);
    }

	// the transient listeners set is null after deserialization and must be recreated
	public void initialize() {
		if (listeners == null) listeners = new CopyOnWriteArraySet<Listener>(); 
	}


    /**
     * Returns the live set, which ObservableUtils changes directly.
     */
    @Override
    public final Collection getListeners() {
        return listeners;
    }

    public void addListener(Listener listener) {
        ObservableUtils.addListener(this, listener);
    }

    public void addListenerAndFire(Listener listener, boolean fireInitial) {
        ObservableUtils.addListenerAndFire(this, listener, fireInitial);
    }

    @Override
    public void fireChanged() {
        ObservableUtils.fireListeners(this);
    }

}
