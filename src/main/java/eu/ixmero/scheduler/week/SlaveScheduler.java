package eu.ixmero.scheduler.week;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.scheduler.week.MasterScheduler.SchedulerSnapshot;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.info.deviceinfo.JsonSchedulerSlaveDeviceInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Level;

/**
 * Scheduler which reads and writes its days through the {@link MasterScheduler} at its position.
 */
public final class SlaveScheduler extends WeekSchedule {

  /**
   * -1 when the device info has no position. Only 0..99 registers with the master.
   */
  int position;
  MasterScheduler master;

  public SlaveScheduler(final SchedulerDeviceInfo deviceInfo) {
    super(deviceInfo);

    state = new EmptyValue() {
      private static final long serialVersionUID = -5501273001088935734L;

      @Override
      public boolean isKnown() {
        return (this.getStatus() == ValueStatus.KNOWN);
      }

      // Unknown until a master is found, a position is set and modes are configured, and while
      // the master's end state has marked it unknown.
      @Override
      public ValueStatus getStatus() {
        if ((master == null) || (position == -1) || (super.getStatus() == ValueStatus.UNKNOWN)) {
          return ValueStatus.UNKNOWN;
        }

        if (Collections.unmodifiableList(((JsonSchedulerSlaveDeviceInfo) getDeviceInfo()).modes)
            .isEmpty()) {
          return ValueStatus.UNKNOWN;
        }

        return MasterScheduler.createKnownState().getStatus();
      }
    };

    final JsonSchedulerSlaveDeviceInfo inf = (JsonSchedulerSlaveDeviceInfo) deviceInfo;
    position = (inf.position == null) ? -1 : inf.position;

    if ((Collections.unmodifiableList(inf.modes) != null)
        && !Collections.unmodifiableList(inf.modes).isEmpty()) {
      // The first configured mode is the initial state.
      currentState = Collections.unmodifiableList(inf.modes).get(0);
    }

    dayCount = inf.getDayCount();
    days = new ArrayList<>(dayCount);

    for (int i = 0; i < dayCount; i++) {
      final int dayIndex = i;
      final DaySchedule sday = new DaySchedule(deviceInfo, null);
      days.add(sday);
      sday.addListener(false, ChangeEvent.CHANGE, () -> {
          // carry the state of this day over to the next day
          final DaySchedule2 nextDay = getDay(DayOfWeek.getNextDay(DayOfWeek.fromInt(dayIndex)).toInt());
          final DaySchedule2 currentDay = getDay(dayIndex);

          if ((nextDay != null) && (currentDay != null)) {

            // with both empty, the next day starts from the current state of the scheduler
            if (currentDay.isEmpty() && isEmpty()) {
              nextDay.setState(getCurrentState());
            } else {
              nextDay.setState(currentDay.getEffectiveState());
            }
          }
      });
    }
  }

  @Override
  public int getDayCount() {
    return dayCount;
  }

  // Replaces the given day with the payload; null marks the day unknown. Not synchronized: a day
  // holding its own monitor calls into this scheduler (isEmpty), so this takes only the day's.
  public void updateDay(final int dayNumber, final ScheduleString day) {

    if (day == null) {
      if (days.size() > dayNumber) {
        days.get(dayNumber).applyStatus(ValueStatus.UNKNOWN);
      }
      return;
    }

    // A payload for another position marks the day unknown instead of applying it.
    if (position != day.index) {
      AppLog.log(Level.WARN, "Updating wrong scheduler number");
      if (days.size() > dayNumber) {
        days.get(dayNumber).applyStatus(ValueStatus.UNKNOWN);
      }
      return;
    }

    // Days beyond the configured count are ignored, although the master sends days 0..7.
    if (days.size() <= dayNumber) {
      return;
    }

    final DaySchedule ds = (DaySchedule) days.get(dayNumber);

    // Payload and rebuild happen under the day's monitor, as in DaySchedule.reset. Listeners are
    // notified outside it.
    synchronized (ds) {
      ds.dayPayload = day;
      ds.reset();
    }
    // A day read again clears the unknown mark of an earlier end state.
    state.setStatus(ValueStatus.KNOWN);

    ds.notifyListeners(ChangeEvent.CHANGE);

    notifyListeners(ChangeEvent.CHANGE);
  }

  public void setStatus(final ValueStatus status) {
    state.setStatus(status);

  }

  @Override
  public void commit() {
    final SchedulerSnapshot s = new SchedulerSnapshot();
    s.schedulerNumber = position;

    for (final DaySchedule2 x : days) {
      final DaySchedule daySchedule = (DaySchedule) x;

      final ScheduleString str = new ScheduleString();
      str.index = position;
      str.events = daySchedule.getEntries();

      s.dayStrings.add(str.serialize());
    }

    // Without a master the snapshot is dropped.
    if (master != null) {
      final MasterScheduler smaster = master;

      synchronized (smaster.queueLock) {
        // A queued plain refresh of this position is removed, and any older snapshot of it is
        // replaced, so only the latest commit is written.
        smaster.pendingQueue.remove(s.schedulerNumber);

        // we remove last snapshot ...
        smaster.pendingSnapshots.remove(s);
        smaster.pendingSnapshots.add(s);

        smaster.queueLock.notify();
      }
    }
  }

  @Override
  public void refresh(boolean changedOnly, boolean commit) {
    // Days stay refreshing until the master delivers the position's data.
    lastUpdateTime = System.currentTimeMillis();

    // every day stays refreshing until the master delivers its data
    for (final DaySchedule2 daySchedule : days) {
      synchronized (daySchedule) {
        daySchedule.setDirty(false);
        daySchedule.setRefreshing(true);
      }
    }

    // The master is looked up by masterUid. If it is not found, the days stay refreshing and the
    // next refresh tries again.
    if (master == null) {
      final BaseDevice d =
          GlobalContext.sessionManager.findOutputByUid(((JsonSchedulerSlaveDeviceInfo) this.getDeviceInfo()).masterUid);

      if ((d == null) || !(d instanceof MasterScheduler)) {
        return;
      }
      master = (MasterScheduler) d;

      final MasterScheduler m = master;
      if ((position >= 0) && (position <= 99)) {
        // receive the day updates of this position
        m.schedulerSlaves.get(position).add(this);
      }
    }

    final MasterScheduler m = master;
    final int myEnumeration = position;
    // Without a position nothing is queued, so no lock for scheduler -1 is sent.
    if (myEnumeration == -1) {
      return;
    }

    synchronized (m.queueLock) {
      // The position is queued unless it is being processed or already queued.
      if (((m.currentSchedulerNumber == null) || (myEnumeration != m.currentSchedulerNumber))
          && !m.pendingQueue.contains(myEnumeration)) {
        if (changedOnly) {
          // changedOnly refreshes go to the front of the queue, others to the back.
          m.pendingQueue.addFirst(myEnumeration);
        } else {
          m.pendingQueue.add(myEnumeration);
        }
        m.queueLock.notify();
        return;
      }

      // Reached when the position is current or already queued. changedOnly then moves the queued
      // entry to the front.
      if (changedOnly && m.pendingQueue.remove(Integer.valueOf(myEnumeration))) {
        m.pendingQueue.addFirst(myEnumeration);
        m.queueLock.notify();
      }
    }

  }

  @Override
  public String formatState(StatusValue<?> stateValue) { return null; }

  @Override
  public boolean isInitial() { return false;}

  @Override
  public void refreshStale() { }

  @Override
  public boolean reportConnection(ValueStatus status) {
    return true;
  }
}
