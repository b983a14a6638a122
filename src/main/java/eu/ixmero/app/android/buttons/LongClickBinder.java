/*
 * Attaches long-click handling to device buttons and list items. BaseDevice items whose topology
 * gui type is PRESET, and any item that is not a BaseDevice, get a PresetLongClickAction wrapped
 * by LongClickHandler. Other BaseDevice items get no long-click listener. Failures while binding
 * are logged as warnings, and the view is returned as it was.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Refreshable;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class LongClickBinder implements ButtonStyler, ListItemDecorator {
	@Override
	public final DeviceButton applyStyle(final DeviceButton button, final AbstractDevice item, final Context context) {
		return (DeviceButton) bindLongClickListener(button, item, context);
	}

	@Override
	public final ListItem decorate(final ListItem listItem, final AbstractDevice item, final Context context) {
		return (ListItem) bindLongClickListener(listItem, item, context);
	}

	private static View bindLongClickListener(final View button, final AbstractDevice item, final Context context) {
		try {
			final Refreshable action;
			if (item instanceof BaseDevice) {
				// This reads the gui type from the item's topology info, not from the device info
				// that the click action switches on.
				if (item.getInfo().getGuiType() == TopologyInfo.GuiType.PRESET) {
					action = new PresetLongClickAction(item, context);
				} else {
					action = null;
				}
			} else {
				action = new PresetLongClickAction(item, context);
			}
			// A null action leaves any long-click listener already on the view untouched.
			if (action != null) {
				button.setOnLongClickListener(LongClickHandler.create(action, context));
			}
		} catch (final Exception ex) {
			AppLog.warn("Error while building button onClick listener.", ex);
		}
		return button;
	}

	// Runs the action for a long click; always reports the click as consumed.
	static boolean handleLongClick(final Refreshable action, final Context context) {
		try {
			action.refresh();
		} catch (final Exception ex) {
			AppLog.log(Level.ERROR, ex);
			ToastUtils.showToastFromContext(context, R.string.a_problem_has_occured);
		}
		return true;
	}
}
