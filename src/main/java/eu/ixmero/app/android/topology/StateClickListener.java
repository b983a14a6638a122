/*
 * Click listener that binds one enum-state device to one of its state infos, so each state button
 * carries its own choice.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.info.deviceinfo.EnumStateInfo;

final class StateClickListener implements View.OnClickListener {
    private final EnumStateDevice presenter;
    private final EnumStateInfo info;

    private StateClickListener(final EnumStateDevice device, final EnumStateInfo info) {
        presenter = device;
        this.info = info;
    }

    public static View.OnClickListener create(final EnumStateDevice device, final EnumStateInfo info) {
        return new StateClickListener(device, info);
    }

    @Override
    public final void onClick(final View view) {
        // Hands the device and the chosen info to the static TopologyFragment2.selectState; the
        // clicked view itself is ignored.
        TopologyFragment2.selectState(presenter, info);
    }
}
