/*
 * Runs one background thread per controller that switches between an authentication phase and
 * regular polling. A task registered on the MAC and signature devices checks the licensing state
 * whenever they report and flips authMode. While authMode is on, the thread refreshes only those
 * two devices, marks the controller's other devices as disconnected once and sleeps. Otherwise
 * each cycle refreshes visible devices oldest first, then up to 30 stale devices. start, pause,
 * reset and resetCycle share mutex and the running flag, and wake the thread through it.
 */
package eu.ixmero.poller;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.advanced.StringGroup;
import eu.ixmero.alarm.AlarmManagerDevice;
import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.StringValue;
import eu.ixmero.generic.Mapper;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.VerificationCache;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.builder.CompareToBuilder;

public final class ClimatixPoller extends Poller {
    /**
     * Starts true, so only the MAC and signature devices are polled until the check passes.
     */
    public final AtomicBoolean authMode = new AtomicBoolean(true); // disabled regular poll cycle
    final Controller controller;
    /**
     * While false, the thread parks in mutex.wait at the top of each cycle.
     */
    volatile boolean running = false; // disabled thread
    /**
     * Guards running, pollerThread and cycle counting, and is the monitor the poller thread waits
     * on and is notified through.
     */
    final Object mutex = new Object();
    StringValue macDevice;
    private Thread pollerThread = null;
    StringGroup signatureDevice;
    private final Refreshable authCheckTask;
    /**
     * Starts true, so the first authentication-mode cycle reports NO_CONNECTION on the other
     * devices.
     */
    volatile boolean deviceResetPending = true;

    public ClimatixPoller(final ControllerRouter c) {
        this.controller = c;

        // Branches are checked in order: strictMode skips licensing; otherwise properties, a MAC
        // device, a KNOWN MAC status and MAC text are required. Without a token the signature is
        // verified against the MAC; with a token the MAC text must be among the property values.
        // The result drives setAuthMode(!authenticated).
        authCheckTask = () -> {
            boolean authenticated = false;

            if (GlobalContext.strictMode) {
                setStatus(PollerStatus.NONE);
                authenticated = true;
            } else if (GlobalContext.properties == null) {
                AppLog.info(controller.getInfo().name + " checkAuthentication: GlobalContext.macs == null");
                setStatus(PollerStatus.LICENSING_PROBLEM);
            } else if (macDevice == null) {
                AppLog.info(controller.getInfo().name + " checkAuthentication: macDevice == null");
                setStatus(PollerStatus.LICENSING_PROBLEM);
            } else if (macDevice.getState().getStatus() != ValueStatus.KNOWN) {
                AppLog.info(controller.getInfo().name + " checkAuthentication: macDevice.getState().getStatus() != StateStatus.KNOWN");
                setStatus(PollerStatus.CONNECTION_PROBLEM);
            } else if (macDevice.getStateText() == null) {
                AppLog.info(controller.getInfo().name + " checkAuthentication: macDevice.getStateFormattedString() == null");
                setStatus(PollerStatus.CONNECTION_PROBLEM);
            } else if (GlobalContext.token == null) {
                if (signatureDevice != null) {
                    // A signature with status NONE sets the status to OK, but authenticated stays
                    // false, so authentication mode stays on.
                    if (signatureDevice.getState().getStatus() == ValueStatus.NONE) {
                        setStatus(PollerStatus.OK);
                    } else {
                        final String sigSplit = signatureDevice.getStateText();
                        final String mac = macDevice.getStateText();
                        // Verification only runs for a signature of at least 80 characters and a
                        // MAC text of exactly 17 characters; anything shorter is a licensing
                        // problem.
                        if (sigSplit != null && !sigSplit.isEmpty() && sigSplit.length() >= 80 && mac.length() == 17) {
                            authenticated = VerificationCache.verify(macDevice.getStateText(), sigSplit);
                            if (!authenticated)
                                AppLog.info(controller.getInfo().name + "Verification result: " + authenticated);
                            setStatus(authenticated ? PollerStatus.OK : PollerStatus.LICENSING_PROBLEM);
                        } else {
                            setStatus(PollerStatus.LICENSING_PROBLEM);
                        }
                    }
                } else {
                    setStatus(PollerStatus.LICENSING_PROBLEM);
                }
            } else {
                authenticated = GlobalContext.properties.values().contains(macDevice.getStateText());
                setStatus(authenticated ? PollerStatus.OK : PollerStatus.LICENSING_PROBLEM);
            }

            setAuthMode(!authenticated);
        };

        // macDevice and signatureDevice are still null at this point, so the removal branches do
        // nothing here. The MAC device triggers the check on every report, the signature device
        // only on change.
        final StringValue newMac = c.specialDevices.macDevice;
        AppLog.info("Setting macDevice " + (newMac != null ? newMac.hashCode() : null) + " on Climatix poller " + controller.getInfo().name);
        if (macDevice != null)
            macDevice.removeListener(ChangeEvent.ALWAYS, authCheckTask);
        macDevice = newMac;
        if (macDevice != null)
            macDevice.addListener(false, ChangeEvent.ALWAYS, authCheckTask);

        final StringGroup newSig = c.specialDevices.signatureDevice;
        AppLog.info("Setting signatureDevice " + (newSig != null ? newSig.hashCode() : null) + " on Climatix poller " + controller.getInfo().name);
        if (signatureDevice != null) {
            signatureDevice.removeListener(ChangeEvent.CHANGE, authCheckTask);
            signatureDevice.setForceRefresh(false);
        }
        signatureDevice = newSig;
        if (signatureDevice != null) {
            signatureDevice.addListener(false, ChangeEvent.CHANGE, authCheckTask);
            // Forced refresh makes the signature device read on each authentication cycle.
            signatureDevice.setForceRefresh(true);
        }
    }

