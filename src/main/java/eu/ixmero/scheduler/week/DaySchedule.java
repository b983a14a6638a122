package eu.ixmero.scheduler.week;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.scheduler.week.ScheduleString.Event;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalTime;

/**
 * Day of a {@link SlaveScheduler}. Converts between the {@link ScheduleString} payload of the
 * day and its schedule entries.
 */
public final class DaySchedule extends DaySchedule2 {

  /**
   * Last payload from the master, which reset() turns into entries.
   */
  ScheduleString dayPayload;

  public DaySchedule(final SchedulerDeviceInfo deviceInfo, final EnumStateInfo initState) {
    this.deviceInfo = deviceInfo;
    this.currentState = initState;
    this.events = new ArrayList<ScheduleEntry>(6);
  }

  // returns true if the validity of the day changed
  @Override
  public boolean applyStatus(final ValueStatus status) {
    final boolean success = (status == ValueStatus.KNOWN);

    // Listeners are notified only when validity changes.
    if (success != valid) {
      valid = success;
      this.notifyListeners(ChangeEvent.CHANGE);
      return true;
    }

    return false;

  }

  // Rebuilds the entries from the payload; an invalid payload keeps the old entries.
  @Override
  public void reset() {

    synchronized (this) {
      refreshing = false;
      this.valid = true;

      final List<ScheduleEntry> events_ = new ArrayList<ScheduleEntry>();

      if ((dayPayload == null) || (dayPayload.events == null)) {
        this.valid = false;
      } else {
        // A day must carry exactly six events. Any other count leaves the old entries in place.
        if (dayPayload.events.size() != 6) {
          this.valid = false;
        }

        for (final Event e : dayPayload.events) {
          // Allowed: hour 0..24, minute 0..60, and a mode 0..99 that indexes the configured modes.
          // Anything else invalidates the whole day.
          if ((e == null) || (e.hour < 0) || (e.hour > 24) || (e.minute < 0) || (e.minute > 60)
              || (e.mode < 0) || (e.mode > 99)
              || (Collections.unmodifiableList(deviceInfo.modes).size() <= e.mode)) {
            this.valid = false;
            continue; // skip
          }

          // an hour of 24 or a minute of 60 marks a position that is not programmed
          if ((e.hour == 24) || (e.minute == 60)) {
            continue;
          }

          events_.add(new ScheduleEntry(
              new LocalTime(e.hour, e.minute),
              Collections.unmodifiableList(deviceInfo.modes).get(e.mode)));
        }
      }

      // Only a fully valid payload replaces the entries and clears the dirty and pending flags.
      if (this.valid) {
        this.events = events_;
        Collections.sort(this.events);

        this.setDirty(false);
        this.pendingChange = false;
      }

    }

  }

  // returns the six events of this day for a ScheduleString, or null if the day is not ready.
  public List<Event> getEntries() {

    // A day that is not ready is marked dirty and gives null.
    if (!valid || refreshing) {
      this.setDirty(true);
      return null;
    }

    final List<Event> ret = new ArrayList<Event>(6);
    synchronized (this) {
      // The day stays refreshing until the master's echo reaches updateDay and reset().
      setRefreshing(true);

      // Always six events. Only the first six sorted entries are written, and free slots become
      // 24:60 with mode 0, which reset() skips; e.g. two entries plus four padding events.
      for (int i = 0; i < 6; i++) {
        final Event e = new Event();
        if (i < events.size()) {
          final ScheduleEntry e1 = events.get(i);
          e.minute = e1.time.getMinuteOfHour();
          e.hour = e1.time.getHourOfDay();
          e.mode = Collections.unmodifiableList(deviceInfo.modes).indexOf(e1.mode);
        } else {
          e.hour = 24;
          e.minute = 60;
          e.mode = 0;
        }

        ret.add(e);
      }

      dirty = false;

    }

    notifyListeners(ChangeEvent.CHANGE);
    return ret;
  }

  @Override
  public List<EnumStateInfo> getModeStates() {
    return Collections.unmodifiableList(deviceInfo.modes);
  }

  @Override
  public boolean commit() { return false; }

}
