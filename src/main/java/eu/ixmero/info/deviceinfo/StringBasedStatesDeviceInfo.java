package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * This class is used for a general device representation
 * of an object with multiple states identified by string read and write ids,
 * with an additional binding for the string of all states.
 */
public abstract class StringBasedStatesDeviceInfo<T extends EnumStateInfo>
    extends StatesDeviceInfo<T> {
    
    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = -8529312659698301437L;

    /**
     * Binding for the string containing all states. If the states binding is automatic,
     * it is updated from the read binding in {@link #getStatesBinding()}.
     */
    private BindingInfo statesBinding;
    
    /**
     * Null means not set and is read as false.
     */
    private Boolean isOrderBased;
    /**
     * Null means not set and is read as true.
     */
    public Boolean automaticStatesBinding;
    
    public StringBasedStatesDeviceInfo(String controllerId) {
        super(controllerId);
    }

    @Override
    public final void linkBindings(boolean conflictInReadId) {
        super.linkBindings(conflictInReadId);
        
        // Copy the write id of each state to its read id.
        if (conflictInReadId) {
            List<T> states = Collections.unmodifiableList(this.states);
            for (T state : states) {
                state.setReadId(state.writeId);
            }
        }
    }
    
    /**
     * @return A value which determines whether states are associated to events by their
     * order. False if not set.
     */
    public final boolean isOrderBased() {
        return isOrderBased == null ? false : isOrderBased;
    }

    /**
     * Sets whether states are associated by their order and notifies listeners,
     * if the new setting is different to the old one.
     * @param orderBased True if states are associated by their order.
     */
    public final void setOrderBased(boolean orderBased) {
        // Boxed comparison: while unset (null), even false counts as a change, is stored and
        // notifies.
        if (!ObjectUtils.equals((Object) this.isOrderBased, (Object) orderBased)) {
            this.isOrderBased = orderBased;
            this.notifyChanged();
        }
    }
    
    /**
     * @return This value is true if the binding {@link #statesBinding} is automatically
     * derived from the read binding. True if not set.
     */
    public final Boolean getAutomaticStatesBinding() {
        return this.automaticStatesBinding == null ? true : this.automaticStatesBinding;
    }
    
    /**
     * @return The binding which contains the states string, updated from the read binding
     * if the states binding is automatic.
     */
    public final BindingInfo getStatesBinding() {
        // When automatic, each call rewrites object id, type and member id from the read binding,
        // so manual edits to these are overwritten.
        if (this.getAutomaticStatesBinding()) {
            this.statesBinding.setObjectId(this.getReadBinding().objectId);
            this.statesBinding.setObjectType(this.getReadBinding().objectType);
            this.statesBinding.setMemberId(0x1101);
        }
        return this.statesBinding;
    }
    
    @Override
    protected final void createBindings() {
        super.createBindings();
        
        // Copies the read binding, which super.createBindings() has just ensured exists.
        if (this.statesBinding == null) {
            this.statesBinding = this.getReadBinding().copy();
            this.statesBinding.setLabel("States string");
            this.statesBinding.setMemberId(0x1101);
        }
    }
    
    @Override
    public List<BindingInfo> getBindings() {
        List<BindingInfo> result = super.getBindings();
        
        // With both flags unset (order based false, automatic true) the states binding is left
        // out.
        if (!this.isOrderBased() && !this.getAutomaticStatesBinding()) {
            result.add(this.statesBinding);
        }
        
        return result;
    }
    
    @Override
    public final List<BindingInfo> getAllBindings() {
        // Starts from super.getAllBindings(), so the write binding is always included;
        // the states binding is always appended.
        List<BindingInfo> result = super.getAllBindings();
        result.add(this.statesBinding);
        
        return result;
    }
    
    /**
     * Gets the first state with the given read id, if available.
     * @param readId The read id to get the state for.
     * @return The state with the given read id or null, if none is available.
     */
    public final T getStateByReadId(String readId) {
        // A null id returns null; otherwise the first state with an equal read id.
        if (readId == null) {
            return null;
        }
        
        List<T> states = Collections.unmodifiableList(this.states);
        for (T state : states) {
            if (ObjectUtils.equals(state.readId, readId)) {
                return state;
            }
        }
        
        return null;
    }
    
    /**
     * Gets the first state with the given write id, if available.
     * @param writeId The write id to get the state for.
     * @return The state with the given write id or null, if none is available.
     */
    public final T getStateByWriteId(String writeId) {
        // A null id returns null; otherwise the first state with an equal write id.
        if (writeId == null) {
            return null;
        }
        
        List<T> states = Collections.unmodifiableList(this.states);
        for (T state : states) {
            if (ObjectUtils.equals(state.writeId, writeId)) {
                return state;
            }
        }
        
        return null;
    }
}
