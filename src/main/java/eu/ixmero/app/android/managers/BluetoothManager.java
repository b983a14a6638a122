/*
 * Groups the Bluetooth errors, so that unsupported hardware and a failure to switch Bluetooth on
 * share one checked base type.
 */
package eu.ixmero.app.android.managers;

public final class BluetoothManager {
    public static abstract class BluetoothException extends Exception {}

    public static class BluetoothNotSupportedException extends BluetoothException {}

    public static class UnableToSwitchOnBluetoothException extends BluetoothException {}
}
