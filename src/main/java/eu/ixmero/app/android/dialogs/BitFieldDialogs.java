/*
 * Shows a multi-choice dialog for a bit-field output, with one checkbox per flag, and writes the
 * checked flags back to the device on OK. The device's value is split into one boolean array that
 * is shared. MultiChoiceListener rewrites that array on every toggle, because
 * alwaysCallMultiChoiceCallback is set, and the OK callback passes the same array to setFlags.
 * Cancel closes the dialog without writing, and cancelable(false) keeps back presses and outside
 * taps from closing it.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BitFieldDevice;
import eu.ixmero.info.deviceinfo.BitFieldStateInfo;
import eu.ixmero.info.deviceinfo.StatesDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.LongValue;

import java.util.ArrayList;
import java.util.List;

public final class BitFieldDialogs {

    public static void showBitFieldDialog(final Context context, String name) {

        BaseDevice d = GlobalContext.sessionManager.findOutputByUid(name);

        if(!(d instanceof BitFieldDevice)) {
            AppLog.error("BitFieldDevice "+name+" not found");
            return;
        }

        // Work on the active device, which may differ from the one found by uid; its value must be
        // known before flags can be derived from it.
        final BitFieldDevice dev = (BitFieldDevice) d.getActiveDevice();
        final LongValue state = dev.getLongValue();
        if(state==null || !state.isKnown()) {
            AppLog.warn("Enum gui cannot be displayed because of unknown device state");
            ToastUtils.showToastFromContext(context, R.string.unavailable_current_state);
            return;
        }

        StatesDeviceInfo info = dev.getStatesInfo();

        final boolean[] flags = dev.toFlags(state.getValue());

        String[] values = new String[flags.length];
        for(int i=0;i<values.length;i++) {
            // Labels are taken from the states list by flag position, so the list needs at least
            // as many entries as there are flags.
            BitFieldStateInfo s = (BitFieldStateInfo) info.states.get(i);
            String message = s.label;
            message = LanguageManager.translate2(message);
            values[i] = message;
        }

        // Collects the indices of set flags as the initial checks, e.g. flags {true, false, true}
        // preselect items 0 and 2.
        List<Integer> s = new ArrayList<Integer>();
        for(int i=0;i<flags.length;i++)
            if(flags[i])
                s.add(i);

        ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(R.string.select_desired_state)
                .items(values)
                .alwaysCallMultiChoiceCallback()
                .itemsCallbackMultiChoice(s.toArray(new Integer[0]), new MultiChoiceListener(flags))
                .neutralText(R.string.cancel)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        dev.setFlags(flags);
                    }
                })
                .cancelable(false)
        );
    }

}
