/*
 * Represents one device value backed by a controller binding and keeps its status-tagged state.
 * The constructor chooses at most one of three bindings (CLIMATIX, CLIMATIX_GENERIC or
 * CLIMATIX_MODBUS) from the controller type and from the listener interfaces the subclass
 * implements. Binding callbacks set the meta level and pass results through checkClimatixResult or
 * checkGenericResult, then hand good results to the subclass, which stores values through
 * applyState. When the read and write bindings are not linked, a second device built from a copy
 * of the info takes all writes. Refresh, dispose, force-refresh, refreshState and recursive
 * connection reports are then forwarded to that second device.
 */
package eu.ixmero.device2;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.DeviceErrorCode;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.data.member.MemberDatabase;
import eu.ixmero.data.member.MemberEntry;
import eu.ixmero.data.member.MemberListener;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.controller.action.cloud.CloudGateway;
import eu.ixmero.member.listener.GenericMember;
import eu.ixmero.member.listener.GenericMemberDatabase;
import eu.ixmero.member.listener.GenericMemberListener;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceFactory;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.PriorityLevel;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.controllerinfo.ControllerType;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.climatix.DataType;
import eu.ixmero.climatix.Register;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

/***************************************************************************
 *
 * Base device implementation. Reads and writes its value through climatix,
 * generic or modbus bindings, depending on the controller type.
 *
 * If the read and write bindings differ, a separate setpoint device is created
 * for the write binding and values are written through it.
 * Modbus values are written directly through the setters of the modbus register objects.
 *
 */
public abstract class BaseDevice<T> extends AbstractDevice {

    //meta status of the device
    protected int metaStatus = PriorityLevel.LEVEL_1;

    //the state
    protected StatusValue<T> state;

    //force refresh on every read
    private boolean forceRefresh;
    /**
     * Set when refresh issues its requests, so it records when the last read was asked for, not
     * when a result arrived.
     */
    protected long lastUpdateTime;
    /**
     * Starts from the global flag and enableVerbose changes it per device; it gates state-change,
     * write and error logging.
     */
    protected boolean verbose = GlobalContext.verbose;
    /**
     * Counts consecutive NO_CONNECTION reports seen by reportConnection; any other status resets
     * it to 0.
     */
    protected int noConnectionCount = 0;
    /**
     * Field initialisers run after the superclass constructor, so getDeviceInfo already has the
     * info needed to look up the controller id; the result may be null, and getController retries
     * the lookup on later calls.
     */
    private Controller controller = getController();

    /**
     * Each listener is kept in a field so dispose can remove exactly the instance the constructor
     * added.
     */
    private MemberListener climatixListener;
    private MemberEntry climatixBinding;
    private ObservableBase.Listener modbusListener;
    private GenericMemberListener genericListener;
    
    /**
     * Set only for CLIMATIX_GENERIC controllers reached through the router or the cloud gateway.
     */
    private GenericMember genericBinding;
    /**
     * Non-null only when the read and write bindings were judged unlinked and the factory produced
     * a device; it then receives every write.
     */
    private BaseDevice<T> setpointDevice;
    /**
     * Created only for CLIMATIX_MODBUS controllers; its registers are read on every refresh and
     * written by setValue.
     */
    private ClimatixRegister modbusBinding;

    @Override
    public TopologyInfo getInfo() {
        return getDeviceInfo();
    }

