/*
 * Compares the implementing device's value with a text argument; AnalogDeviceValue parses the text
 * as a decimal and returns false when either side is unusable.
 */
package eu.ixmero.device.listeners;

public interface ValueComparable
{
    boolean isEqualTo(String text);

    boolean isLessThan(String text);

    boolean isLessOrEqualTo(String text);

    boolean isGreaterThan(String text);

    boolean isGreaterOrEqualTo(String text);
}
