/*
 * Shows a single-choice dialog for picking the state of a state device. The device is looked up by
 * UID and must be a StateValue; its active device, also cast to StateValue, supplies the states
 * and the current state. Read-only states are left out, and the rest are translated and listed in
 * order. The row whose label matches the current state is preselected. StateSelectListener gets
 * the same filtered list, so the picked index maps back to the right StateInfo.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.StateValue;
import eu.ixmero.info.deviceinfo.StateInfo;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Class provides access to predefined GUIs for digital devices.
 */
public final class StatesGui {

    /**
     * Prepares view for states object.
     *
     * @param context Android context for the current GUI handling.
     * @param objectId ID of the device to be shown.
     */
    public static void showStates(final Context context, final String objectId) {
        final StateValue statesDevice;

        final BaseDevice device = (GlobalContext.sessionManager.findOutputByUid(objectId));
        if (device instanceof StateValue) {
            // The active device must itself be a StateValue, or this cast throws.
            statesDevice = (StateValue) device.getActiveDevice();
        } else {
            // Unlike the unknown-state case below, a missing or wrongly typed device is only
            // logged, with no toast.
            AppLog.error("StatesDevice " + objectId + " not found");
            return;
        }

        // The dialog needs a known device state, a known value field and a state list; otherwise
        // an unavailable-state toast is shown.
        if (device.getState().isKnown() && statesDevice.getValueField().isKnown() && (statesDevice.getStates() != null)) {
            final String currentStateName;

            // The active device's state name: the target's when a target is set, otherwise the
            // device's own.
            final StateInfo currentState = ((StateValue) statesDevice.getActiveDevice()).getCurrentState();
            currentStateName = currentState != null ? currentState.label : null;

            final List<String> possibleStateNames = new ArrayList<>();

            // Remove all readonly types
            final List<StateInfo> possibleStateValues = new ArrayList<>();
            for (final StateInfo si : (List<StateInfo>) statesDevice.getStates()) {
                if (!si.isReadonly) {
                    possibleStateValues.add(si);
                }
            }

            // Get current index
            int currentValueIndex = -1;

            for (int i = 0; i < possibleStateValues.size(); i++) {
                final StateInfo si = possibleStateValues.get(i);

                possibleStateNames.add(LanguageManager.translate2(si.label));

                // Labels are compared before translation; if several states share the current
                // label, the last one is preselected.
                if ((currentStateName != null) && currentStateName.equals(si.label)) {
                    currentValueIndex = i;
                }
            }

            final MaterialDialog.Builder builder = new AnalogDialog.AnalogDialogBuilder(context).title(device.getDisplayName()).items((CharSequence[]) possibleStateNames.toArray(new String[possibleStateNames.size()])).itemsCallbackSingleChoice(currentValueIndex, new StateSelectListener(possibleStateValues, statesDevice)).neutralText(R.string.cancel).positiveText(R.string.ok);
            ThemeManager.showDialogFromBuilder(builder);
        } else {
            AppLog.warn("States gui cannot be displayed because of unknown device state");
            ToastUtils.showToastFromContext(context, R.string.unavailable_current_state);
        }

    }

}