    /**
     * Each binding branch needs a different controller type, so at most one of climatixBinding,
     * genericBinding and modbusBinding is set; afterwards the constructor decides whether writes
     * need their own setpoint device.
     */
    protected BaseDevice(DeviceInfo info) {
        super(info);

        //skip binding setup for binary devices
        if (this instanceof BinaryDevice) {
            // Binary devices get no binding, no setpoint device and no linkBindings(false) call.
            return;
        }

        //add climatix members
        if (this instanceof eu.ixmero.device.listeners.StateListener) {

            //configure climatix bindings
            if (controller != null && controller.getInfo().getControllerType() == ControllerType.CLIMATIX && info.getReadBinding() != null) {

                //if the binding type is of the correct type
                if (info.getReadBinding().supportsControllerType(getControllerType())) {
                    // Looked up by controller and JSON id; this device only adds a listener to the
                    // entry and removes it again in dispose.
                    climatixBinding = MemberDatabase.getEntry(controller, info.getReadBinding().getJsonId());
                    climatixListener = new MemberListener() {
                        @Override
                        public void onReadStarted() {
                            // LEVEL_3 marks a read in progress until applyState resets the meta to
                            // LEVEL_1.
                            setMeta(PriorityLevel.LEVEL_3);
                        }

                        @Override
                        public void onReadComplete(ClimatixJSON result) {
                            // Errors are turned into a connection status by checkClimatixResult;
                            // only error-free results reach the subclass.
                            if (checkClimatixResult(BaseDevice.this, result)) {
                                ((eu.ixmero.device.listeners.StateListener) BaseDevice.this).onStateChanged(result);
                            }
                        }

                        @Override
                        public void onWriteStarted() {
                            // LEVEL_2 marks a write in progress until the next applied state.
                            setMeta(PriorityLevel.LEVEL_2);
                        }

                        @Override
                        public void onWriteComplete(String jsonId, Object value, ClimatixJSON result) {
                            if (checkClimatixResult(BaseDevice.this, result)) {
                                ((eu.ixmero.device.listeners.StateListener) BaseDevice.this).onValueWritten(value, result);
                            }
                        }
                    };
                    // Registered only after the listener is fully built; from then on every read
                    // and write on the entry reports to this device.
                    climatixBinding.listeners.add(climatixListener);
                }
            }
        }

        //add generic members
        if (this instanceof eu.ixmero.device.listeners.ValueListener) {

            //generic bindings are only available through the controller router or the cloud gateway
            if (controller instanceof ControllerRouter || controller instanceof CloudGateway) {
                if (controller.getInfo().getControllerType() == ControllerType.CLIMATIX_GENERIC && info.getReadBinding() != null) {
                    if (info.getReadBinding().supportsControllerType(getControllerType())) {

                        genericBinding = GenericMemberDatabase.getMember(controller, info.getReadBinding().getGenericJsonId());
                        genericListener = new GenericMemberListener() {
                            @Override
                            public void onBeforeRead() {
                                setMeta(PriorityLevel.LEVEL_3);
                            }

                            @Override
                            public void onResult(ActionResult result) {
                                // A generic result must pass the transport error check and have a
                                // non-null response with a SUCCESS state before the subclass sees
                                // it.
                                if (checkGenericResult(BaseDevice.this, result)) {
                                    ((eu.ixmero.device.listeners.ValueListener) BaseDevice.this).onResult(result);
                                }
                            }

                            @Override
                            public void onBeforeWrite() {
                                setMeta(PriorityLevel.LEVEL_2);
                            }

                            @Override
                            public void onWrite(String jsonId, Object value, ActionResult result) {
                                if (checkGenericResult(BaseDevice.this, result)) {
                                    ((eu.ixmero.device.listeners.ValueListener) BaseDevice.this).onWritten(value);
                                }
                            }
                        };
                        // Added after construction of the listener; dispose removes the same
                        // instance.
                        genericBinding.listeners.add(genericListener);
                    }
                }
            }
        }

        //configure modbus bindings
        if (this instanceof eu.ixmero.device.listeners.InfoListener2) {
            if (controller != null) {
                if (controller.getInfo().getControllerType() == ControllerType.CLIMATIX_MODBUS) {
                    // The register object is built from the read binding without the controller
                    // type support check that the other two binding types make.
                    modbusBinding = new ClimatixRegister(info.getControllerId(), info.getReadBinding());
                    // Register changes are routed to onModbusBindingChanged, which hands the
                    // register object to the subclass's onInfoChanged.
                    modbusListener = new ModbusBindingListener(this);
                    ObservableUtils.addListener(modbusBinding, modbusListener);
                }
            }
        }

        //validate whether the read/write bindings are eligible for linking
        boolean linked = true;
        // Linked stays true, so no setpoint device is made, unless the device is writable, has a
        // controller, has both bindings, and both support the controller type.
        if (!getDeviceInfo().isReadonly() && controller != null && getDeviceInfo().getReadBinding() != null && getDeviceInfo().getWriteBinding() != null) {

            BindingInfo read = getDeviceInfo().getReadBinding();
            BindingInfo write = getDeviceInfo().getWriteBinding();

            //make sure both are supported
            if (read.supportsControllerType(getControllerType()) && write.supportsControllerType(getControllerType())) {
                // Any controller type not listed in the switch leaves linked false and so gets a
                // setpoint device.
                linked = false;
                switch (getControllerType()) {
                    case CLIMATIX:
                        // Linked only with a non-null and equal JSON id; a null read id always
                        // means unlinked.
                        linked = read.getJsonId() != null && StringUtils.equals(read.getJsonId(), write.getJsonId());
                        break;
                    case CLIMATIX_MODBUS:
                        //both bindings without a register number are linked,
                        //otherwise number, type and count of the registers must match
                        if (read.hasModbusRegisterNumber() || write.hasModbusRegisterNumber()) {
                            // A null read register number always leaves them unlinked. Example:
                            // both bindings on the same register number and type but with counts 2
                            // and 1 also stay unlinked.
                            if (read.modbusRegisterNumber != null && read.modbusRegisterNumber.equals(write.modbusRegisterNumber)) {
                                if (read.modbusRegisterType == write.modbusRegisterType && read.getModbusRegisterCount() == write.getModbusRegisterCount()) {
                                    linked = true;
                                }
                            }
                        } else {
                            linked = true;
                        }
                        break;
                    case CLIMATIX_GENERIC:
                        if (null != read.getGenericJsonId()) {
                            // When the read binding has no generic JSON id, linked stays false and a
                            // setpoint device is created.
                            linked = StringUtils.equals(read.getGenericJsonId(), write.getGenericJsonId());
                        }
                        break;
                }
            }
        }

        // The copy is named with a " - setpoint" suffix and marked with linkBindings(true) before
        // the factory builds a device from it.
        if (!linked) {

            //now create a setpoint device from a copy of the info
            DeviceInfo setpointInfo = (DeviceInfo) getDeviceInfo().copy();
            setpointInfo.setName(getDeviceInfo().name + " - setpoint");
            setpointInfo.linkBindings(true);

            // The factory may return null; then no setpoint device exists and the bindings are
            // marked unsplit below.
            setpointDevice = (BaseDevice<T>) DeviceFactory.create(setpointInfo);
            if (setpointDevice != null) {

                //subscribe to change events
                setpointDevice.addListener(false, ChangeEvent.CHANGE, () -> {
                    // Refreshes only once the application is ready; refresh(true, false) reads
                    // this device and then the setpoint device again.
                    if (GlobalContext.ready) {
                        //refresh this device and its setpoint device
                        refresh(true, false);
                    }
                });
            }
        } else if (setpointDevice != null) {
            //bindings are linked, no setpoint device needed
            setpointDevice.dispose();
            setpointDevice = null;
        }

        //no setpoint device: the bindings are not split
        if (setpointDevice == null) {
            // Also reached when the factory returned null, so the info never claims split bindings
            // without a setpoint device.
            getDeviceInfo().linkBindings(false);
        }
    }

