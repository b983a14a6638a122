package eu.ixmero.scheduler.week;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceFactory;
import eu.ixmero.device.PriorityLevel;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.info.deviceinfo.TimeDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.TimeValue;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Level;

/**
 * One day of a week schedule: six event slots, each backed by a mode device and a time device.
 * Local edits are tracked by the dirty flag until commit or refresh.
 */
public class DaySchedule2 extends StateUpdateRegistrator {

	protected boolean valid = false;
	protected boolean refreshing = false;
	protected boolean dirty = false;

	protected boolean pendingChange = false;

	/**
	 * While the day holds uncommitted edits, incoming device values must not overwrite them, so
	 * only pendingChange is recorded. Listeners are notified outside the lock.
	 */
	private Refreshable changeListener = () -> {
        synchronized (DaySchedule2.this) {
            if (dirty) {
                pendingChange = true;
            } else {
                reset();
            }
        }
        notifyListeners(ChangeEvent.CHANGE);
    };

	public StateUpdateRegistrator notifier = new StateUpdateRegistrator();

	protected SchedulerDeviceInfo deviceInfo;

	protected int dayIndex;

	public EnumStateInfo currentState;

	/**
	 * List of events of this day, rebuilt from the mode and time devices on reset.
	 */
	List<ScheduleEntry> events;

	/**
	 * List of individual time devices used for this scheduler.
	 */
	private List<eu.ixmero.device2.TimeValue> timeDevices;

	/**
	 * List of individual mode devices used for this scheduler.
	 */
	private List<EnumStateDevice> modeDevices;

	protected DaySchedule2() {
		super();
	}

	/**
	 * Creates an instance of DaySchedule2.
	 *
	 * @param deviceInfo the device containing the info for the scheduler and the underlying objects
	 * @param day        the day to which the controller object refers
	 */
	public DaySchedule2(SchedulerDeviceInfo deviceInfo, DayOfWeek day, EnumStateInfo currState) {
		this.deviceInfo = deviceInfo;
		dayIndex = day.toInt();
		currentState = currState;

		EnumDeviceInfo info = new EnumDeviceInfo(deviceInfo.name + "-modesEnum");
		for (EnumStateInfo s : Collections.unmodifiableList(deviceInfo.modes)) {
			info.addState(s.duplicate());
		}
		info.setOrderBased(deviceInfo.isOrderBased());
		info.setControllerId(deviceInfo.getControllerId());
		info.setPermissions(deviceInfo.getPermissions());
		// Day mode devices never bind their states automatically. notifyChanged fires only when
		// the flag actually changes.
		if (!ObjectUtils.equals(info.automaticStatesBinding, Boolean.FALSE)) {
			info.automaticStatesBinding = Boolean.FALSE;
			info.notifyChanged();
		}
		BindingInfo bi = info.getStatesBinding();
		// This rewrites the shared scheduler info in place, so every day copies the same states
		// binding in the next line.
		if (deviceInfo.getAutomaticStatesBinding()) {
			deviceInfo.statesBinding.setObjectId(deviceInfo.actualModeBinding.objectId);
			deviceInfo.statesBinding.setObjectType(deviceInfo.actualModeBinding.objectType);
			deviceInfo.statesBinding.setMemberId(0x1101);
		}
		bi.copyFrom(deviceInfo.statesBinding);

		events = new ArrayList<ScheduleEntry>(6);
		timeDevices = new ArrayList<>(deviceInfo.getDayCount());
		modeDevices = new ArrayList<>(deviceInfo.getDayCount());

		// The slot count is fixed at six, matching the six events of a ScheduleString and the
		// limit in setEvents.
		for (int i = 0; i < 6; i++) {
			EnumStateDevice modeDevice;
			eu.ixmero.device2.TimeValue timeDevice;
			synchronized (this) {
				EnumDeviceInfo modeInfo = (EnumDeviceInfo) info.copy();
				modeInfo.setName(deviceInfo.name + " - " + day + " - event " + i + "- modesEnum");
				// A missing or failing binding aborts construction of the whole day.
				try {
					modeInfo.getReadBinding().copyFrom(deviceInfo.getModeBinding(day.toInt(), i));
					BindingInfo writeBinding = modeInfo.getWriteBinding();
					writeBinding.copyFrom(deviceInfo.getModeBinding(day.toInt(), i));
				} catch (Exception e) {
					throw new UnsupportedOperationException("No mode json binding in SchedulerInfo");
				}

				modeDevice = new EnumStateDevice(modeInfo);
				modeDevices.add(modeDevice);

				TimeDeviceInfo timeInfo = new TimeDeviceInfo(deviceInfo.name + " - " + day + " - event " + i + "-time");
				timeInfo.setControllerId(deviceInfo.getControllerId());
				timeInfo.setPermissions(deviceInfo.getPermissions());
				try {
					timeInfo.getReadBinding().copyFrom(deviceInfo.getTimeBinding(day.toInt(), i));
					timeInfo.writeBinding.copyFrom(deviceInfo.getTimeBinding(day.toInt(), i));
				} catch (Exception e) {
					throw new UnsupportedOperationException("No time json binding in SchedulerInfo");
				}

				timeDevice = (eu.ixmero.device2.TimeValue) DeviceFactory.create(timeInfo);
				timeDevices.add(timeDevice);

				// ALWAYS rather than CHANGE, so every report from a slot device, even an unchanged
				// value, reaches changeListener.
				modeDevice.addListener(true, ChangeEvent.ALWAYS, changeListener);
				timeDevice.addListener(true, ChangeEvent.ALWAYS, changeListener);
			}
		}
	}

