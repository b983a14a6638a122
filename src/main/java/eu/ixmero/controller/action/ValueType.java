package eu.ixmero.controller.action;

import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

/**
 * Represents data type values.
 */
public final class ValueType {
    /**
     * Type codes start at 1. 0 is left free, and valueAt returns it for a bad index.
     */
    public static final int
            STRING = 1,
            REAL = 2,
            INTEGER = 3,
            ENUM = 4,
            BIT_FIELD = 5,
            TIME = 6,
            DATE = 7,
            WEEK_N_DAY = 8;

    //array of all values
    private static final int[] values = {STRING, REAL, INTEGER, ENUM, BIT_FIELD, TIME, DATE, WEEK_N_DAY};

    //copy of all values, used for lookups by index
    public static final int[] allValues = cloneValues();

    /**
     * Returns array clone of all values.
     * @return Array clone of all values.
     */
    public static int[] cloneValues() {
        // A clone, so callers cannot change the internal array.
        return values.clone();
    }

    /**
     * Convenience method to return value at given index.
     * @param index index
     * @return Value at index, or 0 if there is none
     */
    public static int valueAt(int index) {
        // The index is zero-based: valueAt(0) is STRING (1) and valueAt(7) is WEEK_N_DAY (8). Any
        // other index is logged at INFO and yields 0.
        try {
            return allValues[index];
        } catch (Exception e) {
            AppLog.log(Level.INFO, e);
        }

        return 0;
    }

    //prevent instantiation
    protected ValueType() {
    }
}
