/*
 * Turns one Climatix reply object into a typed result: Gson fills the string fields, then fromJson
 * converts the limits and the value, but only when the reply's state means success. The value
 * lands in rawValue according to the representation number. It is kept as a String, parsed to
 * BigDecimal for real values, or parsed to Long for the integer-like types. A failed value parse
 * rewrites state to PARSE_ERROR, so hasError reports it later. Any other exception during
 * conversion yields an object holding only DESERIALIZATION_ERROR, and the factory methods likewise
 * build objects that carry nothing but an error state.
 */
package eu.ixmero.climatix.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import eu.ixmero.controller.action.DeviceErrorCode;
import eu.ixmero.controller.action.ValueType;
import eu.ixmero.generic.JsonStringAdapters;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DecimalUtils;

import java.math.BigDecimal;

import org.apache.log4j.Level;

/**
 * The class which handles the error state and parses the String values of a Climatix JSON object.
 *
 */
public class ClimatixJSON {
    //all Strings in JSON
    private static Gson gsonParser = new GsonBuilder()
            .registerTypeAdapter(String.class, JsonStringAdapters.STRING_ADAPTER).create();

    /**
     * Transient, so Gson never fills it; only fromJson sets it, to a String, BigDecimal or Long,
     * and it stays null on an error state, a missing value or representation, or a failed parse.
     */
    public transient Object rawValue;
    /**
     * Description of this OA.
     */
    public String descr;
    //string properties
    public String id;
    /**
     * State of the response, one of the {@link DeviceErrorCode} numeric values.
     */
    public Integer state;
    /**
     * Raw strings from the reply; kept private because callers are meant to use the converted
     * lowLimit, highLimit and rawValue.
     */
    private String low, high, value;
    private Integer rep;
    /**
     * Null when the reply had no limit, the limit failed to parse, or the reply carried an error
     * state.
     */
    public transient BigDecimal lowLimit, highLimit;

    /**
     * @return true if the state is not {@link DeviceErrorCode#SUCCESS}
     */
    public final boolean hasError() {
        // A reply without any state counts as an error too, because getStatus maps null to
        // NULL_STATE.
        return getStatus() != DeviceErrorCode.SUCCESS;
    }

    /**
     * @return parsed state; a reply without a state gives NULL_STATE
     */
    public final DeviceErrorCode getStatus() {
        // The null check comes first so that a missing state never reaches fromNumVal through
        // unboxing.
        return state == null ? DeviceErrorCode.NULL_STATE : DeviceErrorCode.fromNumVal(state);
    }

    /**
     * @return 0 if no representation is present, otherwise the {@link ValueType representation}
     */
    public final int getRepresentation() {
        // Only logs; the representation is still returned even when the reply carries an error.
        warnIfError();
        if (rep == null) {
            // fromJson treats 0 as "no representation" and then skips value parsing.
            return 0;
        }
        return ValueType.valueAt(rep);
    }

    /**
     * @return description of this OA
     */
    public final String getDescription() {
        warnIfError();
        return descr;
    }

    /**
     * Logs a warning if {@link #hasError()}.
     */
    public void warnIfError() {
        if (hasError()) {
            AppLog.log(Level.WARN, "Working with ClimatixJSON which contains error!");
        }
    }

    public static ClimatixJSON fromJson(JsonObject json) {
        try {

            // A null json makes Gson return null, so the hasError call below throws and the outer
            // catch turns it into a deserialization error.
            ClimatixJSON obj = gsonParser.fromJson(json, ClimatixJSON.class);

            // Error replies keep their raw strings, but lowLimit, highLimit and rawValue stay
            // null.
            if (!obj.hasError()) {

                if (obj.low != null) {
                    // A bad limit is only logged: the state stays unchanged and lowLimit remains
                    // null.
                    try {
                        obj.lowLimit = DecimalUtils.parseBigDecimal(obj.low);
                    } catch (Exception e) {
                        AppLog.info(e);
                    }
                }

                if (obj.high != null) {
                    try {
                        obj.highLimit = DecimalUtils.parseBigDecimal(obj.high);
                    } catch (Exception e) {
                        AppLog.info(e);
                    }
                }

                if (obj.value != null) {
                    //parse and then store according to data type, one of ValueType constants
                    if (obj.getRepresentation() == 0) {
                        AppLog.warn("ClimatixJSON representation is null!");
                    } else {
                        // A representation with no case here leaves rawValue null without changing
                        // the state.
                        switch (obj.getRepresentation()) {
                            case ValueType.STRING:
                                obj.rawValue = obj.value;
                                break;
                            case ValueType.REAL:
                                try {
                                    obj.rawValue = DecimalUtils.parseBigDecimal(obj.value);
                                } catch (Exception e) {
                                    // Rewriting the state makes later hasError calls return true;
                                    // for example, a value of "abc" with a REAL representation
                                    // ends in PARSE_ERROR with a null rawValue.
                                    obj.state = DeviceErrorCode.PARSE_ERROR.numVal;
                                    AppLog.warn("Double parse error", e);
                                }
                                break;
                            case ValueType.INTEGER:
                            case ValueType.ENUM:
                            case ValueType.TIME:
                            case ValueType.DATE:
                            case ValueType.WEEK_N_DAY:
                                try {
                                    // Long.valueOf accepts only a plain integer string: "42" gives
                                    // 42L, while "12.5" throws and leads to PARSE_ERROR.
                                    obj.rawValue = Long.valueOf(obj.value);
                                } catch (Exception e) {
                                    obj.state = DeviceErrorCode.PARSE_ERROR.numVal;
                                    AppLog.warn("Long parse error", e);
                                }
                                break;
                        }
                    }
                }
            }

            return obj;

        } catch (Exception e) {

            // Parse failures of the limits or the value are caught inside and never reach this
            // point; only Gson failures and other runtime exceptions do.
            AppLog.warn("Invalid JSON deserialization: \"" + json + "\"", e);
            return createDeserializationError();//deserialization failed

        }
    }

    //<editor-fold desc="Factory methods">

    public static ClimatixJSON createTimeout() {
        // Objects built by the factories hold only a state, so every other field is null and
        // getRepresentation returns 0.
        ClimatixJSON obj = new ClimatixJSON();
        obj.state = DeviceErrorCode.TIMEOUT.numVal;
        return obj;
    }

    public static ClimatixJSON createNullState() {
        ClimatixJSON obj = new ClimatixJSON();
        obj.state = DeviceErrorCode.NULL_STATE.numVal;
        return obj;
    }

    public static ClimatixJSON createDeserializationError() {
        ClimatixJSON obj = new ClimatixJSON();
        obj.state = DeviceErrorCode.DESERIALIZATION_ERROR.numVal;
        return obj;
    }

    public static ClimatixJSON createUnauthorized() {
        ClimatixJSON obj = new ClimatixJSON();
        obj.state = DeviceErrorCode.UNAUTHORIZED.numVal;
        return obj;
    }

    public static ClimatixJSON createCancelled() {
        ClimatixJSON obj = new ClimatixJSON();
        obj.state = DeviceErrorCode.CANCELLED.numVal;
        return obj;
    }

    //</editor-fold>
}
