/*
 * Builds pollers in one static concurrent map, looks them up and drives their lifecycle. build
 * creates pollers for the registered controllers but starts none. startAll, pauseAll, stopAll,
 * resetAllCycles and setStatusForAll forward their call to each stored poller. remove stops a
 * poller as it drops it, while clear only empties the map.
 */
package eu.ixmero.poller;

import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.util.AppLog;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;

/**
 * Static registry holding one poller per controller, keyed by the controller's id.
 */
public final class PollerDatabase
{
    /**
     * ConcurrentHashMap iteration is weakly consistent, so the bulk calls below do not throw if
     * build or remove changes the map during a loop.
     */
    private static Map<String, Poller> pollers = new ConcurrentHashMap<>();

    public static void build()
    {
        AppLog.log(Level.INFO, "Building pollers for ControllerDatabase");

        // Controllers already present by uid are skipped, so calling build again only adds pollers
        // for new controllers.
        for (Controller controller : ControllerRegistry.getAllControllers())
        {
            if (controller == null)
                continue;
            AppLog.info("Creating poller for controller " + controller.getInfo().name + " " + controller.hashCode());
            if (pollers.containsKey(controller.getInfo().getUid()))
            {
                AppLog.info("Poller already created: " + controller.getInfo().getUid());
                continue;
            }

            // Routers get a ClimatixPoller and Modbus clients a ControllerPoller. The router test
            // comes first, and any other controller type gets no poller.
            if (controller instanceof ControllerRouter)
            {
                Poller poller = new ClimatixPoller((ControllerRouter) controller);
                pollers.put(controller.getInfo().getUid(), poller);
            }
            else if (controller instanceof ClimatixModbusClient)
            {
                Poller poller = new ControllerPoller((ClimatixModbusClient) controller);
                pollers.put(controller.getInfo().getUid(), poller);
            }
        }
    }

    public static void remove(String id)
    {
        if (id == null)
        {
            AppLog.log(Level.WARN, "Removing null poller");
            return;
        }

        // An unknown id is a no-op.
        Poller poller = pollers.remove(id);
        if (poller != null)
            poller.stop();
    }

    public static void clear()
    {
        AppLog.info("Clearing PollerDatabase, count " + pollers.size());
        // The dropped pollers are not stopped or paused here.
        pollers.clear();
    }

    public static void startAll()
    {
        AppLog.info("Starting all pollers, count " + pollers.size());
        for (Poller poller : pollers.values())
            poller.start();
    }

    public static void pauseAll()
    {
        AppLog.info("Pausing all pollers, count " + pollers.size());
        for (Poller poller : pollers.values())
            poller.pause();
    }

    public static void stopAll()
    {
        AppLog.info("Stopping all pollers, count " + pollers.size());
        for (Poller poller : pollers.values())
            poller.stop();
    }

    public static void resetAllCycles()
    {
        AppLog.info("Reset and flush all pollers, count " + pollers.size());
        // For a ControllerPoller this call does nothing, so only pollers that keep their own
        // counter are reset.
        for (Poller poller : pollers.values())
            poller.resetCycle();
    }

    public static void setStatusForAll(Poller.PollerStatus status)
    {
        for (Poller poller : pollers.values())
            poller.setStatus(status);
    }

    /**
     * A read-only view backed by the map, so later additions and removals show through it.
     */
    public static Collection<Poller> getAll()
        { return Collections.unmodifiableCollection(pollers.values()); }

    /**
     * Returns null, with a warning, for a null or unknown id.
     */
    public static Poller findPoller(String id)
    {
        if (id == null)
        {
            AppLog.log(Level.WARN, "Poller null not found in PollerDatabase");
            return null;
        }

        Poller poller = pollers.get(id);
        if (poller == null)
        {
            AppLog.warn("Poller " + id + " not found in PollerDatabase");
            return null;
        }
        return poller;
    }
}