    //forwards a change of the modbus binding to the device
    static void onModbusBindingChanged(BaseDevice device) {
        ((eu.ixmero.device.listeners.InfoListener2) device).onInfoChanged(device.modbusBinding);
    }

    /**
     * Returns the device writes go to: the setpoint device when one exists, otherwise this one.
     * The cast to K is unchecked, so the caller's target type must match.
     */
    public final <K extends BaseDevice<T>> K getActiveDevice() {
        return (K) (setpointDevice == null ? this : setpointDevice);
    }

    @Override
    public void resolveLinks(DeviceGroup deviceGroup) {
        super.resolveLinks(deviceGroup);

        // Forwarded so the setpoint device resolves its links against the same group.
        if (getActiveDevice() != this) {
            setpointDevice.resolveLinks(deviceGroup);
        }
    }

    public DeviceInfo getDeviceInfo() {
        return (DeviceInfo) super.getInfo();
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;

        // Propagated so the setpoint device reads with the same forcing as this device.
        if (setpointDevice != null) {
            setpointDevice.setForceRefresh(forceRefresh);
        }
    }

    @Override
    public boolean isReadOnly() {
        // Read-only if either the device info or the superclass says so; setValue then does
        // nothing.
        return getDeviceInfo().isReadonly() || super.isReadOnly();
    }

