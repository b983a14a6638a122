/*
 * Holds an ordered list of states plus a read binding and a write binding for a device with
 * several states. initialize() creates the list when it is missing and creates the StateListener
 * that links each state back to this device; addState() and setStates() rely on both. A change to
 * the label, icon or color of a registered state then reaches notifyChanged(). setStates()
 * installs a fresh listener so that states dropped from the list no longer notify this device.
 * getBindings() reports the write binding only for a writable device, while getAllBindings()
 * always reports it.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

/**
 * This class is used for a general device representation
 * of an object with multiple states, read and written through bindings.
 */
public abstract class StatesDeviceInfo<StateType extends StateInfo> extends DeviceInfo {
    
    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = -8529312659698301437L;
    
    /**
     * The binding which is used to write the state to the device.
     */
    private BindingInfo writeBinding;
    /**
     * The read binding is placed first in both getBindings() and getAllBindings() and is returned
     * by getReadBinding().
     */
    private BindingInfo readBinding;
    
    /**
     * This flag is set only through setTranslateStates(), which notifies without comparing against
     * the old value.
     */
    private Boolean translateStates;

    /**
     * All states that are used.
     */
    public List<StateType> states;
    
    public StatesDeviceInfo(String controllerId) {
        super(controllerId);
    }
    
    @Override
    public void initialize() {
        super.initialize();
        
        // Each call makes a new listener, and StateListener forwards only while it is the current
        // one, so a listener from an earlier call stays silent.
        this.stateListener = new StateListener();
        if (this.states == null) {
            this.states = new ArrayList<StateType>();
        }
        
        for (StateType state : this.states) {
            state.initialize();
            state.addListener(this.stateListener);
        }
    }
    
    /**
     * Adds a state to this device and fires
     * a change notification.
     * @param state The state to add.
     */
    public void addState(StateType state) {
        // The state is appended at the end, so its index for getState() is the old list size, e.g.
        // with two states the new one gets index 2; each call fires one change.
        this.states.add(state);
        state.addListener(this.stateListener);
        notifyChanged();
    }
    
    /**
     * Replaces the states by the given ones, in their order.
     */
    public final void setStates(List<StateType> states) {
        // The listener is swapped before clearing, so removed states that still hold the old
        // listener stop forwarding; the new states register the new listener through addState().
        // An empty argument clears the list without firing any change.
        this.stateListener = new StateListener();
        this.states.clear();
        addAll(states);
    }

    public final void addAll(List<StateType> states) {
        for (StateType state : states) {
            addState(state);
        }
    }
    
    public final int indexOfState(StateType state) {
        return this.states.indexOf(state);
    }
    
    /**
     * A negative index or one at or past the size gives null instead of an exception, e.g. index 5
     * with three states; the int cast happens only after this check.
     */
    public final StateType getState(long index) {
        if (index >= this.states.size() || index < 0) {
            return null;
        }
        return this.states.get((int) index);
    }

    /**
     * Returns the first state whose label matches; a null argument returns null at once, so a
     * state with a null label is never found.
     */
    public final StateType getStateByLabel(String label) {
        if (label == null) {
            return null;
        }
        
        List<StateType> states = Collections.unmodifiableList(this.states);
        for (StateType state : states) {
            if (ObjectUtils.equals(state.label, label)) {
                return state;
            }
        }
        
        return null;
    }

    @Override
    public List<BindingInfo> getBindings() {
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        result.add(this.readBinding);
        
        if (!this.isReadonly()) {
            result.add(this.writeBinding);
        }
        
        return result;
    }

    @Override
    public List<BindingInfo> getAllBindings() {
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        result.add(this.readBinding);
        result.add(this.writeBinding);
        
        return result;
    }
    
    @Override
    public BindingInfo getReadBinding() {
        return this.readBinding;
    }

    @Override
    public BindingInfo getWriteBinding() {
        return this.writeBinding;
    }

    @Override
    protected void createBindings() {
        super.createBindings();
        
        if (this.readBinding == null) {
            this.readBinding = new BindingInfo("Read", true);
        }
        if (this.writeBinding == null) {
            this.writeBinding = new BindingInfo("Write", false);
        }
    }

    @Override
    public final Collection<String> getReferencedIds() {
        Set<String> result = new LinkedHashSet<String>(super.getReferencedIds());
        
        List<StateType> states = Collections.unmodifiableList(this.states);
        // Each state's icon joins the inherited ids; the LinkedHashSet keeps insertion order and
        // adds a shared icon only once, e.g. two states with the same icon add one entry.
        for (StateType thermostat : states) {
            result.add(thermostat.icon);
        }
        
        return result;
    }
    
    public final void setTranslateStates(Boolean translateStates) {
        this.translateStates = translateStates;
        this.notifyChanged();
    }
    
    private transient StateListener stateListener;
    
    private class StateListener implements StateInfo.Listener {

        @Override
        public final void onChanged() {
            // When a state of this device changes, the device itself reports a change, through
            // its current listener only.
            if (this == stateListener) {
                notifyChanged();
            }
        }
        
    }
}
