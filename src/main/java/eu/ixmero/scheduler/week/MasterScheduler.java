/*
 * Coordinates all slave schedulers over one shared set of controller strings: eight day strings
 * and one synchronization string, each wrapped in a StringValue. Slaves put positions or snapshots
 * on the two queues under queueLock, and the SchedulerWorker thread started here takes them one at
 * a time, locks through the synchronization string, reads or writes the days and releases through
 * unlock. Day listeners parse each echoed day string, count down dayLatch for the held scheduler
 * and pass the payload to the slaves registered at its index. The synchronization listener stores
 * each value and notifies mutex, which is how the worker sees the controller's answers.
 */
package eu.ixmero.scheduler.week;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.StringValue;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.info.deviceinfo.JsonSchedulerMasterDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Master which serializes the access of all slave schedulers to the shared day strings and the
 * synchronization string.
 */
public final class MasterScheduler extends BaseDevice {

  /**
   * Set when a read lock is requested; the worker measures elapsed time against it to keep latch
   * waits inside the lock timeout.
   */
  long lockStartTime;
  /**
   * Scheduler being processed and its snapshot, if any; set by the worker and cleared by unlock
   * under queueLock, null while idle.
   */
  Integer currentSchedulerNumber;
  SchedulerSnapshot currentSnapshot;

  CountDownLatch dayLatch;

  List<StringValue> dayUnits = new ArrayList<StringValue>(8);

  StringValue syncStringUnit;

  // slave schedulers registered for each scheduler position
  List<Set<SlaveScheduler>> schedulerSlaves = new ArrayList<Set<SlaveScheduler>>(100);

  /**
   * Guards both queues and the current fields; the worker waits on it until either queue has work.
   */
  final Object queueLock = new Object();
  ArrayDeque<Integer> pendingQueue = new ArrayDeque<Integer>();
  ArrayDeque<SchedulerSnapshot> pendingSnapshots = new ArrayDeque<SchedulerSnapshot>();

  // Guards the exchange over the synchronization string.
  final Object mutex = new Object();
  /**
   * Cleared to null by the worker before each refresh, so a null after the wait means no answer
   * arrived.
   */
  String syncString;

  /**
   * Ten characters, exactly the uid width of SyncString, so the worker can tell its own lock from
   * another master's.
   */
  String randomId;

  public MasterScheduler(final JsonSchedulerMasterDeviceInfo info) {
    super(info);

    // Known only when the synchronization string and every day string are known; otherwise the
    // first non-known status is reported, the synchronization string checked first.
    this.state = new EmptyValue() {
      @Override
      public ValueStatus getStatus() {

        if (syncStringUnit.getStringValue().getStatus() != ValueStatus.KNOWN) {
          return syncStringUnit.getStringValue().getStatus();
        }

        for (final StringValue dayUnit : dayUnits) {
          if (dayUnit.getStringValue().getStatus() != ValueStatus.KNOWN) {
            return dayUnit.getStringValue().getStatus();
          }
        }

        return ValueStatus.KNOWN;
      }
    };

    randomId = org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(10);

    // One set for each two-digit scheduler number, 0 to 99.
    for (int i = 0; i < 100; i++) {
      schedulerSlaves.add(new HashSet<SlaveScheduler>());
    }

    // create all day daySchedule.
    for (int i = 0; i < 8; i++) {
      final int dayNumber = i;

      final StringDeviceInfo inf =
          new StringDeviceInfo(DayOfWeek.fromInt(i) + " Universal");
      inf.setControllerId(info.getControllerId());
      inf.getReadBinding().copyFrom(info.getDayBinding(DayOfWeek.fromInt(i)));
      inf.writeBinding.copyFrom(info.getDayBinding(DayOfWeek.fromInt(i)));
      final StringValue dayUnit = new StringValue(inf);
      dayUnits.add(dayUnit);

      dayUnit.addListener(false, ChangeEvent.ALWAYS, new Refreshable() {

        int dayIndex = dayNumber;

        @Override
        public void refresh() {
          AppLog.info("SCHEDULER "
              + currentSchedulerNumber
              + ", DAY "
              + dayIndex
              + " UPDATED: "
              + dayUnit.getStringValue().getValue());
          try {
            final ScheduleString s = ScheduleString.parse(dayUnit.getStringValue().getValue());

            int schedulerIndex;
            synchronized (queueLock) {

              // A day string that does not parse carries no index, so it is attributed to the held
              // scheduler; with none held it is dropped, otherwise slaves get null and mark that
              // day unknown.
              if (s == null && currentSchedulerNumber == null) {
                return;
              } else if (s != null) {
                schedulerIndex = s.index;
              } else {
                schedulerIndex = currentSchedulerNumber;

              }

              // Only echoes for the held scheduler count toward the worker's latch.
              if ((dayLatch != null) && (schedulerIndex == currentSchedulerNumber)) {
                dayLatch.countDown();
              }
            }

            // we should update each slave scheduler device
            for (final SlaveScheduler x : schedulerSlaves.get(schedulerIndex)) {
              x.updateDay(dayIndex, s);
            }
          } catch (final Exception ex) {
            AppLog.warn("Countdown error", ex);
          }
        }
      });
    }

    final StringDeviceInfo inf = new StringDeviceInfo("Synchronization String");
    inf.setControllerId(info.getControllerId());
    inf.getReadBinding().copyFrom(info.syncStringBinding);
    inf.writeBinding.copyFrom(info.syncStringBinding);
    syncStringUnit = new StringValue(inf);
    syncStringUnit.addListener(true, ChangeEvent.ALWAYS, () -> {

      // Taking mutex lets the notify reach the worker waiting after its refresh or write.
      synchronized (mutex) {
        syncString = syncStringUnit.getStringValue().getValue();
        mutex.notify();
      }
    });

    // Started last because the worker uses the units and listeners set up above.
    final Thread t = new Thread(SchedulerWorker.create(this), "JsonSchedulerMaster Worker");
    t.start();

  }