    @Override
    public final void refreshState() {
        super.refreshState();

        //propagate
        if (setpointDevice != null) {
            // The method is final, so subclasses cannot drop this forwarding to the setpoint
            // device.
            setpointDevice.refreshState();
        }
    }

    public StatusValue<T> getState() {
        // Returns a copy, so callers can change it and pass it back through applyState without
        // touching the stored state; it is null only while no state has been set.
        return state == null ? null : state.copy();
    }

    public void setValue(T value) {

        if (isReadOnly()) {
            return;
        }

        // With a setpoint device the write goes only there; this device then refreshes itself and,
        // through refresh, the setpoint device again, so both read back the new value.
        if (setpointDevice != null) {
            setpointDevice.setValue(value);
            refresh(true, false);
            return;
        }

        if (verbose) {
            AppLog.info("Setting new state value for " + getName() + " (" + info.getUid() + "): " + getState() + " [" + formatState(getState()) + "]" + " -> " + value);
        }
        // Climatix and generic bindings receive both the text from toStringValue and the raw
        // value.
        if (climatixBinding != null) {
            climatixBinding.requestWrite(toStringValue(value), value);
        }
        if (genericBinding != null)
        {
            genericBinding.write(toStringValue(value), value);   
        }
        if (modbusBinding != null) {
            //modbus implementation writes string, boolean, numeric and character values
            //boolean values are converted into 0/1 values in the data type of the modbus register
            try {
                // Number, String, Character and Boolean are handled, and anything else is only
                // logged. A Character is written through setNumber as its UTF-16 code, for example
                // 'A' becomes 65.
                if (value instanceof Number) {
                    modbusBinding.setNumber((Number) value);
                } else if (value instanceof String) {
                    modbusBinding.setValue((String) value);
                } else if (value instanceof Character) {
                    //character value is written as a short, it does not follow the modbus type
                    Character charValue = (Character) value;
                    if (charValue != null) {
                        modbusBinding.setNumber((short) charValue.charValue());
                    }
                } else if (value instanceof Boolean) {

                    Boolean booleanVal = (Boolean) value;
                    if (booleanVal == null) {
                        return;
                    }
                    //set the correct type of boolean
                    switch (modbusBinding.bindingInfo.modbusDataType) {
                        case IEEE_FLOAT:
                            modbusBinding.setBytes(DataType.encodeFloat(booleanVal ? 1f : 0f));
                            break;
                        case SIGNED_LONG:
                            modbusBinding.setBytes(DataType.encodeSignedLong(booleanVal ? 1 : 0));
                            break;
                        case UNSIGNED_LONG:
                            modbusBinding.setBytes(DataType.encodeUnsignedLong(booleanVal ? 1L : 0L));
                            break;
                        case SIGNED_WORD:
                            modbusBinding.setBytes(DataType.encodeSignedWord(booleanVal ? (short) 1 : (short) 0));
                            break;
                        case UNSIGNED_WORD:
                            modbusBinding.setBytes(DataType.encodeUnsignedWord((char) (booleanVal ? 1 : 0)));
                            break;
                        case BIT:
                            modbusBinding.setBytes(DataType.encodeBit(booleanVal));
                            break;
                        case STRING_20:
                            modbusBinding.setBytes(DataType.encodeString20(booleanVal.toString()));
                            break;
                        case STRING_40:
                            modbusBinding.setBytes(DataType.encodeString40(booleanVal.toString()));
                            break;
                    }

                } else {
                    AppLog.warn("Unable to set value " + value + " to modbus register " + modbusBinding.bindingInfo.modbusRegisterType.regType +
                            modbusBinding.bindingInfo.modbusRegisterNumber +
                            " (incompatible type " + value.getClass().getName() + ")");
                }
            } catch (Exception ex) {
                // Encoding or register errors are logged and swallowed, so callers get no failure
                // signal.
                AppLog.warn("Unable to set this value to modbus register", ex);
            }
        }
    }

