/*
 * The three controller kinds that getControllerType implementations return.
 */
package eu.ixmero.info.controllerinfo;

public enum ControllerType {
    CLIMATIX,
    CLIMATIX_GENERIC,
    CLIMATIX_MODBUS
}
