/*
 * Holds every live controller keyed by its info UID in insertion order, builds them from a device
 * group's controller infos, and offers bulk pause, clear and weight queries. The map is a
 * synchronized wrapper, so single get and put calls lock themselves, while each iteration copies
 * or walks the values inside an explicit synchronized block on the map, as that wrapper requires.
 */
package eu.ixmero.ft12;

import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.device.SpecialDevices;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.SpecialDeviceInfoDatabase;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ClimatixModbusControllerInfo;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public final class ControllerRegistry {

    private final static Map<String, Controller> controllers = Collections.synchronizedMap(new LinkedHashMap<>());

    public static void clear() {
        AppLog.log(Level.INFO, "Clearing controllers");
        final List<Controller> snapshot;
        // Copy under the map lock, then call into the controllers outside it so their own work
        // does not hold the registry lock.
        synchronized (controllers) {
            snapshot = new ArrayList<>(controllers.values());
        }
        for (final Controller controller : snapshot) {
            // Each controller is paused, marked unauthenticated and disabled before the map is
            // emptied, so references still held elsewhere are left in that state.
            controller.setPaused(true);
            controller.setAuthentication(Controller.AuthState.NOT_AUTHENTICATED);
            controller.setEnabled(false);
        }
        controllers.clear();
    }

    /**
     * Creates controller instances from groupInfo
     */
    public static void createControllers(final DeviceGroupInfo groupInfo) {
        AppLog.log(Level.INFO, "Creating controllers");
        for (final ControllerInfo controllerInfo : groupInfo.getChildrenOfType(ControllerInfo.class)) {
            // Existing UIDs are skipped, so calling this again with the same group only adds
            // controllers that are new.
            if(controllers.containsKey(controllerInfo.getUid())) {
                AppLog.info("Controller already created: " + controllerInfo.getUid());
                continue;
            }

            // Only the JSON and Modbus info types produce a controller; any other ControllerInfo
            // subtype is passed over silently. The JSON router gets a freshly built device
            // database, the Modbus client the one its info supplies.
            if (controllerInfo instanceof ClimatixJSONControllerInfo) {
                final ControllerRouter controllerRouter = new ControllerRouter((ClimatixJSONControllerInfo) controllerInfo);
                // Registered before setSpecialDevices runs, so for that short gap the controller
                // has no quality device and reports UNKNOWN.
                controllers.put(controllerInfo.getUid(), controllerRouter);

                final SpecialDevices specialDevices = new SpecialDevices(new SpecialDeviceInfoDatabase(controllerInfo));
                controllerRouter.setSpecialDevices(specialDevices);
            } else if(controllerInfo instanceof ClimatixModbusControllerInfo) {
                final ClimatixModbusClient modbusClient = new ClimatixModbusClient(controllerInfo);
                controllers.put(controllerInfo.getUid(), modbusClient);

                final SpecialDevices specialDevices = new SpecialDevices(controllerInfo.getSpecialDeviceInfoDatabase());
                modbusClient.setSpecialDevices(specialDevices);
            }
        }
    }

    public static void initController(final String uid) {
        final Controller controller = getController(uid);
        if(controller == null) {
            return;
        }
        // Runs initialize again; the constructor already ran it once.
        controller.initialize();
    }

    public static Controller getController(final String controllerId) {
        // A null ID is logged as a warning and an unknown one as an error; both give null.
        if (controllerId == null) {
            AppLog.warn("Controller " + controllerId + " not found in database");
            return null;
        }
        final Controller controller = controllers.get(controllerId);
        if (controller == null) {
            AppLog.error("Controller " + controllerId + " not found in database");
            return null;
        }
        return controller;
    }

    public static Collection<Controller> getAllControllers() {
        synchronized (controllers) {
            return new ArrayList<>(controllers.values());
        }
    }

    public static void pauseAll(final boolean pause) {
        final List<Controller> snapshot;
        synchronized (controllers) {
            snapshot = new ArrayList<>(controllers.values());
        }
        AppLog.info("Pausing all controllers: " + snapshot.size());
        for (final Controller controller : snapshot) {
            controller.setPaused(pause);
        }
    }

    /**
     * Sums getWeight over all controllers while holding the map lock.
     */
    public static int getTotalWeight() {
        int result = 0;
        synchronized (controllers) {
            for (final Controller controller : controllers.values()) {
                result += controller.getWeight();
            }
        }
        return result;
    }

}
