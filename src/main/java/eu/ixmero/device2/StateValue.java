/*
 * Keeps a device value that stands for one entry of a StatesDeviceInfo's list of states, stored as
 * a long. Updates arrive through the listener callbacks (JSON state, written value, action result,
 * plain write, register change). These callbacks turn the input into a long and mostly pass it
 * through setValueChecked, which refuses a null unless the info is automatable. Outgoing changes
 * go through setValue or setState, which forward to getActiveDevice() when that is another object.
 * formatState, getHelpText and getHint turn the stored number back into a state to get its label,
 * color and icon, falling back to the info's own color and icon.
 */
package eu.ixmero.device2;

import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.menu.entries.NumericValueEntry;
import eu.ixmero.device.listeners.InfoListener2;
import eu.ixmero.device.listeners.StateListener;
import eu.ixmero.device.listeners.ValueComparable;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.device.listeners.ValueListener;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.StateInfo;
import eu.ixmero.info.deviceinfo.StatesDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.LongValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Holds a long that names a state of the device info's list, here by its index (see stateOf and
 * valueOf). A null value means "Auto", which is valid only when the info is automatable.
 */
public class StateValue<StateType extends StateInfo>
        extends NumericValueEntry
        implements ValueListener, InfoListener2, StateListener, ValueComparable, ValueInput {
    
    /**
     * Description text taken from the last JSON state update; only setSpec changes it.
     */
    private String spec;
    /**
     * spec split at every literal '*', so "a*b" gives {"a", "b"}; only setSpec assigns it.
     */
    protected String[] specParts;
    
    @Override
    public final String toStringValue(Long raw) {
        Long vv = raw;
        
        if(vv == null) {
            return getStatesInfo().isAutomatable() ? "null" : null;
        }
        
        return vv.toString();
    }
    
    @Override
    public TopologyInfo getInfo() {
        return getStatesInfo();
    }
    
    @Override
    public DeviceInfo getDeviceInfo() {
        return getStatesInfo();
    }
    
    @Override
    public final boolean updateValue(Long raw) {
        // Goes through setValueChecked, so a null is checked against automatability before it is
        // stored.
        return setValueChecked(raw);
    }
    
    public StateValue(StatesDeviceInfo<StateType> i) {
        super(i);
    }
    
    public StateType getCurrentState() {
        LongValue v = super.getValueField();
        // A stored number is read as a state under NO_CONNECTION as well as under a known status,
        // so the last state stays available while offline. A null value (Auto) or any other
        // unknown status gives null.
        if((v.isKnown() || v.getStatus() == ValueStatus.NO_CONNECTION) && v.getValue() != null) {
            return stateOf(v.getValue());
        } else {
            return null;
        }
    }

    /** The state that the value names: the state at that index, or null. */
    protected StateType stateOf(long value) {
        return getStatesInfo().getState(value);
    }

    /** The value that names the state: its index, or -1 where the list lacks it. */
    protected long valueOf(StateType state) {
        return getStatesInfo().indexOfState(state);
    }
    
    @Override
    public final LongValue getValueField() {
        return super.getValueField();
    }
    
    public StatesDeviceInfo<StateType> getStatesInfo() {
        // The constructor hands its StatesDeviceInfo<StateType> to super, which is why this
        // unchecked cast holds.
        return (StatesDeviceInfo<StateType>) super.getDeviceInfo();
    }
    
    public List<StateType> getStates() {
        // A read-only view of the info's list, not a copy, so later changes to that list show
        // through it.
        return Collections.unmodifiableList(getStatesInfo().states);
    }
    
    @Override
    public String formatState(StatusValue<?> v) {
        // Uses the same status gate as getCurrentState. A null value reads "Auto" only for an
        // automatable info, and a number with no matching state reads NA.
        if(!v.isKnown() && v.getStatus() != ValueStatus.NO_CONNECTION) {
            return eu.ixmero.value.StatusValue.NA;
        }
        
        Long val = ((LongValue) v).getValue();
        if(val == null) {
            return getStatesInfo().isAutomatable() ? "Auto" : eu.ixmero.value.StatusValue.NA;
        } else {
            StateType state = stateOf(val);
            return state != null ? state.label : eu.ixmero.value.StatusValue.NA;
        }
    }
    
    @Override
    public String getHelpText() {
        try {
            // Unlike getHint, this treats every unknown status as unknown, NO_CONNECTION included,
            // and returns the info's color for it. Any exception is logged and gives null.
            if(!super.getValueField().isKnown()) {
                return getStatesInfo().color;
            }
            StateType state = getCurrentState();
            return state != null ? state.color : getStatesInfo().color;
        } catch (Exception ex) {
            AppLog.log(Level.WARN, ex);
        }

        return null;
    }
    
    @Override
    public String getHint() {
        try {
            LongValue v = super.getValueField();
            // NO_CONNECTION passes this check, so the icon of the last known state is still shown
            // while offline.
            if((!v.isKnown()) && v.getStatus() != ValueStatus.NO_CONNECTION) {
                return getStatesInfo().icon;
            }
            
            StateType state = getCurrentState();
            return state != null ? state.icon : getStatesInfo().icon;
        } catch (Exception ex) {
            AppLog.log(Level.WARN, ex);
        }

        return null;
    }
    
    public final void setValue(Long value) {
        // Only the active device stores values; any other instance hands the call to it.
        if(getActiveDevice() != this) {
            getActiveDevice().setValue(value);
        } else {
            if(value == null) {
                // A null (Auto) is stored only for an automatable info; otherwise a warning is
                // logged and the value stays as it was.
                if(getStatesInfo().isAutomatable()) {
                    super.setValue(null);
                } else {
                    AppLog.log(Level.WARN, "Object is not automatable");
                    
                }
            } else {
                super.setValue(value);
            }
        }
    }
    
    /**
     * The stored number is the state's valueOf: by default its position in the info's list, so
     * the third state is stored as 2. A null state takes the Auto path in setValue.
     */
    public void setState(StateType state) {
        if(getActiveDevice() != this) {
            ((StateValue) getActiveDevice()).setState(state);
        } else {
            if(state == null) {
                setValue((Long) null);
                return;
            }

            long value = valueOf(state);
            // valueOf gives -1 for a state the list lacks. That case is logged and nothing is
            // stored, so no negative index is ever written.
            if (value >= 0) {
                setValue(value);
            } else {
                AppLog.log(Level.WARN, "Unable to set value. Can't find according state info");
            }
        }
    }
    
    private boolean setValueChecked(Long value) {
        // Shared check for incoming values. For a non-automatable info, a null sets the status to
        // UNKNOWN instead of storing a value. The result is whatever super.updateValue or
        // reportConnection returns.
        if(value == null) {
            if(getStatesInfo().isAutomatable()) {
                return super.updateValue(null);
            } else {
                AppLog.warn(getName() + ": Unable to set null state - not automatable");
                return reportConnection(ValueStatus.UNKNOWN);
            }
        } else {
            return super.updateValue(value);
        }
    }
    private boolean setNumber(Number value) {
        // longValue truncates toward zero, so 2.9 is stored as 2, the third state.
        return setValueChecked(value.longValue());
    }
    
    protected final boolean setSpec(String value) {
        // ObjectUtils.equals compares null safely. Listeners get CHANGE, and the method returns
        // true, only when the text really differs.
        if(!org.apache.commons.lang3.ObjectUtils.equals(spec, value)) {
            spec = value;
            if(spec != null) {
                specParts = spec.split("\\*");
            }
            notifyListeners(ChangeEvent.CHANGE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onStateChanged(ClimatixJSON source) {
        if(source.rawValue == null) {
            // A JSON null goes straight to super.updateValue, without the automatable check that
            // setValueChecked makes.
            super.updateValue(null);

        } else if(source.rawValue instanceof Number) {
            // The spec is updated before the number, so its CHANGE notification goes out before
            // the value update.
            setSpec(source.getDescription());
            setNumber((Number) source.rawValue);
            
        } else {
            // For any other type, the status becomes UNKNOWN and the stored value is kept. The
            // type is logged only in verbose mode.
            reportConnection(ValueStatus.UNKNOWN);
            
            if (verbose) {
                AppLog.warn(getName() + ": ClimatixJSON result is different type as Number: " + source.rawValue.getClass().getSimpleName());
            }
        }
    }

    @Override
    public final void onValueWritten(Object input, ClimatixJSON source) {
        if(input == null) {
            super.updateValue(null);

        } else if(input instanceof Number) {
            setNumber((Number) input);

        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if (verbose) {
                AppLog.warn(getStatesInfo().name + ": written raw value is type of " + input.getClass() + " but needed Number or EnumStateInfo: " + input.getClass().getSimpleName());
            }
        }
    }
    @Override
    public final void onResult(ActionResult result) {
        Object value = result.response.value;
        if(value == null) {
            super.updateValue(null);

        } else if(value instanceof Number) {
            setValueChecked(((Number) value).longValue());

        } else if(value instanceof Boolean) {
            // Booleans map true to 1 and false to 0, the first two states of the list.
            setNumber((Boolean) value ? 1 : 0);

        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if (verbose) {
                AppLog.warn(getName() + ": Simple result is different type as Number or Boolean: " + value.getClass().getSimpleName());
            }
        }
    }
    @Override
    public final void onWritten(Object result) {
        if(result == null) {
            super.updateValue(null);
            
        } else if(result instanceof Number) {
            setNumber((Number) result);
            
        } else if(result instanceof Boolean) {
            setNumber((Boolean) result ? 1 : 0);
            
        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if (verbose) {
                AppLog.warn(getName() + ": Written value is different type as Number, Boolean or EnumStateInfo: " + result.getClass().getSimpleName());
            }
        }
    }

    @Override
    public final void onInfoChanged(ClimatixRegister source) {
        // source.getNumber() must not be null here, since setNumber calls longValue on it.
        setNumber(source.getNumber());
    }

    @Override
    public final StatusValue getState() {
        // Returns the same LongValue that getValueField returns.
        return super.getValueField();
    }
}
