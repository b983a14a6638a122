package eu.ixmero.scheduler.week;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.JsonSchedulerSlaveDeviceInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device for a whole week: one DaySchedule2 per day plus an optional read-only default-mode
 * device. It has no value of its own, so its state stays empty and the format methods return null.
 */
public class WeekSchedule extends BaseDevice<Void> {

	protected EnumStateDevice modeDevice;

	protected int dayCount;

	protected List<DaySchedule2> days;

	protected EnumStateInfo currentState;

	public WeekSchedule(SchedulerDeviceInfo deviceInfo) {
		super(deviceInfo);
		state = new EmptyValue();
		SchedulerDeviceInfo di = (SchedulerDeviceInfo) getDeviceInfo();

		List<EnumStateInfo> deviceInfoModesList = Collections.unmodifiableList(di.modes);
		if (deviceInfoModesList != null) {
			if (!Collections.unmodifiableList(di.modes).isEmpty()) {
				// Until the default-mode device reports, the day-start mode is the first
				// configured mode. With no modes it stays null.
				currentState = Collections.unmodifiableList(di.modes).get(0);
			}
		}

		// For slave info the constructor stops here, so there is no mode device and days stays
		// null.
		if (deviceInfo instanceof JsonSchedulerSlaveDeviceInfo)
			return;
		
		BindingInfo bi = deviceInfo.getDefaultModeBinding();
		if (bi != null && bi.getJsonId() != null && !bi.getJsonId().isEmpty()) {
			// Read-only mirror of the default-mode binding. States are duplicated so this device
			// does not share state objects with the scheduler info.
			EnumDeviceInfo modeInfo = new EnumDeviceInfo(deviceInfo.name + " Default Mode Device");
			modeInfo.setControllerId(di.getControllerId());
			modeInfo.setReadonly(true);
			modeInfo.setOrderBased(deviceInfo.isOrderBased());
			modeInfo.getReadBinding().copyFrom(bi);
			for (EnumStateInfo s : Collections.unmodifiableList(di.modes)) {
				modeInfo.addState(s.duplicate());
			}
			this.modeDevice = new EnumStateDevice(modeInfo);

			final WeekSchedule schedule = this;
            // Only when days start with the default mode does a new default push to every day.
            // Otherwise each day inherits from the previous one (see the day listener below).
            modeDevice.addListener(true, ChangeEvent.CHANGE, () -> {
                schedule.currentState = schedule.modeDevice.getCurrentState();
                if (((SchedulerDeviceInfo) schedule.getDeviceInfo()).getDayStartsWithDefaultMode()) {
                    // This listener is registered before days is built, so it may run while days
                    // is still null.
                    if (schedule.days != null) {
                        for (DaySchedule2 day : schedule.days) day.setState(schedule.currentState);
                    }
                }
            });
		}

		//load scheduler days:
		dayCount = di.getDayCount();
		days = new ArrayList<DaySchedule2>(dayCount);
		for (int dc = 0; dc < dayCount; dc++) {
			DaySchedule2 day = new DaySchedule2(deviceInfo, DayOfWeek.fromInt(dc), null);
			days.add(day);

			// propagate the state this day ends with to the next day
			final WeekSchedule schedule = this;
			final int dayIndex = dc;
			// Chain propagation: setState notifies only on an actual change, so the ripple through
			// the following days stops at the first day whose incoming state is already equal.
			day.addListener(true, ChangeEvent.CHANGE, () -> {
                if (!((SchedulerDeviceInfo) schedule.getDeviceInfo()).getDayStartsWithDefaultMode()) {
                    int tDay = DayOfWeek.getNextDay(DayOfWeek.fromInt(dayIndex)).toInt();
                    // getDay returns null for an index at or beyond dayCount, and then nothing is
                    // propagated.
                    DaySchedule2 dest = schedule.getDay(tDay);
                    // If the whole schedule has no events, the next day starts with the default state
                    final DaySchedule2 fromDay = schedule.getDay(dayIndex);
                    if (dest != null && fromDay != null) {
                        // Only when the whole week has no events does the next day fall back to
                        // the default. An empty day inside a non-empty week passes on its own
                        // incoming state.
                        if (fromDay.isEmpty() && schedule.isEmpty()) {
                            dest.setState(schedule.currentState);
                        } else {
                            dest.setState(fromDay.getEffectiveState());
                        }
                    }
                }

                // The schedule is reported connected only while every day is valid. One invalid
                // day makes the status UNKNOWN.
                boolean isValid = true;
                for (DaySchedule2 day1 : schedule.days) {
                    if (!day1.isValid()) {
                        isValid = false;
                        break;
                    }
                }
                schedule.reportConnection(isValid ? ValueStatus.KNOWN : ValueStatus.UNKNOWN);
            });
		}
	}

