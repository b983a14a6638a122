/*
 * Holds the listener set for change notifications and sends each change, with its ChangeType, to
 * every listener. The set is null until initialize() runs. Before that, additions are dropped and
 * every notify method returns without doing anything.
 */
package eu.ixmero.info;

import eu.ixmero.util.AppLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Level;

public abstract class InfoRegistrator implements InfoRegistratorInterface {
    /**
     * Transient, so the set is not serialized and is null after deserialization until initialize()
     * runs again.
     */
    public transient Set<InfoListener> listeners;

    public void initialize() {
        if (listeners == null) {
            // A copy-on-write set lets a listener add listeners during a notification without
            // disturbing the loop in progress.
            listeners = new CopyOnWriteArraySet<>();
        }
    }

    public final void addListener(InfoListener listener) {
        if (listener == null) {
            AppLog.log(Level.WARN, "Adding null listener");
        } else if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Reports a change on behalf of another source object, where fireChange always names this
     * object; a null type becomes GENERAL.
     */
    public final void notifyListeners(InfoRegistratorInterface info, ChangeType type) {
        if (listeners == null) return;
        if (type == null)
            type = ChangeType.GENERAL;
        for (InfoListener l : listeners) {
            l.onChanged(info, type);
        }
    }

    public final void fireChange(ChangeType type) {
        if (listeners == null) return;

        if (type == null)
            type = ChangeType.GENERAL;

        for (InfoListener l : listeners) {
            l.onChanged(this, type);
        }
    }

    /**
     * Always sends GENERAL, whatever kind of change the source had.
     */
    public final void fireChangeFor(InfoRegistratorInterface source) {
        if (listeners == null) return;

        for (InfoListener l : listeners) {
            l.onChanged(source, ChangeType.GENERAL);
        }
    }

    public void notifyChanged() {
        fireChange(null);
    }
}
