/*
 * Names numeric error codes from the JSON interface and looks them up the same way as the device
 * codes, through a map built from all constants at load time.
 */
package eu.ixmero.controller.action;

import java.util.HashMap;
import java.util.Map;

public enum JsonErrorCode {
    SUCCESS(0),
    MAPPING_NOT_AVAILABLE(0x01),
    REQUEST_SYNAX_ERROR(0x02),
    REQUEST_FN_NOT_AVAILABLE(0x03),
    UNIT_SYSTEM_NOT_SUPPORTED(0x04),
    TOO_MANY_OBJECTS_REQUESTED(0x05),
    RESERVED(0x06),
    NO_OR_WRONG_PIN(0x07),
    REQUESTED_ID_TOO_LONG(0x08),
    RESPONSE_TOO_LONG(0x0100),
    MAPPING_SYNTAX_INCORRECT(0x4000),
    MAPPING_HAS_DOUBLE_ID(0x4001),
    MAPPING_HAS_TOO_LONG_ID(0x4002),
    TOO_MANY_MAPPINGS(0x4003),
    UNKNOWN_ERROR(65535),
    /**
     * The values 36866 to 36869 equal 0x9002 to 0x9005, the same numbers as DeviceErrorCode's
     * TIMEOUT through CANCELLED.
     */
    TIMEOUT(36866),
    DESERIALIZATION_ERROR(36867),
    UNAUTHORIZED(36868),
    CANCELLED(36869);

    public static final JsonErrorCode[] values = JsonErrorCode.values();

    public int JSONError;

    private static Map<Integer, JsonErrorCode> map = new HashMap<Integer, JsonErrorCode>(values.length);
    static {
        for (JsonErrorCode value : values)
            map.put(value.JSONError, value);
    }

    JsonErrorCode(Integer className) {
        if (className == null)
            this.JSONError = 0;
        else
            this.JSONError = className;
    }

    /**
     * Unmapped codes, 9 for example, give null.
     */
    public static JsonErrorCode fromJsonCode(int value) {
         return map.get(value);
    }
}