    @Override
    public final Controller getController() {
        return controller;
    }

    @Override
    public final void start() {
        synchronized (mutex) {
            // A new thread is created only when none exists or the previous one died; otherwise
            // start just wakes the existing thread.
            if (pollerThread == null || !pollerThread.isAlive()) {
                pollerThread = new Thread(() -> {
                    while (true) {
                        try {
                            synchronized (mutex) {
                                // The loop re-checks running after each wake-up, so spurious
                                // wake-ups don't start a cycle; the controller is unpaused before
                                // waiting.
                                while (!running) {
                                    controller.setPaused(false);
                                    mutex.wait();
                                }

                                // Only regular cycles are counted; authentication cycles leave
                                // cycleCount alone.
                                if (!authMode.get())
                                    cycleCount++;
                            }

                            new StringBuilder().append("ClimatixPoller ").append(controller.getInfo().name).append(" cycle ").append(cycleCount).append(", authMode=").append(authMode.get());
                            if (!authMode.get()) {
                                final Mapper visibleDevicesSource = GlobalContext.jobCallback;

                                if (visibleDevicesSource != null) {
                                    // The job callback mapped with null supplies the currently
                                    // visible devices; the cast is unchecked.
                                    Collection<BaseDevice> visible = (Collection<BaseDevice>) visibleDevicesSource.map(null);

                                    final Set<BaseDevice> visibleSet = new LinkedHashSet<>();
                                    // The MAC device is refreshed in every regular cycle whether
                                    // or not it is visible; the LinkedHashSet drops duplicates.
                                    visibleSet.add(macDevice);
                                    try {
                                        for (final BaseDevice d : visible) {
                                            if (d != null && d.isEnabled() && d.getController() == controller)
                                                visibleSet.add(d);
                                        }
                                    } catch (final Exception e) {
                                        // An exception while scanning keeps the devices collected
                                        // so far and still refreshes them.
                                        AppLog.warn(e);
                                    }

                                    synchronized (mutex) {
                                        // Re-checked after collecting, since pause or a switch to
                                        // authentication mode may have happened meanwhile;
                                        // continue returns to the wait loop or the authentication
                                        // branch.
                                        if (!running || authMode.get()) {
                                            controller.setPaused(false);
                                            continue;
                                        }
                                    }

                                    // least recently updated first, week schedules after other devices
                                    final List<BaseDevice> sorted = new ArrayList<>(visibleSet);
                                    // Example: devices last updated at 100 and 200 refresh in that
                                    // order; with equal times a WeekSchedule sorts after a
                                    // non-schedule device.
                                    Collections.sort(sorted, (d, d2) -> {
                                        return new CompareToBuilder()
                                                .append(d.getLastUpdateTime(), d2.getLastUpdateTime())
                                                .append(d instanceof WeekSchedule ? 1 : 0, d2 instanceof WeekSchedule ? 1 : 0)
                                                .toComparison();
                                    });

                                    for (final BaseDevice d : sorted) {
                                        try {
                                            if (d instanceof WeekSchedule) {
                                                final WeekSchedule schduler = (WeekSchedule) d;
                                                // Week schedules use refreshStale instead of a full
                                                // refresh.
                                                schduler.refreshStale();
                                            } else {
                                                d.refresh(false, false);
                                            }
                                        } catch (final Exception e) {
                                            AppLog.warn(e);
                                        }
                                    }
                                }

                                // Second pass over all session devices of this controller: enabled
                                // devices whose GUI type is not ignored are marked stale by a
                                // type-specific maximum age.
                                final Set<BaseDevice> dirty = new LinkedHashSet<>();
                                final long ts = System.currentTimeMillis();
                                for (final BaseDevice d : GlobalContext.sessionManager.getAllDevices()) {
                                    if (d.getController() == controller && d.isEnabled()) {
                                        synchronized (mutex) {
                                            // A pause or switch to authentication mode mid-scan
                                            // drops the collected list, so nothing stale is
                                            // refreshed this cycle.
                                            if (!running || authMode.get()) {
                                                controller.setPaused(false);
                                                dirty.clear();
                                                break;
                                            }
                                        }
                                        if (!ignoredGuiTypes.contains(d.getDeviceInfo().getGuiType())) {
                                            try {
                                                final long age = ts - d.getLastUpdateTime();
                                                if (d instanceof WeekSchedule) {
                                                    // A schedule that is already dirty is not queued;
                                                    // e.g. with schedulerMaxAge 60000, a clean schedule
                                                    // updated 90000 ms ago is queued.
                                                    if (!((WeekSchedule) d).isDirty() && age > GlobalContext.runMode.schedulerMaxAge) {
                                                        dirty.add(d);
                                                    }
                                                } else if (d instanceof AlarmManagerDevice) {
                                                    if (age > GlobalContext.runMode.alarmsMaxAge) {
                                                        dirty.add(d);
                                                    }
                                                } else if (age > GlobalContext.runMode.inactiveMaxAge) {
                                                    // Example: with inactiveMaxAge 30000, an ordinary
                                                    // device updated 45000 ms ago is queued, one updated
                                                    // 20000 ms ago is not.
                                                    dirty.add(d);
                                                }
                                            } catch (final Exception ignored) {
                                            }
                                        }
                                    }
                                }

                                final List<BaseDevice> dirtySorted = new ArrayList<>(dirty);
                                Collections.sort(dirtySorted, (d, d2) -> {
                                    return new CompareToBuilder()
                                            .append(d.getLastUpdateTime(), d2.getLastUpdateTime())
                                            .append(d instanceof WeekSchedule ? 1 : 0, d2 instanceof WeekSchedule ? 1 : 0)
                                            .toComparison();
                                });

                                final List<BaseDevice> limitedRefsh = new ArrayList<>(30);
                                for (final BaseDevice d : dirtySorted) {
                                    // At most 30 refreshes per cycle: with 45 stale devices the 30
                                    // oldest are refreshed and the rest wait for later cycles.
                                    if (limitedRefsh.size() < 30)
                                        limitedRefsh.add(d);
                                    else
                                        break;
                                }

                                for (final BaseDevice d : limitedRefsh) {
                                    try {
                                        d.refresh(false, false);
                                    } catch (final Exception e) {
                                        AppLog.warn(e);
                                    }
                                }
                            } else {
                                // Authentication branch: only the two licensing devices are read,
                                // which fires authCheckTask through their listeners.
                                synchronized (mutex) {
                                    if (macDevice != null)
                                        macDevice.refresh(false, false);
                                    if (signatureDevice != null)
                                        signatureDevice.refresh(false, false);

                                    // Runs once per entry into authentication mode, because the
                                    // flag is cleared right after.
                                    if (deviceResetPending) {
                                        for (BaseDevice device : GlobalContext.sessionManager.getAllDevices()) {
                                            if (device.getController() == controller
                                                    && device.isEnabled()
                                                    && !Arrays.asList(macDevice, signatureDevice).contains(device)) {
                                                device.reportConnectionRecursive(ValueStatus.NO_CONNECTION);
                                            }
                                        }

                                        deviceResetPending = false;
                                    }

                                    if (authMode.get()) {
                                        // The timed wait re-polls the licensing devices
                                        // periodically; a notify from start, reset or resetCycle
                                        // wakes it early.
                                        mutex.wait(GlobalContext.runMode.pollerSleepDelay);
                                        continue;
                                    }
                                }
                            }

                            synchronized (mutex) {
                                // Skipped when paused or in authentication mode, so the loop goes
                                // straight back to the wait loop or the authentication branch.
                                if (running && !authMode.get())
                                    mutex.wait(GlobalContext.runMode.pollerSleepDelay);
                            }
                        } catch (Exception e) {
                            // Any failure is logged and the thread sleeps one delay before
                            // looping, so a repeating error doesn't spin; the loop never exits.
                            AppLog.error("ClimatixPoller cycle error: " + controller.getInfo().name, e);
                            try {
                                Thread.sleep(GlobalContext.runMode.pollerSleepDelay);
                            } catch (InterruptedException ex) {
                                // Ignore
                            }
                        }
                    }
                });

                pollerThread.setName("ClimatixPoller " + controller.getInfo().name);
                pollerThread.start();
            }

            running = true;
            mutex.notify();
        }

        AppLog.info("ClimatixPoller started " + controller.getInfo().name);
    }

