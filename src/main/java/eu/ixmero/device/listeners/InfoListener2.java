/*
 * Single-method callback taking a ClimatixRegister; AnalogDeviceValue reads its number as the new
 * value.
 */
package eu.ixmero.device.listeners;

import eu.ixmero.climatix.ClimatixRegister;

public interface InfoListener2
{
    void onInfoChanged(ClimatixRegister info);
}
