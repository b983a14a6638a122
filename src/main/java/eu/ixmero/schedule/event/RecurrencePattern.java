/*
 * Describes a recurring day by week of month, month and day of week, each defaulting to any, and
 * renders it as an English phrase. The week and month setters take controller codes: week 1-6 with
 * 6 meaning last, month codes including 13 for odd and 14 for even months, and 0xFF for any. The
 * nested Month and WeekOfMonth enums map those codes to the names that toString prints.
 */
package eu.ixmero.schedule.event;

import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.util.AppLog;

import java.io.Serializable;

import org.apache.log4j.Level;

public final class RecurrencePattern implements Serializable, Cloneable {

  private static final long serialVersionUID = -7986883149635018762L;
  
  /**
   * 0xFF means any, so a new pattern reads as every day.
   */
  public int week = 0xFF;
  public int month = 0xFF;

  public DayOfWeek dayOfWeek = DayOfWeek.ANY;
  
  /**
   * A null from fromClimatixDate returns false but leaves dayOfWeek null rather than ANY.
   */
  public final boolean setDayOfWeekFromDate(final long value) {
    dayOfWeek = DayOfWeek.fromClimatixDate(value);
    if (dayOfWeek == null) {
      return false;
    }
    return true;
  }

  /**
   * Accepts 1 up to 15 or 0xFF; values 0 or 16-254 return false and leave month unchanged.
   */
  public final boolean setMonth(final long value) {
    if (value < 1 || (value > 15 && value != 0xFF)) {
      return false;
    }
    this.month = (int)value;
    return true;
  }

  /**
   * Accepts 1-6 or 0xFF; for example 7 returns false and keeps the previous week.
   */
  public final boolean setWeekOfMonth(final long value) {
    if (value < 1 || (value > 6 && value != 0xFF)) {
      return false;
    }
    this.week = (int)value;
    return true;
  }
  
  public final boolean isMonthAny() {
    return this.month == 0xFF;
  }

  public final boolean isWeekAny() {
    return this.week == 0xFF;
  }

  @Override
  public final String toString() {
    String result = "";

    // Covers the four combinations of week and weekday being set or any. Example: week 6, a
    // weekday set and month any gives LAST, the weekday and " in a month"; with week and weekday
    // both any it reads Every day.
    if (this.week == 0xFF && this.dayOfWeek == DayOfWeek.ANY) {
      result += "Every day";
    } else if (this.week != 0xFF && this.dayOfWeek == DayOfWeek.ANY) {
      result += "Every day in " + WeekOfMonth.weekFromNumber(this.week) + " week";
      if (isMonthAny())
        result += " in a month";
    } else if (this.week == 0xFF && this.dayOfWeek != DayOfWeek.ANY) {
      result += "Every " + this.dayOfWeek;
    } else if (this.week != 0xFF && this.dayOfWeek != DayOfWeek.ANY) {
      result += WeekOfMonth.weekFromNumber(this.week) + " " + this.dayOfWeek;
      if (isMonthAny())
        result += " in a month";
    }
    
    // Month
    if (!this.isMonthAny()) {
      switch (Month.monthFromNumber(month)) {
        case ODD:
          result += " in every odd month";
          break;
        case EVEN:
          result += " in every even month";
          break;
        default:
          result += " in " + Month.monthFromNumber(month).toString();          
      }      
    }
    
    return result;
  }
  
  /**
   * Named month codes; ODD and EVEN are the 13 and 14 accepted by setMonth, and ANY is 0xFF.
   */
  public enum Month
  {
    JANUARY (1),
    FEBRUARY (2),
    MARCH (3),
    APRIL (4),
    MAY (5),
    JUNE (6),
    JULY (7),
    AUGUST (8),
    SEPTEMBER (9),
    OCTOBER (10),
    NOVEMBER (11),
    DECEMBER (12),
    ODD (13),
    EVEN (14),
    ANY (0xFF);

    public final int number;
    
    // here is the private constructor
    private Month(int number) { 
        this.number = number;
    }
    
    /**
     * Returns null for any code not listed, such as 0 or 15.
     */
    public static Month monthFromNumber(int in)
    {
      switch(in)
      {
        case 1: return JANUARY;
        case 2: return FEBRUARY;
        case 3: return MARCH;
        case 4: return APRIL;
        case 5: return MAY;
        case 6: return JUNE;
        case 7: return JULY;
        case 8: return AUGUST;
        case 9: return SEPTEMBER;
        case 10: return OCTOBER;
        case 11: return NOVEMBER;
        case 12: return DECEMBER;
        case 13: return ODD;
        case 14: return EVEN;
        case 0xFF: return ANY;
      }
      return null;
    }
  }

  /**
   * Week-of-month codes as used by setWeekOfMonth; the constant names are what toString prints.
   */
  public enum WeekOfMonth
  {
    FISRT (1),
    SECOND (2),
    THIRD (3),
    FOURTH (4),
    FIFTH (5),
    LAST (6),
    ANY (0xFF);

    public final int number;
    
    private WeekOfMonth(int number) { 
        this.number = number;
    }
    
    /**
     * Returns null for codes other than 1-6 and 0xFF.
     */
    public static WeekOfMonth weekFromNumber(int in)
    {
      switch(in)
      {
        case 1: return FISRT;
        case 2: return SECOND;
        case 3: return THIRD;
        case 4: return FOURTH;
        case 5: return FIFTH;
        case 6: return LAST;
        case 0xFF: return ANY;
      }
      return null;
    }    
  }
    
  @Override
  public final boolean equals(Object obj) {

      if (this == obj)
          return true;
      if ((obj == null) || (obj.getClass() != this.getClass()))
          return false;
      // object must be RecurrencePattern at this point
      final RecurrencePattern test = (RecurrencePattern)obj;
      // Compares week, month and dayOfWeek, the same three fields hashCode uses.
      return
              // state fields - compare plain values
              new org.apache.commons.lang3.builder.EqualsBuilder().append( 
              week, test.week).append(
              month, test.month).append(            
              dayOfWeek, test.dayOfWeek).isEquals();
  }
  
  @Override
  public final int hashCode() {
      return new org.apache.commons.lang3.builder.HashCodeBuilder().append(week).append(month).append(dayOfWeek).toHashCode();
  }
  
  @Override
  public final Object clone() {
    return copyObject();
  }

  /**
   * Shallow copy via Object.clone; a CloneNotSupportedException is logged and null returned.
   */
  private RecurrencePattern copyObject() {
    try {
      return (RecurrencePattern)super.clone();
    } catch (final CloneNotSupportedException e) {
      AppLog.log(Level.ERROR, e);
    }
    return null;
  }  
}
