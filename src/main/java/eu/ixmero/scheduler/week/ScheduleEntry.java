/*
 * Holds one switching time of a day and the mode it selects; entries sort by time alone.
 */
package eu.ixmero.scheduler.week;

import eu.ixmero.info.deviceinfo.EnumStateInfo;

import org.joda.time.LocalTime;

/**
 * Class representing the single entry in the {@link DaySchedule} table. Contains the time and
 * the mode to be set.
 */
public final class ScheduleEntry implements Comparable<ScheduleEntry> {

  public LocalTime time;
  public EnumStateInfo mode;

  /**
   * Entries with the same time compare equal whatever their modes.
   */
  @Override
  public int compareTo(final ScheduleEntry obj) {
    return this.compareTime(obj);
  }

  public ScheduleEntry(final LocalTime time, final EnumStateInfo mode) {
    this.time = time;
    this.mode = mode;
  }

  public int compareTime(final ScheduleEntry s) {
    if (time.isBefore(s.time)) {
      return -1;
    } else if (time.isAfter(s.time)) {
      return 1;
    }

    return 0;
  }

  /**
   * Only minutes are padded: 7:05 gives "7:05", 14:30 gives "14:30".
   */
  public String formatTime() {
    final int minutes = time.getMinuteOfHour();

    if (minutes < 10) {
      return time.getHourOfDay() + ":" + "0" + minutes;
    }

    return time.getHourOfDay() + ":" + minutes;
  }

  /**
   * Clamps to 0..1439 minutes of the day: 1500 becomes 23:59, -5 becomes 0:00, 125 becomes 2:05.
   */
  public void setMinutes(final int i) {
    int minutes = i;

    if (minutes < 0) {
      minutes = 0;
    }

    if (minutes >= 24 * 60) {
      minutes = 24 * 60 - 1;
    }

    time = new LocalTime(minutes / 60, minutes % 60);
  }
}
