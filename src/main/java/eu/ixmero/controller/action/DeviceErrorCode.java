/*
 * Names numeric error codes reported by a device and finds the constant for a code through a map,
 * filled once from all constants when the enum is loaded.
 */
package eu.ixmero.controller.action;

import java.util.HashMap;
import java.util.Map;

public enum DeviceErrorCode {
    SUCCESS(0),
    TOO_MANY_OBJECTS(1),
    INVALID_OBJECT_TYPE(2),
    EXISTING_OBJECT_ID(3),
    INVALID_MEMBER_ID(4),
    OBJECT_ID_DOESNT_EXIST(5),
    MSR_TASK_TIMEOUT(0x06),
    UNKNOWN_VAR_TYPE(0x07),
    FN_BLOCK_MULTIUSE(0x08),
    TOO_MANY_NESTED_FM(0x09),
    /**
     * Codes are not in numeric order: the 0x0500 read and write access codes come after the 0x2011
     * entry.
     */
    NO_REMOTE_LINK_ACTIVE(0x100),
    PROGIBITED_DEV_GROUP(0x101),
    NO_UNIT_IN_PROJECT(0x102),
    INDEX_WRONG(0x103),
    TOO_FEW_PARAMETERS(0x104),
    NO_DEV_OBJECT_AVAILABLE(0x105),
    OUT_OF_MEMORY(0x1000),
    MEMBER_IS_READ_ONLY(0x2000),
    VALUE_DETECTION_ACT(0x2001),
    OUT_OF_RANGE(0x2002),
    HIGH_LIMIT(0x2003),
    SECOND_HIGH_LIMIT(0x2004),
    SECOND_LOW_LIMIT(0x2005),
    LOW_LIMIT(0x2006),
    GLIDE_ACTIVE(0x2007),
    MISSING_BOUNDARIES(0x2008),
    NO_USER_ACCESS(0x2009),
    MAX_STAGE(0x2010),
    NOT_IN_SEQUENCE1(0x2011),
    NO_READ_ACCESS_RIGHTS(0x0500),
    NO_WRITE_ACCESS_RIGHTS(0x0501),
    NOT_OUT_OF_SERVICE(0x3000),
    NOT_IN_SEQUENCE2(0x3001),
    NOT_ALLOWED_VALUE(0x3002),
    MISSING_INIT_PARAM(0x3004),
    APP_ASSIGNED_PRIO_ELEMENT(0x3005),
    INVALID_PARAMETER(0x3006),
    NO_LANGUAGE_SUPPORT(0x4000),
    INCOMPATIBLE_MEMBER_TYPE(0x9000),
    NULL_STATE(0x9001),
    TIMEOUT(0x9002),
    DESERIALIZATION_ERROR(0x9003),
    UNAUTHORIZED(0x9004),
    CANCELLED(0x9005),
    PARSE_ERROR(0x9006),
    UNKNOWN(39321);

    /**
     * Cached copy of values(), also used to fill the map.
     */
    public static final DeviceErrorCode[] values = DeviceErrorCode.values();

    public int numVal;

    /**
     * Keyed by numVal; each constant has a distinct code, so no entry overwrites another.
     */
    private static Map<Integer, DeviceErrorCode> map = new HashMap<Integer, DeviceErrorCode>(values.length);
    static {
        for (DeviceErrorCode value : values)
            map.put(value.numVal, value);
    }

    DeviceErrorCode(Integer className) {
       if (className == 0x27) {
           //0x27 leaves numVal at its default
           return;
       }

        if (className == null)
            this.numVal = 39321;
        else
            this.numVal = className;
    }

    /**
     * Returns null for a code that no constant carries; 0x3003, for instance, is skipped between
     * NOT_ALLOWED_VALUE (0x3002) and MISSING_INIT_PARAM (0x3004).
     */
    public static DeviceErrorCode fromNumVal(int value) {
        return map.get(value);
    }
}
