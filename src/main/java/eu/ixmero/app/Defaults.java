/*
 * Holds a boxed default flag that Application copies into CustomerConfig.customerFlagEnabled at
 * start.
 */
package eu.ixmero.app;

public final class Defaults {
    public static final Boolean defaultFlag = false;
}
