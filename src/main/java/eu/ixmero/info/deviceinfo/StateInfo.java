package eu.ixmero.info.deviceinfo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

/**
 * This class describes a single state of a device with multiple states.
 * <p>
 * Registered listeners are notified when the icon or the color of the state changes.
 */
public abstract class StateInfo implements Serializable {
    
    /** Generated serialVersionUID */
    private static final long serialVersionUID = -6215371948869028893L;
    
    public StateInfo(String label) {
        this.label = label;
    }
    
    /**
     * Copies label, read-only flag, icon and color but no listeners; the copy starts with its own
     * empty listener set.
     */
    protected StateInfo(StateInfo defaultObject) {
        this.label = defaultObject.label;
        this.isReadonly = defaultObject.isReadonly;
        this.icon = defaultObject.icon;
        this.color = defaultObject.color;
    }
    
    /**
     * This is the label of the state.
     */
    public String label;

    /**
     * This is true if the state cannot be changed, i.e. is read only.
     */
    public boolean isReadonly;
    
    /**
     * The icon to use for display of this state.
     */
    public String icon;
    
    /**
     * The color to use for display of this state.
     */
    public String color;
    
    /**
     * The list of listeners which react to changes of this state.
     */
    private transient Set<Listener> listeners = new HashSet<Listener>();
    
    /**
     * Field initializers do not run for transient fields on deserialization, so listeners is null
     * until this is called; call it before adding or notifying listeners.
     */
    public final void initialize() {
        if (this.listeners == null) {
            this.listeners = new HashSet<Listener>();
        }
    }
    
    /**
     * Sets the label of this state and notifies the listeners if it changed.
     * @param label The label of this state.
     */
    public final void setLabel(String label) {
        if (!ObjectUtils.equals(this.label, label)) {
            this.label = label;
            notifyListeners();
        }
    }
    
    /**
     * Sets the icon for this state and notifies the listeners if it changed.
     * @param icon The icon of this state.
     */
    public final void setIcon(String icon) {
        // Null-safe comparison; listeners are notified only when the value actually differs.
        if (!ObjectUtils.equals(this.icon, icon)) {
            this.icon = icon;
            notifyListeners();
        }
    }
    
    /**
     * Sets the color for this state and notifies the listeners if it changed.
     * @param color The color of this state.
     */
    public final void setColor(String color) {
        if (!ObjectUtils.equals(this.color, color)) {
            this.color = color;
            notifyListeners();
        }
    }
    
    /**
     * Adds a new listener to the list of listeners, unless it is already registered.
     * @param listener The listener which should be registered for change notifications.
     */
    public final void addListener(Listener listener) {
        // Listeners are compared with equals, so one registered twice is notified once.
        if (this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
    }
    
    protected final void notifyListeners() {
        // HashSet order is unspecified; a listener must not add listeners during notification, as
        // the iterator would fail.
        for (Listener listener : this.listeners) {
            listener.onChanged();
        }
    }
    
    public interface Listener {
        /**
         * Fired each time the state changed.
         */
        void onChanged();
    }
    
    @Override
    public String toString() {
        // Returns the label, which may be null.
        return this.label;
    }
}
