/*
 * Runs one background thread that keeps refreshing the devices of a single controller, waiting
 * pollerSleepDelay between cycles. A volatile active flag guarded by mutex switches the loop
 * between polling and an untimed wait. start creates the thread when none is alive and wakes it,
 * while pause only clears the flag. Each cycle refreshes devices that have listeners, and on
 * periodic cycles counted by cycleCount it also refreshes idle devices and week schedules. Setting
 * anchorRequested makes the loop deactivate after a cycle, send a dummy action to the controller
 * and notify the mutex.
 */
package eu.ixmero.poller;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class CloudPoller extends Poller
{
    /**
     * Every write happens under mutex, so the loop sees a change once notify wakes it or its timed
     * wait ends.
     */
    volatile boolean active = false;
    /**
     * Package-private so other code in the package can request an anchor; the loop clears it once
     * the anchor is handled.
     */
    volatile boolean anchorRequested = false;
    final Object mutex = new Object();

    private Thread thread = null;

    ClimatixModbusClient controller;

    public CloudPoller(ClimatixModbusClient controller)
    {
        this.controller = controller;
    }

    @Override
    public synchronized void start()
    {
        // A thread is created only when none is alive, so repeated start calls reuse the running
        // loop and just reactivate it below.
        if (thread == null || !thread.isAlive())
        {
            thread = new Thread(() ->
            {
                while (true)
                {
                    try
                    {
                        boolean inactiveCycle;
                        boolean schedulerCycle;
                        synchronized (mutex)
                        {
                            // While inactive the thread blocks here until start's notify, after
                            // first calling setPaused(false) on the controller.
                            if (!active)
                            {
                                controller.setPaused(false);
                                mutex.wait();
                            }
                            // Cycle 1 always runs both extra passes. With inactiveMaxAge 5, idle
                            // devices are also refreshed on cycles 5, 10 and so on. With
                            // schedulerMaxAge 5, schedules are refreshed on cycles 6, 11 and so
                            // on, because the remainder must be 1. A schedulerMaxAge of 1 refreshes
                            // them on every cycle. A max age of 0 throws ArithmeticException, which the
                            // outer catch handles.
                            long cycle = ++cycleCount;
                            inactiveCycle = cycle == 1 || cycle % GlobalContext.runMode.inactiveMaxAge == 0;
                            schedulerCycle = cycle == 1 || cycle % GlobalContext.runMode.schedulerMaxAge == 1 % GlobalContext.runMode.schedulerMaxAge;
                        }
                        // Devices are matched to this poller by controller identity, not by
                        // equals.
                        for (BaseDevice device : GlobalContext.sessionManager.getAllDevices())
                        {
                            if (device.getController() == controller)
                            {
                                synchronized (mutex)
                                {
                                    // A pause during a cycle ends the device pass early; the
                                    // remaining devices wait for a later cycle.
                                    if (!active)
                                    {
                                        controller.setPaused(false);
                                        break;
                                    }
                                }
                                // Devices whose gui type is in ignoredGuiTypes are never refreshed
                                // by this loop.
                                if (ignoredGuiTypes.contains(device.getDeviceInfo().getGuiType()))
                                    continue;

                                // An exception from one device is dropped so the rest of the pass
                                // continues.
                                try
                                {
                                    // Week schedules are refreshed only on scheduler cycles and
                                    // only while isDirty is false, and they never reach the
                                    // general device path below.
                                    if (device instanceof WeekSchedule)
                                    {
                                        if (!schedulerCycle || ((WeekSchedule) device).isDirty())
                                            continue;
                                        String route = device.getDeviceInfo().name;
                                        if (device.isEnabled())
                                        {
                                            device.refresh(false, false);
                                        }
                                        continue;
                                    }
                                    // Outside idle cycles only devices with listeners are
                                    // refreshed; the others wait for the next inactiveMaxAge
                                    // cycle.
                                    if (!inactiveCycle && (!device.hasListeners()))
                                        continue;

                                    if (device.isEnabled())
                                    {
                                        String route = device.getDeviceInfo().name;
                                        device.refresh(false, false);
                                    }
                                }
                                catch (Exception e)
                                {
                                    // ignore
                                }
                            }
                        }
                        synchronized (mutex)
                        {
                            // An anchor request deactivates the loop and, while still holding
                            // mutex, sends the dummy action and wakes one waiter. The continue
                            // skips the sleep, so the next iteration blocks at the top until start
                            // runs again.
                            if (anchorRequested)
                            {
                                anchorRequested = false;
                                active = false;
                                AppLog.info("Waiting for controller anchor");
                                controller.sendDummyAction();
                                AppLog.info("Waiting for controller anchor finished");
                                mutex.notify();
                                continue;
                            }
                        }
                        synchronized (mutex)
                        {
                            // Waiting on mutex rather than sleeping lets start's notify end the
                            // delay early; pause does not notify, so it is noticed only when the
                            // delay ends.
                            if (active)
                                mutex.wait(GlobalContext.runMode.pollerSleepDelay);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any cycle error is logged and followed by a plain sleep, so an Exception
                        // never ends the loop.
                        AppLog.error("CloudPoller cycle error", e);
                        try
                        {
                            Thread.sleep(GlobalContext.runMode.pollerSleepDelay);
                        }
                        catch (InterruptedException e1)
                        {
                        }
                    }
                }
            });
            thread.setName("CloudPoller");
            thread.start();
        }
        synchronized (mutex)
        {
            // This runs on every call, including when the thread already existed, so start also
            // resumes a paused poller.
            active = true;
            mutex.notify();
        }
        AppLog.info("CloudPoller started");
    }

    @Override
    public void pause()
    {
        synchronized (mutex)
        {
            active = false;
        }
        AppLog.log(Level.INFO, "CloudPoller paused");
    }

    @Override
    public void stop()
    {
        // Also clears cycleCount, so the next start begins again at cycle 1.
        pause();
        resetCycle();
    }

    @Override
    public void reset()
    {
        resetCycle();
    }

    @Override
    public void resetCycle()
    {
        cycleCount = 0;
    }

    @Override
    public Controller getController()
    {
        return controller;
    }

    @Override
    public void addListener(Listener listener)
    {
        ObservableUtils.addListener(this, listener);
    }

    @Override
    public void addListenerAndFire(Listener listener, boolean fireNow)
    {
        ObservableUtils.addListenerAndFire(this, listener, fireNow);
    }

    @Override
    public void fireChanged()
    {
        ObservableUtils.fireListeners(this);
    }
}
