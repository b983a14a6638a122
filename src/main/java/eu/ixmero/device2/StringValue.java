/*
 * Keeps a string device value. Every incoming path (JSON state, written value, action result,
 * plain write and register change) turns its input into a String and passes it to updateValue,
 * with String.valueOf for non-strings and null kept as null. toStringValue goes the other way and
 * builds a quoted, escaped JSON string literal. The constructor puts an
 * eu.ixmero.value.StringValue in the inherited state, which the casts in getStringValue, getState
 * and isEqualTo rely on.
 */
package eu.ixmero.device2;

import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.climatix.DataType;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.device.listeners.InfoListener2;
import eu.ixmero.device.listeners.StateListener;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.device.listeners.ValueListener;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;

import java.util.List;

public final class StringValue
        extends BaseDevice
        implements ValueListener, InfoListener2, StateListener, ValueInput {
    
    @Override
    public final String toStringValue(Object raw) {
        // For a"b\c this gives "a\"b\\c" with the surrounding quotes included.
        String vv = (String) raw;
        if(vv == null) return null;
        
        // Doubling backslashes first keeps the backslashes added before quotes from being doubled
        // again.
        vv = vv.replace("\\", "\\\\");  // this goes first
        vv = vv.replace("\"", "\\\"");  // not allowed inside JSON
        
        return "\"" + vv + "\"";    // escaping string characters
    }

    public StringValue(StringDeviceInfo i) {
        super(i);
        // The state must be the string value type, since every accessor below casts it to that.
        state = new eu.ixmero.value.StringValue();
    }
    
    public final eu.ixmero.value.StringValue getStringValue() {
        return (eu.ixmero.value.StringValue) super.getState();
    }
    public final StringDeviceInfo getStringDevice() {
        return (StringDeviceInfo) super.getDeviceInfo();
    }

    @Override
    public final void onStateChanged(ClimatixJSON result) {
        if(result.rawValue == null) {
            updateValue(null);
            
        } else if(result.rawValue instanceof String) {
            updateValue((String) result.rawValue);
            
        } else {
            // Non-string raw values are stored as their text, so 42 becomes "42".
            updateValue(String.valueOf(result.rawValue));
        }
    }

    @Override
    public final void onValueWritten(Object result, ClimatixJSON source) {
        if(result == null) {
            updateValue(null);
            
        } else if(result instanceof String) {
            updateValue((String) result);
            
        } else {
            updateValue(String.valueOf(result));
        }
    }

    @Override
    public final void onResult(ActionResult result) {
        Object value = result.response.value;
        if(value == null) {
            updateValue(null);
            
        } else if(value instanceof String) {
            updateValue((String) value);

        } else {
            updateValue(String.valueOf(value));
        }
    }

    @Override
    public final void onWritten(Object result) {
        if(result == null) {
            updateValue(null);
            
        } else if(result instanceof String) {
            updateValue((String) result);

        } else {
            updateValue(String.valueOf(result));
        }
    }
    
    @Override
    public final void onInfoChanged(ClimatixRegister source) {
        String string;
        
        List<Byte> rawValue = source.getBytes();
        // How the register is decoded depends on its Modbus data type. The numeric types all read
        // getNumber, so 21.5 becomes "21.5".
        switch (source.bindingInfo.modbusDataType) {
            case UNSIGNED_WORD:
            case SIGNED_WORD:
            case UNSIGNED_LONG:
            case SIGNED_LONG:
            case IEEE_FLOAT:
                Number value = source.getNumber();
                string = (value != null) ? value.toString() : null;
                break;

            case BIT:
                Boolean bit = DataType.decodeBit(rawValue);
                // An unreadable bit stays null instead of becoming "false".
                string = (bit != null) ? (bit ? "true" : "false") : null;
                break;

            case STRING_20:
                string = DataType.decodeString20(rawValue);
                break;

            case STRING_40:
                string = DataType.decodeString40(rawValue);
                break;

            default:
                // Any other data type stores null, meaning no value.
                string = null;
        }
        updateValue(string);
    }

    @Override
    public final boolean isEqualTo(String value) {
        // True only when the status is known and the values match. Two nulls count as equal.
        return ((eu.ixmero.value.StringValue) super.getState()).isKnown() && org.apache.commons.lang3.ObjectUtils.equals(value, ((eu.ixmero.value.StringValue) super.getState()).getValue());
    }

    @Override
    public final void setStringValue(String value) {
        setValue(value);
    }

    @Override
    public final eu.ixmero.value.StatusValue getState() {
        return (eu.ixmero.value.StringValue) super.getState();
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return (StringDeviceInfo) super.getDeviceInfo();
    }

    @Override
    public final TopologyInfo getInfo() {
        return (StringDeviceInfo) super.getDeviceInfo();
    }
}
