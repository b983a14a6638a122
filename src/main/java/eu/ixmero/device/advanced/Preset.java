/*
 * A binary device that, when switched on or toggled, writes each saved state of its PresetInfo to
 * the output found by that state's uid.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.info.deviceinfo.PresetInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.BooleanValue;
import eu.ixmero.value.StatusValue;

import java.util.Map;

public final class Preset extends BinaryDevice {
    public Preset(PresetInfo info) {
        super(info);
    }

    @Override
    public String toString() {
        // Uses the preset's name, or an empty string when there is no info.
        if(getBinaryInfo() == null) {
            return "";
        } else {
            return getBinaryInfo().name;
        }
    }

    @Override
    public void turnOn() {
        // Switching on just applies the preset through toggle.
        toggle();
    }

    @Override
    public void toggle() {
        try {
            for (final Map.Entry<String, StatusValue<?>> state : ((PresetInfo) getBinaryInfo()).getSavedStates().entrySet()) {
                final BaseDevice childDevice = GlobalContext.sessionManager.findOutputByUid(state.getKey());

                // Uids with no matching output are skipped; an exception from any lookup or set
                // ends the loop, leaving later states unapplied, and is logged.
                if (childDevice != null) {
                    childDevice.setValue(state.getValue().getValue());
                }
            }
        } catch (final Exception ex) {
            AppLog.error("Can't set preset", ex);
        }
    }

    @Override
    public String formatState(StatusValue state) {
        return null;
    }

    @Override
    public StatusValue<?> getState() {
        return null;
    }

    @Override
    public BooleanValue getBooleanState() {
        return null;
    }
}
