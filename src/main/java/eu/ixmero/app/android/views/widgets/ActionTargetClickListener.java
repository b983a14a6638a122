/*
 * Handles a tap on a header's play target by dispatching on the target device's type. A BaseDevice
 * gets its click action from ButtonBinder and refreshes it. A DeviceGroup is opened as a screen in
 * the main activity. Any other type is ignored.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.buttons.ButtonBinder;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device2.BaseDevice;

final class ActionTargetClickListener implements View.OnClickListener {

    private final AbstractDevice action;
    private final Context context;

    private ActionTargetClickListener(AbstractDevice action, Context context) {
        this.action = action;
        this.context = context;
    }

    public static View.OnClickListener createClickListener(AbstractDevice action, Context context) {
        return new ActionTargetClickListener(action, context);
    }

    @Override
    public void onClick(View view) {
        AbstractDevice action = this.action;
        Context context = this.context;

        if (action instanceof BaseDevice) {
            // A null click action means this device has no click behaviour, so the tap does
            // nothing.
            if (ButtonBinder.createClickAction(action, context) != null) {
                ButtonBinder.createClickAction(action, context).refresh();
            }
        } else if (action instanceof DeviceGroup) {
            MainActivity.getInstance().selectScreen((DeviceGroup) action);
        }
    }
}
