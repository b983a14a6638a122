/*
 * Row for a controller that has lost its connection, titled with the controller's translated name
 * and summarized as "disconnected". Tapping asks whether to try connecting again, and a yes hands
 * this row to a ClearSettingListener. clearConnectionLost holds the reset steps: mark the current
 * config as not initialized, set the controller's init state to NONE, then restart with a wait
 * dialog.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;

public final class ConnectionLostSetting extends SettingsItem {

    /**
     * The controller whose name gives the title and whose uid is reset.
     */
    final Controller controller;

    public ConnectionLostSetting(Context context, Controller controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    public int getIconResource() {
        return R.raw.lan_disconnect;
    }

    @Override
    public String getTitleString() {
        return LanguageManager.translate2(controller.getInfo().name);
    }

    @Override
    public String getSummary() {
        return getResources().getString(R.string.disconnected);
    }

    @Override
    public void onClick(View view) {
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(getTitleString())
                .content(R.string.try_to_connect_again_)
                .positiveText(R.string.yes)
                .onPositive(new ClearSettingListener(this))
                .neutralText(R.string.cancel)
                .show();
    }

    /**
     * Static and given the owner row, so the caller passes which row's controller uid and context
     * to use instead of relying on this.
     */
    static void clearConnectionLost(ConnectionLostSetting owner) {
        ConfigUtils.setInitialized(GlobalContext.configId, false);
        ConfigUtils.setControllerInitStatus(owner.controller.getInfo().getUid(), Controller.InitState.NONE);
        AppRestarter.restartWithWaitDialog(owner.getContext());
    }
}