	@Override
	public final StatusValue<Void> getState() {
		return super.getState();
	}

	public int getDayCount() {
		return this.dayCount;
	}

	public @Override String formatState(StatusValue<?> state) {
		return null;
	}

	public final @Override String toStringValue(Void state) {
		return null;
	}

	/**
	 * Refresh all days (and default mode device)
	 *
	 * @param force     should we force the refresh operation
	 * @param recursive should we make a recursive refresh
	 */
	@Override
	public void refresh(boolean force, boolean recursive) {
		lastUpdateTime = System.currentTimeMillis();
		synchronized (this) {
			if (modeDevice != null) {
				modeDevice.refresh(force, recursive);
			}
			for (DaySchedule2 day : days) {
				day.refresh(force, recursive);
			}
		}
	}

	/**
	 * Lighter than refresh: only the mode device with an unknown value and days that are invalid
	 * or still refreshing are re-read, non-forced and non-recursive.
	 */
	public void refreshStale() {
		lastUpdateTime = System.currentTimeMillis();
		synchronized (this) {
			if (modeDevice != null && !modeDevice.getValueField().isKnown()) {
				modeDevice.refresh(false, false);
			}
			for (DaySchedule2 day : days) {
				if (!day.isValid() || day.isRefreshing()) {
					day.refresh(false, false);
				}
			}
		}
	}

	/**
	 * @return a value indicating whether the scheduler is empty, which means no active events
	 * are present. (All days contain no events)
	 */
	public final boolean isEmpty() {
		// With no days at all this returns true.
		synchronized (this) {
			for (DaySchedule2 day : days) {
				if (!day.isEmpty()) return false;
			}
		}
		return true;
	}

	/**
	 * @return a value indicating whether the scheduler is dirty, which means one or more of the
	 * contained days is dirty.
	 */
	public final boolean isDirty() {
		synchronized (this) {
			for (DaySchedule2 day : days) {
				if (day.isDirty()) return true;
			}
		}
		return false;
	}

	/**
	 * Commits all days of the scheduler, then refreshes the default mode device.
	 */
	public void commit() {
		// Each day decides for itself. A day that is invalid or refreshing skips its write and
		// stays dirty, and its false result is not collected here.
		for (DaySchedule2 day : days) {
			day.commit();
		}
		// Forced re-read so the mirrored default mode follows the values just written.
		if (modeDevice != null)
			modeDevice.refresh(true, false);
	}

	/**
	 * @return the currently set scheduler mode, the one that starts the day. (00h:00m:00s)
	 */
	public final EnumStateInfo getCurrentState() {
		return this.currentState;
	}

	/**
	 * Returns the particular {@link DaySchedule2} object for the specified day of the week.
	 *
	 * @param day the index of the day of the week
	 * @return the {@link DaySchedule2} represented by the specified weekday, or {@code null}
	 * if the index is out of range.
	 */
	public final DaySchedule2 getDay(int day) {
		// Any index at or above the number of days gives null.
		if (day < days.size()) {
			return days.get(day);
		} else {
			return null;
		}
	}

	@Override
	public final boolean reportConnectionRecursive(ValueStatus status) {
		boolean retValue = false;
		// |= rather than || so every day and the mode device receive the status even after one
		// reports a change.
		for (DaySchedule2 d : days) {
			retValue |= d.applyStatus(status);
		}
		if (modeDevice != null) {
			retValue |= modeDevice.reportConnectionRecursive(status);
		}
		return retValue;
	}
}
