/*
 * Keeps the current alarms of one controller (for a history manager, all entries) by polling a row
 * of alarm-list devices whose number follows an alarm-count value read from the controller.
 * Changes of the count device or of any list device funnel into scheduleRecollect, which merges
 * bursts into one timer task run 1.5 seconds later; recollectAlarms then rebuilds the alarm set
 * and notifies listeners. resolveLinks must run before a reset can work: it picks or builds the
 * device that applyReset writes to and starts tracking whether that device is writable. On
 * firmware 11 or later an inner enum device keeps the controller's alarm list in descending order.
 */
package eu.ixmero.alarm;

import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.generic.OrderedSet;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.deviceinfo.AlarmHistoryManagerInfo;
import eu.ixmero.info.deviceinfo.AlarmManagerInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.value.DecimalValue;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.LongValue;
import eu.ixmero.value.RecordValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.log4j.Level;

public final class AlarmManagerDevice extends BaseDevice {
    /**
     * One timer thread shared by all managers; every delayed recollect runs on it, so recollects
     * of different managers run one after another.
     */
    private static final Timer TIMER = new Timer("AlarmManagerDevice Timer");

    /**
     * Guards only the creation of pendingTask in scheduleRecollect; recollectAlarms synchronizes
     * on the instance instead.
     */
    private final Object lock = new Object();

    /**
     * Attached to every list device added after the first, and fired when the writability of the
     * reset device changes.
     */
    private final Refreshable notifier = () -> scheduleRecollect();
    /**
     * Runs when the alarm count or the first list device changes: grows the device list up to the
     * count, refreshes the positions in use, resets the rest, then schedules a recollect.
     */
    private final Refreshable alarmCountListener;

    /**
     * Index i holds the device for list position i; position 0 is created in the constructor, and
     * the shown code only ever adds devices, never removes them.
     */
    private final List<AlarmListDevice> alarmDevices = new ArrayList<>();

    /**
     * True for an AlarmHistoryManagerInfo; a history manager keeps inactive entries and uses the
     * history reset settings.
     */
    private final boolean isHistory;


    /**
     * Counts v11 refreshes: it climbs from 0 to 11 over eleven calls, and the twelfth call resets
     * it and re-reads the descending-order device.
     */
    private int refreshCounter = 0;

    /**
     * Non-null while a recollect is waiting on TIMER; volatile because the timer thread clears it
     * without taking lock.
     */
    private volatile TimerTask pendingTask;

    private final boolean v11;

    /**
     * Text that applyReset writes: "1" for a built-in reset device, otherwise the configured
     * target value.
     */
    private String resetValue;
	private BaseDevice<?> writableDevice;
    /**
     * Null until the reset device's listener first decides; while it is null, refresh keeps
     * polling the reset device.
     */
    private Boolean writableState;


    /**
     * Replaced as a whole by recollectAlarms rather than changed in place; volatile so other
     * threads see the newest set.
     */
    public volatile OrderedSet<AlarmEntry> alarms = new OrderedSet<>();

    private EnumStateDevice descendingOrderDevice;
    private AnalogDeviceValue controllerDevice;



