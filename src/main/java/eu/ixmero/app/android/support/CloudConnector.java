/*
 * Switches controllers to cloud connections. Only ControllerRouter controllers whose stored init
 * status is INITIALIZED and whose connection selection is BOTH get ConnectionType.CLOUD; all other
 * controllers are left unchanged.
 */
package eu.ixmero.app.android.support;

import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.info.controllerinfo.ConnectionType;

public final class CloudConnector {

    public static void connectInitializedToCloud() {
        for (Controller controller : ControllerRegistry.getAllControllers()) {
            // Both config lookups are keyed by the controller's info UID.
            if (controller instanceof ControllerRouter
                    && ConfigUtils.getControllerInitStatus(controller.getInfo().getUid()) == Controller.InitState.INITIALIZED
                    && ConfigUtils.getConnectionSelection(controller.getInfo().getUid()) == ConnectionSelection.BOTH) {
                controller.setConnectionType(ConnectionType.CLOUD);
            }
        }
    }
}
