/*
 * An abstract menu entry that holds a Long in a LongValue state, accepts text input and answers
 * equality and ordering tests against strings. setStringValue forwards to the active device when
 * that is another entry; otherwise it parses the text and passes it to setValue. The four ordering
 * checks share compareValue, which compares the stored value with the parsed string and hands the
 * int result to one of the singleton comparator functions.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.ValueComparable;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.functional.Function;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.LongValue;
import eu.ixmero.value.StatusValue;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Level;

public abstract class NumericValueEntry extends BaseDevice<Long> implements ValueComparable, ValueInput {

    public NumericValueEntry(DeviceInfo deviceInfo) {
        super(deviceInfo);
        state = new LongValue();
    }
    
    public LongValue getValueField() {
        // The cast relies on state still being the LongValue set in the constructor. A subclass
        // that stores another value type must override this method.
        return (LongValue) super.getState();
    }
    
    @Override
    public StatusValue getState() {
        return getValueField();
    }
    
    @Override
    public void setStringValue(String value) {
        if (getActiveDevice() != this) {
            ((NumericValueEntry) getActiveDevice()).setStringValue(value);
            return;
        }

        // Parse string to integer
        if (value == null || value.equals("")) {
            // Null or empty text clears the value.
            setValue(null);
        } else {
            try {
                setValue(Long.valueOf(value));
            } catch (Exception ex) {
                // Text such as "12a", or a number beyond the long range, is only logged, and the
                // previous value stays.
                AppLog.warn("Unable to parse string to integer: " + value);
            }
        }
    }
    
    @Override
    public boolean isEqualTo(String valueString) {
        // Only compare known values
        if(!getValueField().isKnown()) {
            return false;
        }
        
        // Empty string matches an empty value of an automatable device
        if(valueString == null || valueString.equals("")) {
            // Unknown values were rejected above, so null here means known but empty. That counts
            // as a match only for automatable devices.
            return getValueField().getValue() == null && getDeviceInfo().isAutomatable();
        }
        
        // Compare value of device with string
        try {
            // Example: a stored 5 with "5" gives true, while "5.0" throws NumberFormatException
            // and gives false.
            return ObjectUtils.equals(Long.valueOf(valueString), getValueField().getValue());
        } catch(Exception ex) {
            return false;
        }

    }

    @Override
    public final boolean isLessThan(String value) {
        return compareValue(value, LessThanComparator.getInstance()); // return value < 0
    }

    @Override
    public final boolean isLessOrEqualTo(String value) {
        return compareValue(value, LessOrEqualComparator.getInstance()); // return value <= 0
    }

    @Override
    public final boolean isGreaterThan(String value) {
        return compareValue(value, GreaterThanComparator.getInstance()); // return value > 0
    }

    @Override
    public final boolean isGreaterOrEqualTo(String value) {
        return compareValue(value, GreaterOrEqualComparator.getInstance()); // return value >= 0
    }

    /**
     * Example: a stored 3 and the string "7" make compareTo return a negative number, so
     * isLessThan is true and isGreaterThan is false.
     */
    private boolean compareValue(String valueString, Function<Integer, Boolean> compareOperation) {
        // Compare numeric values
        try {
            // Check if value field is valid
            var valueField = getValueField();
            // A missing value makes every ordering test false, even against an empty string.
            if (valueField == null || valueField.getValue() == null) {
                return false;
            }

            // Parse string value
            Long v = Long.valueOf(valueString);

            // Compare values
            int valueDifference = valueField.getValue().compareTo(v);

            // Apply comparison
            return compareOperation.apply(valueDifference);
        } catch (Exception ex) {
            // Parse failures such as "abc" end here and are logged as warnings, then the method
            // falls through to false.
            AppLog.log(Level.WARN, ex);
        }

        // Values could not be compared
        return false;
    }
}