    public AlarmManagerDevice(AlarmManagerInfo info, AnalogDeviceValue controllerDevice) {
        super(info);

        final AlarmManagerDevice self = this;

        this.alarmCountListener = () -> {
            DecimalValue bound = self.controllerDevice.getBoundValue();

            if (!bound.isKnown() || bound.getValue() == null) {
                AppLog.warn("Unknown alarm count for " + self.getController().getInfo().name);
                self.reportConnection(ValueStatus.UNKNOWN);
                return;
            }

            // Clamped to the configured capacity; with capacity 20 and a reported count of 35,
            // only 20 positions are used.
            int count = Math.min(((AlarmManagerInfo) self.getDeviceInfo()).getCount(), bound.getValue().intValue());

            // expand list if needed
            synchronized (self) {
                // Takes the instance monitor that recollectAlarms holds, so the list does not grow
                // while a recollect is reading it.
                if (count > self.alarmDevices.size()) {
                    for (int i = self.alarmDevices.size(); i < count; i++) {
                        AppLog.info("Adding alarm on request: " + i);
                        AlarmListDevice alarmDevice = new AlarmListDevice(((AlarmManagerInfo) self.getDeviceInfo()).getListInfo(i));
                        alarmDevice.addListener(false, ChangeEvent.CHANGE, self.notifier);
                        self.alarmDevices.add(alarmDevice);
                    }
                }
            }

            // activate needed
            for (int i = 0; i < count; i++) {
                self.alarmDevices.get(i).refresh(true, false);
            }

            // deactivate stuff
            for (int i = count; i < self.alarmDevices.size(); i++) {
                // Positions beyond the count stay in the list, so they can be used again when the
                // count rises.
                self.alarmDevices.get(i).reset();
            }

            // Schedules a recollect even when the count did not change.
            self.scheduleRecollect();
        };

        this.isHistory = info instanceof AlarmHistoryManagerInfo;

        // Placeholder state; refresh treats a known state as meaning the alarms were already
        // collected.
        this.state = new EmptyValue();

        // Decides both the refresh strategy and whether the descending-order device is built.
        this.v11 = ((ClimatixJSONControllerInfo)getController().getInfo()).isFirmwareVersion11OrLater();

        if (v11) {
            // inner device that keeps the controller's alarm list in descending order
            EnumDeviceInfo descendingOrderInfo = new EnumDeviceInfo("Descending Alarms Order");
            descendingOrderInfo.setOrderBased(true);
            descendingOrderInfo.setInner(true);
            descendingOrderInfo.clearAutomatable(false);
            descendingOrderInfo.setControllerId(((AlarmManagerInfo) super.getDeviceInfo()).getControllerId());

            EnumStateInfo descendingOrderPassive = new EnumStateInfo("Passive");
            descendingOrderInfo.addState(descendingOrderPassive);
            EnumStateInfo descendingOrderActive = new EnumStateInfo("Active");
            descendingOrderInfo.addState(descendingOrderActive);

            descendingOrderInfo.getReadBinding().copyFrom(controllerDevice.getAnalogDeviceInfo().getReadBinding());
            // Same binding as the count device, but member 4; the built-in reset device uses
            // member 1.
            descendingOrderInfo.getReadBinding().setMemberId(4);
            descendingOrderInfo.getWriteBinding().copyFrom(controllerDevice.getAnalogDeviceInfo().writeBinding);
            descendingOrderInfo.getWriteBinding().setMemberId(4);

            descendingOrderDevice = new EnumStateDevice(descendingOrderInfo);

            descendingOrderDevice.addListener(false, ChangeEvent.CHANGE, () -> {
                final LongValue value = self.descendingOrderDevice.getValueField();
                // Any known value other than 1 is written back to 1, so the order is restored
                // after every change; an unknown value is left as it is.
                if (value.isKnown() && value.getValue() != null && value.getValue().intValue() != 1) {
                    AppLog.log(Level.INFO, "Setting alarm descending order");
                    self.descendingOrderDevice.setValue(1L);
                }
            });
        }

        // Set after the v11 block, which reads the constructor parameter rather than this field.
        this.controllerDevice = controllerDevice;
        this.controllerDevice.addListener(false, ChangeEvent.CHANGE, alarmCountListener);

        // Only the first list device exists at first; it gets alarmCountListener rather than
        // notifier, so its changes also re-check the count.
        alarmDevices.add(new AlarmListDevice(info.getListInfo(0)));
        alarmDevices.get(0).addListener(false, ChangeEvent.CHANGE, alarmCountListener);

    }