    /**
     * Reports the connection status. A lost connection is only applied to the state
     * after more than two consecutive reports.
     * @param state the state to report
     * @return true if state changed
     */
    public boolean reportConnection(ValueStatus state) {
        // Works on a copy of the state, which must be non-null, so a subclass must have set state
        // before connection reports arrive.
        StatusValue<T> current = getState();

        //a state without status keeps NONE on connection loss
        if (state == ValueStatus.NO_CONNECTION && current.getStatus() == ValueStatus.NONE) {
            // Replacing NO_CONNECTION with NONE also makes the branch below reset the counter.
            state = ValueStatus.NONE;
        }

        //only apply connection loss after consecutive reports
        if (state != ValueStatus.NO_CONNECTION) {
            noConnectionCount = 0;
        } else {
            noConnectionCount++;
            // Example: the first and second consecutive NO_CONNECTION reports return here and
            // reapply the unchanged state, which still resets meta to LEVEL_1 and notifies
            // listeners; the third report sets NO_CONNECTION on the state.
            if (noConnectionCount <= 2) {
                return applyState(current);
            }
        }
        current.setStatus(state);
        return applyState(current);
    }

    /**
     * Recursively reports a connection status to the device and its setpoint device
     * @param state the state to report
     * @return whether any state change occurred
     */
    public boolean reportConnectionRecursive(ValueStatus state) {
        boolean result = false;

        StatusValue<T> current = getState();

        //a state without status keeps NONE on connection loss
        if (state == ValueStatus.NO_CONNECTION && current.getStatus() == ValueStatus.NONE) {
            state = ValueStatus.NONE;
        }

        // Unlike reportConnection there is no counting here: NO_CONNECTION is applied at once and
        // noConnectionCount is left as it is.
        current.setStatus(state);
        result = applyState(current);

        //recursively report
        BaseDevice<T> activeDevice = getActiveDevice();
        if (activeDevice != null && activeDevice != this) {
            // The possibly replaced status (NONE instead of NO_CONNECTION) is what gets forwarded
            // to the setpoint device.
            result |= activeDevice.reportConnectionRecursive(state);
        }
        return result;
    }

    public final int getMeta() {
        return metaStatus;
    }

    public final boolean setMeta(int meta) {
        // A value of 0 is ignored and returns false; otherwise META listeners fire only when the
        // level actually changes.
        if (meta == 0) {
            return false;
        }
        if (this.metaStatus != meta) {
            this.metaStatus = meta;
            notifyListeners(ChangeEvent.META);
            return true;
        }
        return false;
    }

    public final boolean applyState(StatusValue<T> state) {
        // Resetting to LEVEL_1 ends any read or write marker set by the binding listeners, even
        // when the new state is unchanged or null.
        setMeta(PriorityLevel.LEVEL_1);

        boolean changed = false;
        if (state != null) {

            StatusValue<T> existingState = getState();
            // Requires this.state to be non-null; existingState was copied first so the old value
            // can still be compared after the assignment.
            changed = this.state.assignFrom(state);

            //special case - analog values compare by formatted value, not by floating point number
            if (changed && this instanceof AnalogDeviceValue && existingState.isKnown() && state.isKnown()) {
                // Example: if formatting turns both an old and a new float into the same text, the
                // new state is still stored but counts as unchanged, so ALWAYS fires instead of
                // CHANGE.
                changed = !StringUtils.equals(formatState(existingState), formatState(state));
            }
            if (changed) {
                if (verbose) {
                    AppLog.info("State changed for " + getName() + " (" + info.getUid() + "): " + existingState + " [" + formatState(existingState) + "]" + " -> " + this.state + " [" + formatState(state) + "]");
                }
                // CHANGE fires only on a real change, and ALWAYS fires for every other applied
                // state, so each non-null applyState notifies listeners once.
                notifyListeners(ChangeEvent.CHANGE);
            } else {
                notifyListeners(ChangeEvent.ALWAYS);
            }
        } else {
            AppLog.warn("State or NewState is null");
        }
        return changed;
    }

