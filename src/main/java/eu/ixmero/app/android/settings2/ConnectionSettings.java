/*
 * Builds the connection settings page from the controllers in the registry, in registry order. A
 * controller whose init was skipped gets a connection-lost item. A router gets a link to its
 * AccountPage, and a Modbus client gets a link to its ControllerPage. Each page is stored in
 * PageRegistry under the controller uid, which is the same key handed to its link. The
 * available-items entry always follows, and the communication speed entry is added unless advanced
 * settings are hidden.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.AvailableItemsPreference;
import eu.ixmero.app.android.settings.CommunicationSpeedPreference;
import eu.ixmero.app.android.settings.ConnectionLostSetting;
import eu.ixmero.app.android.settings.LinkPreference;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;

public class ConnectionSettings extends BasePage
{
    public ConnectionSettings(Context context)
    {
        super(context);

        for(Controller controller : ControllerRegistry.getAllControllers())
        {
            // A skipped controller gets only the connection-lost item, and the continue keeps it
            // from also getting a page or link below.
            if(ConfigUtils.getControllerInitStatus(controller.getInfo().getUid()) == Controller.InitState.SKIPPED)
            {
                addItems(new ConnectionLostSetting(context, controller));
                continue;
            }

            if(controller instanceof ControllerRouter)
            {
                // For the OCHSNER customer routers are left out entirely, with no page registered
                // and no link added.
                if(!Customer.isAnyOf(Customer.OCHSNER))
                {
                    ControllerRouter router = (ControllerRouter) controller;

                    ClimatixJSONControllerInfo controllerInfo = router.getControllerInfo();
                    // Reachable only through the Siemens IC cloud: no controls can be shown
                    final boolean isBlocked = !GlobalContext.isLocal() && !controllerInfo.isLocalAvailable() &&
                        !controllerInfo.isIxmeroCloudAvailable() && controllerInfo.isSiemensIcCloudAvailable();

                    // The blocked flag is computed once here, so the link keeps that answer until
                    // this page is built again.
                    AccountPage page = new AccountPage(context, router);
                    PageRegistry.putPage(controller.getInfo().getUid(), page);
                    // The controller uid passed as the last argument matches the PageRegistry key
                    // set just above.
                    addItems(new LinkPreference(context, R.raw.lan_connect, page.getTitle(), null, controller.getInfo().getUid())
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            // When the router is reachable only through the Siemens IC cloud, a
                            // tap shows a toast instead of running the normal link navigation.
                            if(isBlocked)
                            {
                                ToastUtils.showToastFromContext(context, R.string.no_controls_for_this_item);
                            }
                            else
                            {
                                super.onClick(v);
                            }
                        }
                    });
                }
            }
            else if(controller instanceof ClimatixModbusClient)
            {
                // Controllers that are neither routers nor Modbus clients, and were not skipped,
                // get no entry on this page.
                ControllerPage page = new ControllerPage(context, (ClimatixModbusClient)controller);
                PageRegistry.putPage(controller.getInfo().getUid(), page);
                addItems(new LinkPreference(context, R.raw.cloud_outline, page.getTitle(), null, controller.getInfo().getUid()));
            }
        }

        // These entries are added after the loop, so they come below all controller entries.
        addItems(new AvailableItemsPreference(context));

        if(!CustomerConfig.hideAdvancedSettings())
        {
            addItems(new CommunicationSpeedPreference(context));
        }
    }


    @Override
    public int getTitleResource()
    {
        return R.string.connection;
    }
}
