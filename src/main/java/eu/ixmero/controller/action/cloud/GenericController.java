/*
 * Chooses between a direct LAN connection, a cloud connection and an FT12 serial gateway for one
 * Climatix controller, and forwards execution, URL, weight, pausing and authentication state to
 * whichever of them is currentController. Configuration calls such as setEnabled,
 * setSpecialDevices, setAuthentication and initialize go to every child that exists. Outside local
 * mode, one special read is sent to both cloud and direct, each through a callback that records
 * its result. Those recorded results, compared against the values in GlobalContext.properties,
 * decide whether setConnectionType switches the current child and resets this controller's poller.
 */
package eu.ixmero.controller.action.cloud;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.member.action.EmptyAction;
import eu.ixmero.member.action.ReadAction;
import eu.ixmero.device.SpecialDevices;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

/**
 * A controller implementation that picks a direct or cloud communication based on dynamic input.
 * Tries to autodetect which of its internal controllers is the correct one. This uses two different
 * controllers internally and sends a special query to both of them. Whichever returns a
 * response that is recognized is the winner and is set as the "current" controller. All other
 * methods are delegated to the "current" controller.
 */
public final class GenericController extends Controller
{
    DirectConnection direct;
    public CloudController cloud;
    private CloudGateway serial;

    /**
     * The constructor sets this to direct when not in local mode, or to serial when local mode and
     * isLocal() both hold; every delegating method dereferences it.
     */
    public Controller currentController;

