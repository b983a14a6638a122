/*
 * Single-method callback; DeviceRefresher and the thermostat's change listener implement it.
 */
package eu.ixmero.device;

public interface Refreshable {
    void refresh();
}
