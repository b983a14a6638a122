/*
 * Callback pair for a ClimatixJSON state and for a written value with its JSON; AnalogDeviceValue
 * converts both to decimals.
 */
package eu.ixmero.device.listeners;

import eu.ixmero.climatix.json.ClimatixJSON;

public interface StateListener
{
    void onStateChanged(ClimatixJSON info);

    void onValueWritten(Object value, ClimatixJSON info);
}