    @Override
	public final void resolveLinks(DeviceGroup group) {
        // A non-history manager first resolves the controller's registered alarm manager, unless
        // it is that manager.
        if (!this.isHistory) {
            // Resolves the controller's registered manager first; the identity check keeps the
            // registered manager from calling itself.
            if (this.getController().specialDevices.alarmManagerDevice != null && this.getController().specialDevices.alarmManagerDevice != this) {
                this.getController().specialDevices.alarmManagerDevice.resolveLinks(group);
            }
        }

        super.resolveLinks(group);

        final ClimatixJSONControllerInfo controller = (ClimatixJSONControllerInfo)this.getController().getInfo();

        BaseDevice target = null;

        if (!this.isHistory) {
            // A reset target is set up only when allowAlarmsReset is true. A configured target UID
            // is used only together with a non-empty value; a UID with an empty value leaves no
            // target. Without a UID, an inner binary device on member 1 of the count binding is
            // built and written with "1".
            if (controller.allowAlarmsReset != null && controller.allowAlarmsReset) {
                if (controller.alarmsResetTarget != null) {
                    if (controller.alarmsResetTargetValue != null && !controller.alarmsResetTargetValue.isEmpty()) {
                        target = group.findOutputByUid(controller.alarmsResetTarget);
                        this.resetValue = controller.alarmsResetTargetValue;
                    }
                } else {
                    final BinaryDeviceInfo info = new BinaryDeviceInfo("Reset Alarms");
                    info.setOrderBased(true);
                    info.setInner(true);
                    info.clearAutomatable(false);
                    info.setReadonly(false);
                    info.setControllerId(((AlarmManagerInfo) super.getDeviceInfo()).getControllerId());

                    EnumStateInfo passiveState = new EnumStateInfo("Passive");
                    EnumStateInfo activeState = new EnumStateInfo("Active");

                    info.getReadBinding().copyFields(this.controllerDevice.getAnalogDeviceInfo().getReadBinding(), true);
                    info.getReadBinding().setMemberId(1);
                    info.getWriteBinding().copyFields(this.controllerDevice.getAnalogDeviceInfo().writeBinding, true);
                    info.getWriteBinding().setMemberId(1);

                    target = new BinaryDevice(info);

                    this.resetValue = "1";
                }
            }
        } else {
            // Same scheme as above, using the history reset flag, target and value.
            if (controller.allowAlarmHistoryReset != null && controller.allowAlarmHistoryReset) {
                if (controller.alarmHistoryResetTarget != null) {
                    if (controller.alarmHistoryResetTargetValue != null && !controller.alarmHistoryResetTargetValue.isEmpty()) {
                        target = group.findOutputByUid(controller.alarmHistoryResetTarget);
                        this.resetValue = controller.alarmHistoryResetTargetValue;
                    }
                } else {
                    final BinaryDeviceInfo info = new BinaryDeviceInfo("Reset Alarms");
                    info.setOrderBased(true);
                    info.setInner(true);
                    info.clearAutomatable(false);
                    info.setReadonly(false);
                    info.setControllerId(((AlarmManagerInfo) super.getDeviceInfo()).getControllerId());

                    EnumStateInfo passiveState = new EnumStateInfo("Passive");
                    EnumStateInfo activeState = new EnumStateInfo("Active");

                    info.getReadBinding().copyFields(this.controllerDevice.getAnalogDeviceInfo().getReadBinding(), true);
                    info.getReadBinding().setMemberId(1);
                    info.getWriteBinding().copyFields(this.controllerDevice.getAnalogDeviceInfo().writeBinding, true);
                    info.getWriteBinding().setMemberId(1);

                    target = new BinaryDevice(info);

                    this.resetValue = "1";
                }
            }
        }

        // Only a device that accepts string input can take a reset; anything else, including a
        // failed lookup that returns null, leaves the manager not writable.
        if (target instanceof ValueInput) {
            this.writableDevice = target;
        } else {
            this.writableDevice = null;
        }

        if (this.writableDevice == null) {
            // False rather than null, so refresh stops polling for a reset device that does not
            // exist.
            this.writableState = false;
        } else {
            final AlarmManagerDevice self = this;

            // Sets writableState from the device's read-only flag and status; other statuses on a
            // writable device, such as UNKNOWN, keep the previous value. A change goes through
            // notifier, which schedules a recollect and with it the listener notifications.
            Refreshable listener = () -> {
                Boolean old = self.writableState;
                StatusValue<?> state = self.writableDevice.getState();

                if (!self.writableDevice.isReadOnly() && state.getStatus() == ValueStatus.KNOWN) {
                    self.writableState = true;
                } else if (self.writableDevice.isReadOnly() || state.getStatus() == ValueStatus.NOT_EXISTS) {
                    self.writableState = false;
                }

                if (!ObjectUtils.equals(self.writableState, old)) {
                    self.notifier.refresh();
                }
            };

            this.writableDevice.addListener(false, ChangeEvent.CHANGE, listener);
            this.writableDevice.addListener(false, ChangeEvent.META, listener);
        }
	}