	public final SchedulerDeviceInfo getDeviceInfo() {
		return this.deviceInfo;
	}

	public final void setState(EnumStateInfo newState) {
		// Notifies only on a real change. The week-level propagation relies on this to terminate.
		if (!ObjectUtils.equals(currentState, newState)) {
			currentState = newState;
			notifyListeners(ChangeEvent.CHANGE);
		}
	}

	/**
	 * After sorting, the last entry is the one that ends the day. For example, entries Comfort and
	 * Night in that order give Night. With no events the incoming state passes through.
	 */
	public final synchronized EnumStateInfo getEffectiveState() {
		if (events.isEmpty()) {
			return currentState;
		} else {
			return events.get(events.size() - 1).mode;
		}
	}

	public final boolean isEmpty() {
		return events.isEmpty();
	}

	public final int getDay() {
		return dayIndex;
	}

	/**
	 * Rebuilds the current list of events from the values of the mode and time devices.
	 * The list is only replaced if all values are known and none is being refreshed.
	 */
	public synchronized void reset() {
		// Both flags are recomputed from scratch on each rebuild.
		refreshing = false;
		valid = true;

		List<ScheduleEntry> tmpEvents = new ArrayList<ScheduleEntry>();

		for (int i = 0; i < 6; i++) {

			EnumStateDevice modeDevice = null;
			if (i < modeDevices.size()) modeDevice = modeDevices.get(i);

			eu.ixmero.device2.TimeValue timeDevice = null;
			if (i < timeDevices.size()) timeDevice = timeDevices.get(i);

			// Check order matters: a missing device or unknown value marks the day invalid, while
			// a LEVEL_2 or LEVEL_3 meta on either device marks it refreshing.
			if (modeDevice == null || timeDevice == null) {
				valid = false;
				continue;
			} else {
				if (modeDevice.getMeta() == PriorityLevel.LEVEL_3 
						|| timeDevice.getMeta() == PriorityLevel.LEVEL_3) {
					refreshing = true;
					continue;
				}
				if (modeDevice.getMeta() == PriorityLevel.LEVEL_2
						|| timeDevice.getMeta() == PriorityLevel.LEVEL_2) {
					refreshing = true;
					continue;
				}
				if (modeDevice.getValueField().getStatus() != ValueStatus.KNOWN
						|| timeDevice.getTimeValue().getStatus() != ValueStatus.KNOWN) {
					valid = false;
					continue;
				}
			}

			// A slot set to any time is unused and produces no event. This is how commit clears
			// slots.
			if (!timeDevice.getTimeValue().isAnyTime()) {
				tmpEvents.add(new ScheduleEntry(timeDevice.getTimeValue().getValue(), modeDevice.getCurrentState()));
			}
		}

		// If any slot was invalid or refreshing, the previous event list is kept unchanged.
		if (!valid || refreshing) return;
		events = tmpEvents;

		java.util.Collections.sort(events);
		setDirty(false);
        pendingChange = false;
	}

	/**
	 * Attempts to set the provided list of event as the current list of events, discarding the existing
	 * entries.
	 *
	 * @param events the list of new events to apply to the day
	 * @return whether the assignment was successful, which requires the number of entries of
	 * {@code events} being equal to or less than 6
	 */
	public final synchronized boolean setEvents(List<ScheduleEntry> events) {
		// More than six entries are rejected without touching the current list or the dirty flag.
		if (events.size() > 6) {
			AppLog.log(Level.ERROR, "Can't set more than 6 events per day");
			return false;
		}

		// Marked dirty before replacing the list, so a device callback arriving meanwhile only
		// sets pendingChange.
		setDirty(true);
		this.events.clear();
		for (ScheduleEntry pair : events) {
			this.events.add(pair);
		}
		java.util.Collections.sort(this.events);
		notifyListeners(ChangeEvent.CHANGE);
		return true;
	}

	/**
	 * A boolean value indicating whether there are uncommitted changes in this day's schedule data.
	 *
	 * @return whether this scheduler day is considered dirty.
	 */
	public final boolean isDirty() {
		return dirty;
	}

