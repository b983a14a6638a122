/*
 * Settings row showing the stored host of one controller, looked up by controller uid. Clicking it
 * shows that host in a dialog whose change button hands off to IpAddressChangeListener, which
 * resets initialization and restarts the app.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.controller.action.ControllerRouter;

public final class IpAddressItem extends SettingsItem {

    /**
     * Package-private because IpAddressChangeListener reads the controller uid through it.
     */
    final ControllerRouter device;

    public IpAddressItem(Context context, ControllerRouter device) {
        super(context);
        this.device = device;
    }

    @Override
    public final int getTitleResource() {
        return R.string.ip_or_dns_name;
    }

    @Override
    public final String getSummary() {
        final String host = ConfigUtils.getHost(device.getControllerInfo().getUid());
        // A host that was never stored shows the not-set text instead.
        return host != null ? host : this.getResources().getString(R.string.not_set);
    }

    @Override
    public final int getIconResource() {
        return R.raw.lan;
    }

    @Override
    public final void onClick(final View v) {
        new AnalogDialog.AnalogDialogBuilder(this.getContext())
                .title(R.string.ip_or_dns_name)
                .content(ConfigUtils.getHost(this.device.getControllerInfo().getUid()))
                .positiveText(R.string.change).onPositive(new IpAddressChangeListener(this))
                .neutralText(R.string.cancel)
                .show();
    }

}
