/*
 * Holds up to three concrete connections, direct, cloud and serial, and routes each call to the
 * one in currentController. Setup calls such as initialize, setEnabled, setSpecialDevices and
 * setAuthentication reach every connection that exists, while queries such as getAuthentication,
 * getUrl, getWeight and setPaused affect only the current one. The connection-picking read goes to
 * both cloud and direct, each wrapped in a callback that stores its result here. execute then
 * compares the stored results to decide whether to switch.
 */
package eu.ixmero.climatix.json;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.SpecialDevices;
import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.data.action.DummyAction;
import eu.ixmero.data.action.ReadAction;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

/**
 * Switches between cloud, direct and serial connection to the controller.
 * With autoConnectionType the MAC address reads decide between cloud and direct connection.
 */
public final class SwitchingController extends Controller {

    /**
     * Null in local mode, like cloud; the callbacks compare currentController against these
     * fields.
     */
    DirectController direct;
    public CloudController cloud;

    private ClimatixJSONController serial;
    public Controller currentController;

    //auto connection type
    ClimatixJSON lastCloudMacResult;
    ClimatixJSON lastDirectMacResult;

    public SwitchingController(ClimatixJSONControllerInfo controllerInfo) {
        super(controllerInfo);

        // Outside local mode, direct is the starting connection.
        if(!GlobalContext.localMode) { //these cannot be used in local mode
            direct = new DirectController(controllerInfo);
            cloud = new CloudController(controllerInfo);
            AppLog.info("Setting direct connection by default for ClimatixNonGenericController " + getInfo().name + " " + hashCode());
            currentController = direct;
        }

        // A serial connection is created whenever the build is local, but it becomes current only
        // in local mode; otherwise direct stays current.
        if(GlobalContext.isLocal()) { //serial connection exists only in the local version
            serial = new ClimatixJSONController(controllerInfo);

            if(GlobalContext.localMode) {
                AppLog.info("Setting serial connection by default for ClimatixNonGenericController " + getInfo().name + " " + hashCode());
                currentController = serial;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(direct != null) {
            direct.setEnabled(enabled);
        }
        if(cloud != null) {
            cloud.setEnabled(enabled);
        }
        if(serial != null) {
            serial.setEnabled(enabled);
        }
    }

    @Override
    public void setSpecialDevices(SpecialDevices specialDevices) {
        if(direct != null) {
            direct.setSpecialDevices(specialDevices);
        }
        if(cloud != null) {
            cloud.setSpecialDevices(specialDevices);
        }
        if(serial != null) {
            serial.setSpecialDevices(specialDevices);
        }
        super.setSpecialDevices(specialDevices);
    }

    @Override
    public void setAuthentication(AuthState authState) {
        if(direct != null) {
            direct.setAuthentication(authState);
        }
        if(cloud != null) {
            cloud.setAuthentication(authState);
        }
        if(serial != null) {
            serial.setAuthentication(authState);
        }
    }

    @Override
    public AuthState getAuthentication() {
        return currentController.getAuthentication();
    }

    @Override
    public void execute(final Action action) {
        if (!(action.isSpecial())) {
            // Ordinary actions go only to the current connection.
            currentController.execute(action);
        } else if (autoConnectionType && action instanceof ReadAction && "ACIAAAABAAA-".equals(((ReadAction) action).getId()))
        {
            //auto logic between cloud and direct will be performed
            final Mapper cloudCallback = action.callback;
            // Both copies of the read keep the caller's original callback inside their wrappers,
            // and the wrappers pass a result on only from the route that is current. The original
            // goes to cloud and a copy goes to direct.
            action.callback = new CloudMacCallback(this, cloudCallback);
            cloud.execute(action);

            final Action directAction = action.copy();
            directAction.callback = new DirectMacCallback(this, cloudCallback);
            direct.execute(directAction);

            try {
                // The decision uses whatever results the callbacks have stored so far. It moves to
                // direct when the direct result's rawValue is among the global property values. It
                // moves to cloud only when both results exist, the direct one is not among those
                // values and the cloud one is. Each switch also resets this controller's poller.
                if (currentController == cloud) {
                    if (lastDirectMacResult != null && GlobalContext.properties.values().contains(lastDirectMacResult.rawValue)) {
                        setConnectionType(ConnectionType.DIRECT);
                        PollerDatabase.findPoller(getInfo().getUid()).reset();
                    }
                } else if (currentController == direct) {
                    if (lastDirectMacResult != null && lastCloudMacResult != null && !GlobalContext.properties.values().contains(lastDirectMacResult.rawValue) && GlobalContext.properties.values().contains(lastCloudMacResult.rawValue)) {
                        setConnectionType(ConnectionType.CLOUD);
                        PollerDatabase.findPoller(getInfo().getUid()).reset();
                    }
                }
            } catch (Exception e) {
                // A failure here, such as from finding the poller, is logged and does not stop
                // execution.
                AppLog.log(Level.ERROR, e);
            }
        } else {
            currentController.execute(action);
        }
    }


    @Override
    public void setConnectionType(ConnectionType connectionType)
    {
        // A null type and local mode are both ignored; requesting the already-current type still
        // clears the stored results.
        if(connectionType != null && !GlobalContext.localMode) {
            AppLog.info("Setting " + connectionType + " connection for ClimatixNonGenericController " + hashCode());
            lastCloudMacResult = null;
            lastDirectMacResult = null;

            if (connectionType == ConnectionType.DIRECT && currentController != direct) {
                // The connection being left is marked unauthenticated before the switch, so it
                // must authenticate again if chosen later.
                currentController.setAuthentication(AuthState.NOT_AUTHENTICATED);
                currentController = direct;
            }

            if (connectionType == ConnectionType.CLOUD && currentController != cloud) {
                currentController.setAuthentication(AuthState.NOT_AUTHENTICATED);
                currentController = cloud;
            }

            if (connectionType == ConnectionType.SERIAL && currentController != serial) {
                currentController.setAuthentication(AuthState.NOT_AUTHENTICATED);
                currentController = serial;
            }
        }
    }

    @Override
    public void initialize() {
        if(direct != null) {
            direct.initialize();
        }
        if(cloud != null) {
            cloud.initialize();
        }
        if(serial != null) {
            serial.initialize();
        }
    }

    @Override
    public void setPaused(boolean paused) {
        // Only the current connection is paused; the others keep their own state.
        currentController.setPaused(paused);
    }

    @Override
    public Action<?> createDummyAction() {
        return new DummyAction();
    }

    @Override
    public String getUrl() {
        return currentController.getUrl();
    }

    @Override
    public int getWeight() {
        return currentController.getWeight();
    }
}