    @Override
    public final void refresh(boolean force, boolean refreshReadOnly) {
        this.lastUpdateTime = System.currentTimeMillis();

        // Keeps the alarm count current; its change events drive alarmCountListener.
        this.controllerDevice.refresh(force, refreshReadOnly);

        // Polls the reset device only until its listener has set writableState.
        if (this.writableState == null) {
            final BaseDevice<?> writableDevice = this.writableDevice;
            if (writableDevice != null) {
                writableDevice.refresh(force, refreshReadOnly);
            }
        }

        // Before firmware 11, every list device is polled on each refresh.
        if (!this.v11) {
            for (AlarmListDevice alarmDevice : this.alarmDevices) {
                alarmDevice.refresh(force, refreshReadOnly);
            }
        } else {
            if (this.refreshCounter > 10) {
                // start at 0 and refresh the descending order state again here to start again in
                // case its no longer descending
                this.refreshCounter = 0;
                this.descendingOrderDevice.refresh(force, refreshReadOnly);

            } else {
                this.refreshCounter++;
            }

            final DecimalValue controllerValue = this.controllerDevice.getBoundValue();

            if (!controllerValue.isKnown() || controllerValue.getValue() == null || this.getState().isKnown()) {
                // alarm count unknown or alarms already collected: refresh just the first alarm device
                this.alarmDevices.get(0).refresh(force, refreshReadOnly);
            } else {
                // refresh only the alarm devices whose state is not known yet
                int count = Math.min(((AlarmManagerInfo) super.getDeviceInfo()).getCount(), controllerValue.getValue().intValue());
                // Also bounded by the list size, because alarmCountListener may not yet have grown
                // the list to the count.
                for (int i = 0; i < count && i < this.alarmDevices.size(); i++) {
                    if (!this.alarmDevices.get(i).getRecordState().isKnown()) {
                        this.alarmDevices.get(i).refresh(force, refreshReadOnly);
                    }
                }
            }
        }
    }

    @Override
    public final boolean reportConnectionRecursive(ValueStatus status) {
        // Uses the non-short-circuit | so that the count device and the first list device are
        // still reported to after an earlier call returns true.
        boolean changed = super.reportConnectionRecursive(status);
        changed |= this.controllerDevice.reportConnectionRecursive(status);
        return changed | this.alarmDevices.get(0).reportConnectionRecursive(status);
    }


