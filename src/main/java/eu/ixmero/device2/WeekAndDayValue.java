/*
 * Keeps a recurrence (day of week, week, month) as a RecurrencePattern in a ModelValue.
 * toStringValue packs a pattern into one int for sending. setValue and setWeekAndDay store a
 * pattern given locally. Numbers from JSON state, written values, action results and registers are
 * decoded by ValueConverter.toCompactFlags and stored with updateValue. Any other input type sets
 * the status to UNKNOWN.
 */
package eu.ixmero.device2;

import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.device.listeners.InfoListener2;
import eu.ixmero.device.listeners.StateListener;
import eu.ixmero.device.listeners.ValueListener;
import eu.ixmero.schedule.event.RecurrencePattern;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.WeekAndDayDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.ValueConverter;
import eu.ixmero.value.ModelValue;
import eu.ixmero.value.ValueStatus;

import org.apache.log4j.Level;

public final class WeekAndDayValue
        extends BaseDevice
        implements ValueListener, InfoListener2, StateListener {
    
    @Override
    public final String toStringValue(Object raw) {
        RecurrencePattern pattern = (RecurrencePattern) raw;
        if(pattern == null) return null;
        // The top byte is 0xff and the next byte holds dayOfWeek.toInt() + 1. For 0, week 2 and
        // month 3, this gives 0xff01, then 0xff0102, then 0xff010203. As an int that is negative
        // and is printed as -16711165.
        int value = 0xff00 | (pattern.dayOfWeek.toInt() + 1);
        // week and month are combined with OR into their own bytes, so each must fit in 8 bits or
        // it spills into the byte above.
        value = (value << 8) | pattern.week;
        
        value = value << 8;
        value = value | pattern.month;
        

        return String.valueOf(value);
    }
    @Override
    public final void setValue(Object raw) {
        // Any value set from outside goes through setWeekAndDay, so a null is replaced there as
        // well.
        setWeekAndDay((RecurrencePattern) raw);
    }
    
    public WeekAndDayValue(WeekAndDayDeviceInfo i) {
        super(i);
        // The inherited state holds the pattern as a generic model value.
        state = new ModelValue();
    }
    
    public final void setWeekAndDay(RecurrencePattern value) {
        // A null becomes a new RecurrencePattern, so a local set never stores null. A null
        // arriving through the callbacks below is still stored as null.
        super.setValue(value == null ? new RecurrencePattern() : value);
    }
    
    @Override
    public final void onStateChanged(ClimatixJSON result) {
        if(result.rawValue == null) {
            updateValue(null);
            
        } else if(result.rawValue instanceof Number) {
            // Incoming numbers are in the packed device format, and toCompactFlags decodes them.
            updateValue(ValueConverter.toCompactFlags(((Number) result.rawValue).longValue()));
            
        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if(verbose) AppLog.log(Level.WARN, "Simple result is different type as Number");
        }
    }

    @Override
    public final void onValueWritten(Object result, ClimatixJSON source) {
        if(result == null) {
            updateValue(null);
            
        } else if(result instanceof Number) {
            updateValue(ValueConverter.toCompactFlags(((Number) result).longValue()));

        } else {
            // For an unsupported type, the status becomes UNKNOWN and the stored pattern is kept.
            // The type is logged only in verbose mode.
            reportConnection(ValueStatus.UNKNOWN);
            
            if(verbose) AppLog.warn(getDeviceInfo().name + ": written value is type of " + result.getClass() + " but needed Number");
        }

    }

    @Override
    public final void onResult(ActionResult result) {
        Object value = result.response.value;
        if(value == null) {
            updateValue(null);
            
        } else if(value instanceof Number) {
            updateValue(ValueConverter.toCompactFlags(((Number) value).longValue()));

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
            updateValue(ValueConverter.toCompactFlags(((Number) result).longValue()));

        } else {
            reportConnection(ValueStatus.UNKNOWN);
            
            if(verbose) AppLog.log(Level.WARN, "Written value is different type as Number");
        }
    }
    
    @Override
    public final void onInfoChanged(ClimatixRegister source) {
        // source.getNumber() must not be null here, since longValue is called on it directly.
        updateValue(ValueConverter.toCompactFlags(source.getNumber().longValue()));
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        // The constructor takes only a WeekAndDayDeviceInfo, so this narrowing cast holds for the
        // info passed to super.
        return (WeekAndDayDeviceInfo) super.getDeviceInfo();
    }

    @Override
    public final TopologyInfo getInfo() {
        return (WeekAndDayDeviceInfo) super.getDeviceInfo();
    }
}
