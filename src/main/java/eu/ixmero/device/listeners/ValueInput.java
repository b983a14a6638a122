/*
 * Lets a device take a value as text, compare itself with text and report whether it is enabled.
 */
package eu.ixmero.device.listeners;

public interface ValueInput
{
    void setStringValue(String text);

    boolean isEqualTo(String text);

    boolean isEnabled();
}