    @Override
    public final void pause() {
        synchronized (mutex) {
            running = false;
            // reset notifies the monitor, so a thread sleeping between cycles wakes and parks in
            // the running wait loop.
            reset();
        }

        AppLog.info("ClimatixPoller paused " + controller.getInfo().name);
    }

    @Override
    public final void stop() {
        pause();
        // Forcing authentication mode means the next start re-checks licensing and resets device
        // states first.
        setAuthMode(true);
    }

    @Override
    public final void reset() {
        synchronized (mutex) {
            AppLog.info("ClimatixPoller reset " + controller.getInfo().name);
            cycleCount = 0L;

            // notifyAll wakes a thread sleeping in either timed wait, so the next cycle starts
            // from a fresh count.
            mutex.notifyAll();
        }
    }

    @Override
    public final void resetCycle() {
        synchronized (mutex) {
            // Ignored in authentication mode; otherwise the thread is woken so a new regular cycle
            // starts immediately.
            if (authMode.get())
                return;
            reset();
            controller.setPaused(false);
            mutex.notifyAll();
        }
    }

    private void setAuthMode(final boolean yes) {
        // getAndSet returns the previous mode, so reset runs only on a real transition, e.g. false
        // to true.
        boolean wasAuthActive = authMode.getAndSet(yes);
        if (wasAuthActive != yes) {
            AppLog.info(controller.getInfo().name + " Changing poller auth mode to " + yes);
            reset();
        }

        if (yes) {
            controller.setAuthentication(Controller.AuthState.NOT_AUTHENTICATED);
            if (!wasAuthActive)
                deviceResetPending = true;
        } else {
            controller.setAuthentication(Controller.AuthState.AUTHENTICATED);
            deviceResetPending = false;
        }
    }

    public final void markMacOffline() {
        // macDevice must be non-null; the NO_CONNECTION status is applied to it and its children.
        macDevice.reportConnectionRecursive(ValueStatus.NO_CONNECTION);
    }

    @Override
    public final void addListener(ObservableBase.Listener listener) {
        ObservableUtils.addListener(this, listener);
    }

    @Override
    public final void addListenerAndFire(ObservableBase.Listener l, boolean isPageRelevant) {
        ObservableUtils.addListenerAndFire(this, l, isPageRelevant);
    }

    @Override
    public final void fireChanged() {
        ObservableUtils.fireListeners(this);
    }
}
