/*
 * Shows and changes the polling speed, chosen from three labelled options. The summary and the
 * preselected option both come from ConfigUtils.getPollingMode. Picking an option stores the
 * speed's lowercase name under the "polling" key, sets GlobalContext.runMode, then refreshes the
 * row.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import org.apache.commons.lang3.ObjectUtils;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.ft12.PollingSpeed;
import eu.ixmero.context.GlobalContext;

import java.util.Locale;

public final class CommunicationSpeedPreference extends SettingsItem {
    public CommunicationSpeedPreference(Context context) {
        super(context);
    }

    @Override
    public final String getSummary() {
        PollingSpeed currentSpeed = ConfigUtils.getPollingMode();
        // The ordinal indexes SPEED_LABELS directly, so a PollingSpeed with ordinal 1 shows the
        // normal label.
        return getResources().getString(SPEED_LABELS[currentSpeed.ordinal()]);
    }

    @Override
    public final void onClick(View view) {
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.communication_speed)
                .items(getContext().getString(SPEED_LABELS[0]),
                        getContext().getString(SPEED_LABELS[1]),
                        getContext().getString(SPEED_LABELS[2]))
                .itemsCallbackSingleChoice(ConfigUtils.getPollingMode().ordinal(),
                        (dialog, itemView, position, text) -> {
                            // Dialog positions 0 to 2 map to PollingSpeed.values in the same order
                            // as the labels.
                            PollingSpeed newSpeed = PollingSpeed.values[position];

                            if (ConfigUtils.prefs != null) {
                                PollingSpeed currentSpeed = ConfigUtils.getPollingMode();

                                ConfigUtils.prefs.edit().putString("polling", newSpeed.name().toLowerCase(Locale.US)).commit();
                                GlobalContext.runMode = newSpeed;

                                ObjectUtils.equals(currentSpeed, newSpeed);
                            }

                            refresh();
                            // Returning true lets the dialog accept the selection.
                            return true;
                        })
                .positiveText(R.string.ok)
                .neutralText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .show();
    }

    @Override
    public final int getIconResource() {
        return R.raw.speedometer;
    }

    @Override
    public final int getTitleResource() {
        return R.string.communication_speed;
    }

    /**
     * The order must follow the PollingSpeed ordinals: slow, normal, fast. A fourth speed would
     * index past this array.
     */
    private static final int[] SPEED_LABELS = {
            R.string.communication_speed_slow,
            R.string.communication_speed_normal,
            R.string.communication_speed_fast
    };
}