    public GenericController(ClimatixJSONControllerInfo info)
    {
        super(info);

        // In local mode direct and cloud are never created, so they stay null.
        if (!GlobalContext.localMode)
        {
            direct = new DirectConnection(info);
            cloud = new CloudController(info);
	
            // Set direct connection by default
            AppLog.info("Setting direct connection by default for ClimatixGenericController " + ((ClimatixJSONControllerInfo) getInfo()).name + " " + hashCode());
            currentController = direct;
        }

        if (GlobalContext.isLocal())
        {
            // serial is created whenever isLocal() holds, but it becomes current only in local
            // mode.
            serial = new CloudGateway(info);
            if (GlobalContext.localMode)
            {
                AppLog.info("Setting serial connection by default for ClimatixGenericController " + ((ClimatixJSONControllerInfo) getInfo()).name + " " + hashCode());
                currentController = serial;
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled)
    {
	super.setEnabled(enabled);

        if (direct != null) direct.setEnabled(enabled);
        if (cloud != null) cloud.setEnabled(enabled);
        if (serial != null) serial.setEnabled(enabled);
    }

    @Override
    public final void setSpecialDevices(SpecialDevices specialDevices)
    {

        if (direct != null) direct.setSpecialDevices(specialDevices);
        if (cloud != null) cloud.setSpecialDevices(specialDevices);
        if (serial != null) serial.setSpecialDevices(specialDevices);

        super.setSpecialDevices(specialDevices);
    }

    @Override
    public final void setAuthentication(AuthState authState)
    {
        // Only the children store the state, so getAuthentication reads it back from
        // currentController.
        if (direct != null) direct.setAuthentication(authState);
        if (cloud != null) cloud.setAuthentication(authState);
        if (serial != null) serial.setAuthentication(authState);
    }

    @Override
    public final AuthState getAuthentication()
    {
	return currentController.getAuthentication();
    }

    @Override
    public final void execute(Action a)
    {
        if (!a.isSpecial())
        {
            currentController.execute(a);
        }
        else
        {
            // Only a ReadAction with this exact id, while autoConnectionType is on, is treated as
            // a connection probe; other special actions go to currentController alone. The probe
            // calls cloud and direct with no null checks, so it needs both to exist, that is,
            // non-local mode.
            if (autoConnectionType && (a instanceof ReadAction) && ("IgABAAAAAAA=".equals(((ReadAction)a).getId())))
            {
                // Special action, try execution on both controllers and see who responds
                final Mapper callback = a.callback;
                // The original action carries the cloud wrapper and a copy carries the direct
                // wrapper, so each path records into its own field while the original callback
                // fires only for the current path.
                a.callback = new CloudResultCallback(this, callback);
                cloud.execute(a);

                ReadAction a2 = (ReadAction)a.copy();
                a2.callback = new DirectResultCallback(this, callback);
                direct.execute(a2);

                try
                {
                    // The decision reads whatever results the wrappers have recorded so far, and
                    // setConnectionType clears them on each switch.
                    if (currentController == cloud)
                    {
                        // Direct is preferred: while on cloud, a direct result whose value is
                        // among the GlobalContext.properties values is enough to switch to direct.
                        if (lastDirectMacResult != null && lastDirectMacResult.response != null && GlobalContext.properties.values().contains(lastDirectMacResult.response != null ? lastDirectMacResult.response.value : null))
                        {
                            // We got a valid MAC via direct connection, switch
                            setConnectionType(ConnectionType.DIRECT);
			
                            // After a switch, the poller found by this controller's uid is reset.
                            PollerDatabase.findPoller(getInfo().getUid()).reset();
			
                            return;
                        }
                    }
                    else if (currentController == direct)
                    {
                        // While on direct, switching to cloud needs both results: direct's value
                        // not recognized (or its response missing) and cloud's value recognized.
                        if (lastDirectMacResult != null && lastCloudMacResult != null && !GlobalContext.properties.values().contains(lastDirectMacResult.response != null ? lastDirectMacResult.response.value : null) && GlobalContext.properties.values().contains(lastCloudMacResult.response != null ? lastCloudMacResult.response.value : null))
                        {
                            // We got a valid MAC via cloud connection, switch
                            setConnectionType(ConnectionType.CLOUD);

                            PollerDatabase.findPoller(getInfo().getUid()).reset();

                            return;
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any exception raised while switching is logged at ERROR level and not
                    // rethrown.
                    AppLog.log(Level.ERROR, ex);
                }
            }
            else
            {
                currentController.execute(a);
            }
        }
    }

    /**
     * Latest probe results, stored by CloudResultCallback and DirectResultCallback; they are null
     * until a probe answers and again after each setConnectionType call.
     */
    ActionResult lastCloudMacResult;
    ActionResult lastDirectMacResult;

    @Override
    public final synchronized void setConnectionType(ConnectionType connectionType)
    {
        // Ignored for null and in local mode; because the method is synchronized, two calls on
        // this instance run one after the other.
        if (connectionType != null && !GlobalContext.localMode)
        {
            AppLog.info("Setting " + connectionType + " connection for ClimatixGenericController " + hashCode());

            lastCloudMacResult = null;
            lastDirectMacResult = null;

            // The outgoing controller is marked NOT_AUTHENTICATED before it is replaced; asking
            // for the type that is already current only clears the stored results.
            if (connectionType == ConnectionType.DIRECT && currentController != direct)
            {
                currentController.setAuthentication(AuthState.NOT_AUTHENTICATED);
                currentController = direct;
            }
            else if (connectionType == ConnectionType.CLOUD && currentController != cloud)
            {
                currentController.setAuthentication(AuthState.NOT_AUTHENTICATED);
                currentController = cloud;
            }
            else if(connectionType == ConnectionType.SERIAL && currentController != serial)
            {
                currentController.setAuthentication(AuthState.NOT_AUTHENTICATED);
                currentController = serial;
            }
        }
    }

    @Override
    public final void initialize()
    {
        // Each existing child loads its own connection settings, and this controller keeps none of
        // its own.
        if(direct != null) direct.initialize();
        if(cloud != null) cloud.initialize();
        if(serial != null) serial.initialize();
    }

    @Override
    public final void setPaused(boolean paused)
    {
        currentController.setPaused(paused);
    }

    @Override
    public final Action<?> createDummyAction()
    {
	// CloudGateway and DirectConnection answer a batch made only of an EmptyAction with
	// cancelledObject.
	return new EmptyAction();
    }

    @Override
    public final String getUrl()
    {
        return currentController.getUrl();
    }

    @Override
    public final int getWeight()
    {
        return currentController.getWeight();
    }
}