    /**
     * Synchronized on the instance, the same monitor alarmCountListener takes while growing
     * alarmDevices.
     */
    private synchronized void recollectAlarms() {
        try {
            final DecimalValue controllerValue = this.controllerDevice.getBoundValue();
            if (!controllerValue.isKnown() || controllerValue.getValue() == null) {
                AppLog.warn("Recollecting alarms: Unknown alarm count for " + this.getController().getInfo().name);
                this.reportConnection(ValueStatus.UNKNOWN);
                return;
            }

            // Uses the devices already created, not the configured capacity; with 3 devices and a
            // count of 5, it reads 3 records and logs the overflow warning below.
            int count = Math.min(this.alarmDevices.size(), controllerValue.getValue().intValue());

            AppLog.info("Recollecting alarms: " + count);

            OrderedSet<AlarmEntry> newAlarms = new OrderedSet<>();
            boolean changed = false;

            for (int i = 0; i < count; i++) {
                RecordValue state = this.alarmDevices.get(i).getRecordState();

                if (state.isKnown()) {
                    // Non-history managers keep only active entries; a history manager keeps every
                    // known record.
                    if (this.isHistory || state.getValue().active) {
                        // Marks a change only for entries not already in the set; entries that
                        // disappear do not set changed, so a set that only shrinks sends no META
                        // event.
                        if (!this.alarms.contains(state.getValue())) {
                            changed = true;
                        }

                        newAlarms.add(state.getValue());
                    }
                } else {
                    // An unknown record stops the rebuild: the previous set stays in place and the
                    // status becomes UNKNOWN, so a partly read list is never published.
                    this.reportConnection(ValueStatus.UNKNOWN);
                    return;
                }
            }

            this.alarms = newAlarms;

            if (controllerValue.getValue().intValue() > this.alarmDevices.size()) {
                AppLog.warn("More alarms that can be displayed for controller " + this.getController().getInfo().name);
            }

            if (changed) {
                this.notifyListeners(ChangeEvent.META);
            }

            // CHANGE is sent only when reportConnection returns false.
            if (!this.reportConnection(ValueStatus.KNOWN)) {
                this.notifyListeners(ChangeEvent.CHANGE);
            }

        } catch (Exception e) {
            AppLog.warn("Could not get alarms for controller " + (this.getController() != null ? this.getController().getInfo().name : "(null)"), e);
        }
    }


    /**
     * Returns a copy, so callers can change it without affecting the manager.
     */
    public final synchronized List<AlarmEntry> getAlarms() {
        return new ArrayList<>(this.alarms);
    }

    public final synchronized List<AlarmEntry> getAlarmsSorted() {
        final ArrayList<AlarmEntry> list = new ArrayList<>(this.alarms);
        // Newest first: date descending, then time descending. CompareToBuilder puts null before
        // non-null, so with the arguments reversed, entries without a date or time end up last.
        Collections.sort(list, (o1, o2) -> {
            return new CompareToBuilder().append(o2.getZone(), o1.getZone(), null).append(o2.time, o1.time, null).toComparison();
        });
        return list;
    }


    /**
     * Does nothing unless isWritable; otherwise writes resetValue as a string to the device chosen
     * in resolveLinks.
     */
    public final void applyReset() {
		if (!this.isWritable()) {
			return;
		}

		((ValueInput)this.writableDevice).setStringValue(this.resetValue);
	}

    /**
     * A null state, meaning not yet decided, counts as not writable.
     */
    public final boolean isWritable() {
        return this.writableState != null && this.writableState;
    }

    @Override
	protected final String toStringValue(Object value) {
		// Logs an error with the caller's stack trace and returns null.
		AppLog.error("DO NOT USE THIS METHOD", new Exception());
		return null;
	}

    private void scheduleRecollect() {
		// in case of many notifications, wait before recollecting
		synchronized (this.lock) {
			// Only one task is pending at a time, and later notifications in the 1.5-second window
			// are absorbed by it; ten list devices changing within one second cause a single
			// recollect.
			if (this.pendingTask == null) {
				this.pendingTask = new TimerTask() {
					@Override
					public final void run() {
						// Cleared before recollecting, so a notification that arrives during the
						// recollect schedules a new task and is not lost.
						AlarmManagerDevice.this.pendingTask = null;

                        try {
                            recollectAlarms();
                        } catch (Exception e) {
                            AppLog.log(Level.WARN, e);
                        }
					}
				};

				TIMER.schedule(AlarmManagerDevice.this.pendingTask, 1500L);
			}
		}
	}

    @Override
    public final DeviceInfo getDeviceInfo() {
		return (AlarmManagerInfo) super.getDeviceInfo();
	}

	@Override
	public final TopologyInfo getInfo() {
		return (AlarmManagerInfo) super.getDeviceInfo();
	}

}
