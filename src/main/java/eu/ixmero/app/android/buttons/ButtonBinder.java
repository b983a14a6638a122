/*
 * Attaches the same click behavior to device buttons and to list items: each view gets an
 * ActionClickListener that runs an ItemControlAction for the item. Both interface methods return
 * the view they were given, cast back to its own type. If building or attaching the listener
 * throws, the failure is logged as a warning and the view is returned without a new listener.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.view.View;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.generic.Refreshable;
import eu.ixmero.util.AppLog;

public final class ButtonBinder implements ButtonStyler, ListItemDecorator {
	@Override
	public final DeviceButton applyStyle(final DeviceButton button, final AbstractDevice item, final Context context) {
		return (DeviceButton) bindClickListener(button, item, context);
	}

	@Override
	public final ListItem decorate(final ListItem listItem, final AbstractDevice item, final Context context) {
		return (ListItem) bindClickListener(listItem, item, context);
	}

	public static View bindClickListener(final View button, final AbstractDevice item, final Context context) {
		try {
			button.setOnClickListener(ActionClickListener.createListener(createClickAction(item, context), context));
		} catch (final Exception ex) {
			AppLog.warn("Error while building button onClick listener.", ex);
		}
		return button;
	}

	public static Refreshable createClickAction(final AbstractDevice item, final Context context) {
		return new ItemControlAction(item, context);
	}
}
