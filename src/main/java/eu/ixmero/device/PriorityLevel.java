/*
 * Holds the integer priority constants 1, 2 and 3 as named fields.
 */
package eu.ixmero.device;

public final class PriorityLevel {
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    private static final int[] LEVELS = {LEVEL_1, LEVEL_2, LEVEL_3};

    protected PriorityLevel() {
    }
}