  /**
   * Fixed 19-character layout: valid flag at 0 ('1' is valid), two-digit version at 1-2,
   * ten-character uid at 3-12, two-digit scheduler number at 13-14, three-digit timeout in seconds
   * at 15-17, state at 18.
   */
  static final class SyncString {

    char state;

    boolean valid;
    int version;
    String uid;
    int schedulerNumber;
    int timeoutSeconds;

    public static SyncString parse(final String value) {
      // A wrong length or non-numeric field gives null, which the worker treats as a free lock.
      if ((value == null) || (value.length() != 19)) {
        return null;
      }

      try {

        final String sVersion = value.substring(1, 3);
        final String sSchedNumber = value.substring(13, 15);
        final String sTimeout = value.substring(15, 18);

        final SyncString s = new SyncString();
        s.valid = (value.charAt(0) == '1');
        s.version = Integer.parseInt(sVersion);
        s.uid = value.substring(3, 13);
        s.schedulerNumber = Integer.parseInt(sSchedNumber);
        s.timeoutSeconds = Integer.parseInt(sTimeout);
        s.state = value.charAt(18);

        return s;
      } catch (final Exception ex) {
        AppLog.warn("Error parsing SyncString", ex);
        return null;
      }
    }

    /**
     * Valid, version 0, a ten-character uid, scheduler 7, timeout 15 and state 'r' give "1", "00",
     * uid, "07", "015", "r": 19 characters; any other length returns null.
     */
    public String build() {
      String s = (valid) ? "1" : "0";

      s += (String.format(Locale.US, "%02d", version));

      s += uid;

      s += String.format(Locale.US, "%02d", schedulerNumber);

      s += String.format(Locale.US, "%03d", timeoutSeconds);

      s += state;

      if (s.length() != 19) {
        AppLog.warn("Error building SyncString");
        s = null;
      }

      return s;
    }
  }

  static final class SchedulerSnapshot {
    int schedulerNumber = -1;
    List<String> dayStrings;

    SchedulerSnapshot() {
      dayStrings = new ArrayList<String>(8);
    }

    /**
     * Equal by scheduler number alone, so removing a new snapshot from the deque drops an earlier
     * one for the same position; an Integer of that number also matches.
     */
    @Override
    public boolean equals(final Object o) {
      if (o == null) {
        return false;
      }

      if (o instanceof SchedulerSnapshot) {
        final SchedulerSnapshot s = (SchedulerSnapshot) o;
        if (schedulerNumber == s.schedulerNumber) {
          return true;
        }
      } else if (o instanceof Integer) {
        return ((Integer) o).equals(schedulerNumber);
      }

      return false;
    }
  }

  @Override
  public StatusValue getState() {
    return super.getState();
  }

  public static EmptyValue createKnownState() {
    final EmptyValue ret = new EmptyValue();
    ret.setStatus(ValueStatus.KNOWN);
    return ret;
  }

  /**
   * Clears the current scheduler first so late echoes stop counting, then writes a string starting
   * with '0', which parses as not valid and so frees the lock; the wait lets the listener take the
   * echo for up to a second.
   */
  final void unlock(final long overall) throws InterruptedException {
    synchronized (mutex) {
      synchronized (queueLock) {
        currentSchedulerNumber = null;
        dayLatch = null;
        currentSnapshot = null;
      }

      syncStringUnit.setValue("0000000000000000000");

      mutex.wait(1000);
    }
  }

  /**
   * Empty: reading and writing are driven by the worker thread.
   */
  @Override
  public void refresh(boolean changedOnly, boolean commit) { }

  @Override
  public boolean isInitial() { return false; }

  @Override
  public String toStringValue(Object x) { return null; }
}
