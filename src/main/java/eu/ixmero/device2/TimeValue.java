/*
 * Keeps a time-of-day device value as a Joda LocalTime. Numbers from JSON state, written values,
 * action results and registers are turned into a time by ValueConverter.toMemberTime and stored
 * with updateValue. Written values may also arrive as a LocalTime. toStringValue packs a time into
 * one int for sending, and formatState makes the text shown. Help text and hint come from the info
 * alone, whatever the value is.
 */
package eu.ixmero.device2;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.device.listeners.InfoListener2;
import eu.ixmero.device.listeners.StateListener;
import eu.ixmero.device.listeners.ValueListener;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.TimeDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.ValueConverter;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.Date;

import org.apache.log4j.Level;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public final class TimeValue
        extends BaseDevice
        implements ValueListener, InfoListener2, StateListener {

    
    /**
     * Packs hour, minute and second into one int, a byte apart. For example, 13:45:30 gives
     * 13*65536 + 45*256 + 30 = 863518. A null time and any time are sent as -1.
     */
    @Override
    public final String toStringValue(Object raw) {
        int time;
        
        LocalTime x = (LocalTime) raw;
        if(x == null || x.equals(eu.ixmero.value.TimeValue.ANY_TIME)) {
            time = -1;  // code for null
        } else {
            time = (x.getHourOfDay() << 16) + (x.getMinuteOfHour() << 8) + x.getSecondOfMinute();
        }
        
        return String.valueOf(time);
    }
    
    public TimeValue(TimeDeviceInfo i) {
        super(i);
        // The inherited state must be the time value type, because getTimeValue, getState and
        // formatState cast it to that.
        state = new eu.ixmero.value.TimeValue();
    }

    public final eu.ixmero.value.TimeValue getTimeValue() {
        return (eu.ixmero.value.TimeValue) super.getState();
    }

    /**
     * "--:--" is shown for an unknown status (except NO_CONNECTION), for no value and for the
     * any-time value.
     * Without GlobalContext.dateFormat, the pattern H:mm gives, for example, 9:05.
     */
    @Override
    public final String formatState(StatusValue v) {
        if(!v.isKnown() && v.getStatus() != ValueStatus.NO_CONNECTION) {
            return "--:--";
        }

        // The cast needs v to be a TimeValue, which the constructor ensures for this device's own
        // state.
        if(((eu.ixmero.value.TimeValue) v).isAnyTime() || v.getValue() == null) return "--:--";

        LocalTime t = (LocalTime) v.getValue();
        if(GlobalContext.dateFormat != null) {
            // millisOfDay counts from midnight, so 9:05 gives 32700000 ms, which is wrapped in a
            // Date for the global formatter.
            return GlobalContext.dateFormat.format(new Date(t.millisOfDay().get()));
        } else {
            return DateTimeFormat.forPattern("H:mm").print(t);
        }
    }
    
    @Override
    public final void onStateChanged(ClimatixJSON result) {
        if(result.rawValue == null) {
            updateValue(null);
            
        } else if(result.rawValue instanceof Number) {
            // Incoming numbers are in the packed device format, and toMemberTime turns them into a
            // LocalTime.
            updateValue(ValueConverter.toMemberTime(((Number) result.rawValue).longValue()));
            
        } else {
            // For an unsupported type, the status becomes UNKNOWN and the stored time is kept. A
            // warning is logged only in verbose mode.
            reportConnection(ValueStatus.UNKNOWN);
            
            if(verbose) AppLog.log(Level.WARN, "Simple result is different type as Number");
        }
    }

    @Override
    public final void onValueWritten(Object result, ClimatixJSON source) {
        if(result == null) {
            updateValue(null);
            
        } else if(result instanceof Number) {
            updateValue(ValueConverter.toMemberTime(((Number) result).longValue()));
            
        } else if(result instanceof LocalTime) {
            // Only the write callbacks accept a LocalTime directly; state and result updates
            // accept only numbers.
            updateValue((LocalTime) result);
            
        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if(verbose) AppLog.warn(getDeviceInfo().name + ": written value is type of " + result.getClass() + " but needed Number or LocalTime");
        }
    }

    @Override
    public final void onResult(ActionResult result) {
        Object value = result.response.value;
        if(value == null) {
            updateValue(null);
            
        } else if(value instanceof Number) {
            updateValue(ValueConverter.toMemberTime(((Number) value).longValue()));
            
        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if(verbose) AppLog.log(Level.WARN, "Simple result is different type as Number");
        }
    }

    @Override
    public final void onWritten(Object result) {
        if(result == null) {
            updateValue(null);
            
        } else if(result instanceof Number) {
            updateValue(ValueConverter.toMemberTime(((Number) result).longValue()));
            
        } else if(result instanceof LocalTime) {
            updateValue((LocalTime) result);
            
        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if(verbose) AppLog.log(Level.WARN, "Written value is different type as Number");
        }
    }
    
    @Override
    public final void onInfoChanged(ClimatixRegister source) {
        // source.getNumber() must not be null here, since longValue is called on it directly.
        updateValue(ValueConverter.toMemberTime(source.getNumber().longValue()));
    }

    @Override
    public final String getHelpText() {
        // Help text and hint are fixed per info; the current time does not change them.
        return ((TimeDeviceInfo) super.getDeviceInfo()).color;
    }

    @Override
    public final String getHint() {
        return ((TimeDeviceInfo) super.getDeviceInfo()).icon;
    }

    @Override
    public final StatusValue getState() {
        // Returns the inherited state cast to the time value type that the constructor set.
        return (eu.ixmero.value.TimeValue) super.getState();
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return (TimeDeviceInfo) super.getDeviceInfo();
    }

    @Override
    public final TopologyInfo getInfo() {
        return (TimeDeviceInfo) super.getDeviceInfo();
    }
}
