/*
 * Declares an empty checked exception type nested in a final holder class.
 */
package eu.ixmero.app.android.bluetooth;

public final class BluetoothConnector {

	public static class FallbackException extends Exception {

		private static final long serialVersionUID = 1L;

	}

}