    public boolean updateValue(T value) {
        //set state to known
        StatusValue<T> state = getState();
        // Marks the copy as known with the given value; applyState then stores it and reports
        // whether it changed.
        state.setKnownValue(value);
        return applyState(state);
    }

    public void refresh(boolean auto, boolean alwaysForceRefresh) {
        
        lastUpdateTime = System.currentTimeMillis();
        
        //climatix refresh
        if (climatixBinding != null) {
            // Either the device's own flag or the caller's argument forces the read; auto is
            // passed through unchanged.
            climatixBinding.requestRead(auto, forceRefresh || alwaysForceRefresh);
        }
        
        //generic refresh
        if (genericBinding != null)
        {
           genericBinding.read(auto, forceRefresh || alwaysForceRefresh);
        }

        //modbus - forced read
        if (modbusBinding != null) {
            // Every register is submitted for reading on each refresh, whatever auto and the force
            // flags say.
            for (Register r : modbusBinding.registers) {
                r.submitRead();
            }

        }

        if (setpointDevice != null) {
            //refresh the setpoint device too
            setpointDevice.refresh(auto, alwaysForceRefresh);
        }
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public String toString() {
        return getDeviceInfo().name;
    }

    /**
     * Get a string representation of the state
     * @return the current state formatted as a string
     */
    public final String getStateText() {
        return formatState(getState());
    }

    /**
     * Translate the state value to a string.
     *
     * @param state the state to be formatted
     * @return the state as string
     */
    public String formatState(StatusValue<?> state) {
        //return value might be null
        if (state.getValue() == null) {
            // Example: a state marked NO_CONNECTION still shows its last value, while any other
            // unknown state, or a null value, shows NA.
            return StatusValue.NA;
        }
        if (!state.isKnown() && state.getStatus() != ValueStatus.NO_CONNECTION) {
            return StatusValue.NA;
        }
        return state.getValue().toString();
    }

    public final String getFormattedState() {
        return formatStateForDisplay(getState());
    }

    public final String formatStateForDisplay(StatusValue<?> state) {
        // Translation is applied to the formatted text, NA included, only when the device info
        // asks for it.
        return getDeviceInfo().isTranslateValue() ? TranslationManager.translate(formatState(state)) : formatState(state);
    }

    public Controller getController() {
        // Looked up by controller id and cached once found; a null lookup is repeated on the next
        // call.
        if (controller == null) {
            controller = ControllerRegistry.getController(getDeviceInfo().getControllerId());
        }
        return controller;
    }

    public final ControllerType getControllerType() {
        // Null when no controller is registered for the device's controller id.
        return getController() == null ? null : getController().getInfo().getControllerType();
    }

    protected String toStringValue(T value) {
        // A null value gives null text instead of throwing.
        if (value == null)
        {
           return null; 
        }
        else
        {
           return value.toString();
        }
        
    }

    @Override
    public boolean evaluateVisibility(Set<AbstractDevice> devices) {
        // Hidden only for the two hidden GUI types; the devices argument does not affect the
        // result.
        return getDeviceInfo().getGuiType() != TopologyInfo.GuiType.HIDDEN_NOT_REFRESHED && getDeviceInfo().getGuiType() != TopologyInfo.GuiType.HIDDEN_REFRESHED;
    }

    @Override
    public void dispose() {
        super.dispose();

        // Pending delayed updates are cancelled under each update's own lock and cleared, then the
        // shared timer is purged of cancelled tasks.
        if (delayedUpdates != null) {
            for (StateUpdateRegistrator.DelayedUpdate delayedUpdate : delayedUpdates.values()) {
                synchronized (delayedUpdate.lock) {
                    if (delayedUpdate.pendingTask != null) {
                        delayedUpdate.pendingTask.cancel();
                        delayedUpdate.pendingTask = null;
                    }
                }
            }
            
            //purge cancelled tasks from the timer
            StateUpdateRegistrator.notificationTimer.purge();
        }

        if (climatixBinding != null) {
            // Removes the same listener instances the constructor added, so the bindings stop
            // calling back into this device.
            climatixBinding.listeners.remove(climatixListener);
        }

        if (genericBinding != null) {
            genericBinding.listeners.remove(genericListener);
        }
        
        if (modbusBinding != null) {
            ObservableUtils.removeListener(modbusBinding, modbusListener);
        }

        //dispose child
        if (setpointDevice != null) {
            setpointDevice.dispose();
        }
    }

    public final void enableVerbose(boolean enable) {
        this.verbose = enable;
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> target) {
        // Adds this device and, if one exists, its setpoint device before the superclass handles
        // the collection.
        target.add(this);
        if (getActiveDevice() != this) {
            target.add(getActiveDevice());
        }
        super.onItemsChanged(target);
    }

    private static boolean checkClimatixResult(BaseDevice device, ClimatixJSON result) {
        // Returns true only for a non-null result without error; every error except CANCELLED is
        // turned into a connection status through reportConnection.
        if (result == null) {
            AppLog.log(Level.WARN, "Result null");
            return false;
        }

        if (result.hasError()) {

            if (device.verbose) {
                if (result.getStatus() == DeviceErrorCode.CANCELLED) {
                    //cancelled requests are not reported
                } else {
                    AppLog.warn("Error JSON state: " + result.getStatus() + " for " + device.getClass().getSimpleName() + " device " + device.getName() + " " + device.info.getUid());
                }
            }

            switch (result.getStatus()) {
                case NULL_STATE:
                case OBJECT_ID_DOESNT_EXIST:
                    device.reportConnection(ValueStatus.NOT_EXISTS);
                    break;

                case CANCELLED:
                    //just ignore this
                    break;

                case TIMEOUT:
                    // Timeouts pass through the NO_CONNECTION counter, so only the third
                    // consecutive timeout shows on the state.
                    device.reportConnection(ValueStatus.NO_CONNECTION);
                    break;

                case UNAUTHORIZED:
                    device.reportConnection(ValueStatus.UNAUTHORIZED);
                    break;

                default:
                    device.reportConnection(ValueStatus.UNKNOWN);
                    break;
            }

            return false;
        }

        //pass the result on
        return true;
    }

    private static boolean checkGenericResult(BaseDevice device, ActionResult result) {
        // Three checks in order: transport error, missing response, then a response state other
        // than SUCCESS; each failure returns false.
        if (result == null) {
            AppLog.log(Level.WARN, "Result null");
            return false;
        }

        if (result.hasError()) {

            if (device.verbose) {
                AppLog.warn("Generic JSON error: " + result.error + " for " + device.getClass().getSimpleName() + " device " + device.getName() + " " + device.info.getUid());
            }

            switch (result.error) {
                case TIMEOUT:
                    device.reportConnection(ValueStatus.NO_CONNECTION);
                    break;

                // A missing or wrong PIN is reported the same as unauthorized.
                case NO_OR_WRONG_PIN:
                case UNAUTHORIZED:
                    device.reportConnection(ValueStatus.UNAUTHORIZED);
                    break;

                case CANCELLED:
                    //just ignore
                    break;

                default:
                    device.reportConnection(ValueStatus.UNKNOWN);
                    break;
            }

            return false;
        }

        if (result.response == null) {
            AppLog.warn("Incorrect result: response null");
            return false;
        }

        //request was not successful
        if (result.response.state != DeviceErrorCode.SUCCESS) {
            if (device.verbose) {
                AppLog.warn("Generic error JSON state: " + result.response.state + " for " + device.getClass().getSimpleName() + " device " + device.getName() + " " + device.info.getUid());
            }

            //report a missing object as not existing, anything else as unknown
            device.reportConnection(result.response.state == DeviceErrorCode.OBJECT_ID_DOESNT_EXIST ? ValueStatus.NOT_EXISTS : ValueStatus.UNKNOWN);
            return false;
        }

        //pass the result on
        return true;
    }

    public String getHint() {
        // Returns null by default; subclasses can override this and getHelpText.
        return null;
    }

    public String getHelpText() {
        return null;
    }
}