	public final void setDirty(boolean dirty) {
		boolean stateChanged = false;
		synchronized (this) {
			if (this.dirty != dirty) {
				this.dirty = dirty;
				stateChanged = true;
			}
		}

		// An unchanged flag is reported as SAME_STATE, except for DaySchedule instances, which
		// always get CHANGE.
		if (!stateChanged && !(this instanceof DaySchedule)) {
			notifier.notifyListeners(ChangeEvent.SAME_STATE);
		} else {
			notifier.notifyListeners(ChangeEvent.CHANGE);
		}

	}

	/**
	 * Writes the current list of events to the mode and time devices, then erases the dirty flag.
	 * Unused event slots are set to any time.
	 *
	 * @return whether the commit took place; if the day is not valid or is refreshing, the day is
	 * marked dirty and {@code false} is returned
	 */
	public boolean commit() {
		// Writes only when the day is valid and not refreshing.
		if (!(!valid || refreshing)) {

			synchronized (this) {
				setRefreshing(true);
				for (int i = 0; i < 6; i++) {
					EnumStateDevice modeDevice = modeDevices.get(i);
					eu.ixmero.device2.TimeValue timeDevice = timeDevices.get(i);
					if (modeDevice == null || timeDevice == null) {
						AppLog.log(Level.ERROR, "Scheduler not initialized yet");
						return false;
					} else {
						if (i < events.size()) {
                            ScheduleEntry entry = events.get(i);
                            // An entry without a mode leaves its slot untouched.
                            if (entry.mode != null) {
                                modeDevice.setState(entry.mode);
                                timeDevice.setValue(entry.time);
                            }
						} else {
							// Slots beyond the entries are cleared by time only; reset then skips
							// them.
							timeDevice.setValue(TimeValue.ANY_TIME);
						}
					}
				}
				// Cleared only after all writes, so callbacks raised during the writes still see a
				// dirty day, if it was dirty, and do not rebuild from half-written slots.
				setDirty(false);
			}

			notifyListeners(ChangeEvent.CHANGE);
			return true;
		}

		// A failed commit keeps the edits dirty, so later device updates will not discard them.
		setDirty(true);
		return false;
	}

	/**
	 * Refreshes all mode and time devices of this schedule.
	 */
	public final boolean refresh(boolean force, boolean recursive) {
		// Dirty is cleared first so the incoming values are allowed to rebuild the events, which
		// discards uncommitted edits.
		setDirty(false);
		setRefreshing(true);

		synchronized (this) {
			for (int i = 0; i < 6; i++) {
				EnumStateDevice modeDevice = modeDevices.get(i);
				eu.ixmero.device2.TimeValue timeDevice = timeDevices.get(i);

				if (modeDevice == null || timeDevice == null) {
					AppLog.log(Level.ERROR, "Scheduler not initialized yet");
					return false;
				} else {
					modeDevice.refresh(force, recursive);
					timeDevice.refresh(force, recursive);
				}
			}
		}

		return true;
	}

	/**
	 * A boolean value indicating whether this day is in a valid state, i.e. all mode and time
	 * values were known on the last reset.
	 *
	 * @return whether this day is valid
	 */
	public final boolean isValid() {
		return valid;
	}

	/**
	 * Updates the internal connection status of all the backing values to {@code value}.
	 *
	 * @param value the status to apply.
	 * @return whether any of the objects had their status updated.
	 */
	public boolean applyStatus(ValueStatus value) {
		boolean retValue = false;
		// |= so every device receives the status, not only those before the first change.
		for (EnumStateDevice modeDevice : modeDevices) {
			retValue |= modeDevice.reportConnectionRecursive(value);
		}
		for (eu.ixmero.device2.TimeValue td : timeDevices) {
			retValue |= td.reportConnectionRecursive(value);
		}
		return retValue;
	}

	/**
	 * @return a boolean value indicating whether the day schedule is currently waiting on a
	 * refresh operation or not. A state update listener will be informed of a change in this
	 * property.
	 */
	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			notifyListeners(ChangeEvent.CHANGE);
		}
	}

	/**
	 * @return a copy of the current list of events for this day.
	 */
	public final synchronized List<ScheduleEntry> getEvents() {
		// A copy, so callers cannot modify the day's list without going through setEvents.
		return new ArrayList<ScheduleEntry>(events);
	}

	/**
	 * Obtains the list of possible states for the current day. This makes
	 * a call to {@link EnumStateDevice#getStates()} of the first internal mode device.
	 *
	 * @return the list of possible states, or {@code null} if the internal
	 * {@link EnumStateDevice} list is empty.
	 */
	public List<EnumStateInfo> getModeStates() {
		if (modeDevices.isEmpty()) return null;
		// All slots are built from the same states, so the first device is enough.
		return modeDevices.get(0).getStates();
	}
}
