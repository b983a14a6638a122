package eu.ixmero.app.android.buttons;

import android.content.Context;

import eu.ixmero.device.AbstractDevice;

/**
 * Adjusts a {@link DeviceButton} for its associated item and returns it.
 */
public interface ButtonStyler {

	/**
	 * May return a different instance than the one passed in, so callers must keep the returned
	 * button.
	 */
	DeviceButton applyStyle(DeviceButton button, AbstractDevice item, Context context);
}
