/*
 * Holds one calendar date pattern in controller-style fields, where 0xFF in day, month or year
 * means any value, month 13 and 14 mean odd and even months, and the year is stored as an offset
 * from 1900. Setters check ranges and return false, leaving the field unchanged, when a value is
 * out of range. fromDate and today fill a pattern from a Joda LocalDate through those setters.
 * toDate turns a fully concrete pattern back into a LocalDate, and toString renders day.month.year
 * with ?? placeholders.
 */
package eu.ixmero.schedule.event;

import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.util.AppLog;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.joda.time.LocalDate;

public final class DatePattern implements Serializable, Cloneable {

	private static final long serialVersionUID = -7986883149635018762L;
	
	/**
	 * Stays 0xFF (any) until a setter stores 1-31, so a new pattern reads as any day, any month
	 * and any year.
	 */
	public int day = 0xFF;			// 1-31 / 0xFF
	public int month = 0xFF;		// 1-12 : 13 = odd, 14 = even / 0xFF
	/**
	 * Example: 2024 is stored as 124, and getYear adds the 1900 back.
	 */
	public int year = 0xFF;			// offset from 1900 (2000-2154) / 0xFF
	
	public DayOfWeek dayOfWeek = DayOfWeek.ANY;

	/**
	 * A null from fromClimatixDate returns false but leaves dayOfWeek null rather than ANY;
	 * toString treats null the same as ANY.
	 */
	public final boolean setDayOfWeekFromDate(final long value) {
		dayOfWeek = DayOfWeek.fromClimatixDate(value);
		if (dayOfWeek == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts 1-31 or 0xFF, so 0 or 32 return false and keep the previous day; the check does not
	 * depend on the month.
	 */
	public final boolean setDayOfMonth(final long value) {
		if (value < 1 && value != 0xFF) {
			return false;
		}
		if(value > 31 && value != 0xFF) {
			return false;
		}
		this.day = (int)value;
		return true;
	}
	
	/**
	 * Accepts 1-14 or 0xFF, so odd (13) and even (14) can be stored here even though toDate
	 * rejects them.
	 */
	public final boolean setMonth(final long value) {
		if (value < 1 && value != 0xFF) {
			return false;
		}
		if(value > 14 && value != 0xFF) {
			return false;
		}
		this.month = (int)value;
		return true;
	}

	/**
	 * Takes the stored offset directly, unlike setFullYear: 124 stores 2024, 255 stores any, and
	 * 99 or 256 return false.
	 */
	public final boolean setYear(final long value) {
		// Offset from 1900: 100-254 for 2000-2154, 0xFF = any
		if (value < 100) {
			return false;
		}
		if(value > 0xFF) {
			return false;
		}
		this.year = (int)value;
		return true;
	}

	/**
	 * A null date yields an all-wildcard pattern. Years outside 2000-2154 are refused by
	 * setFullYear, so 1999-05-04 becomes 4.5.???? with the year left at any.
	 */
	public static DatePattern fromDate(final LocalDate value) {
		final DatePattern date = new DatePattern();

		if (value == null) {
			return date;
		}
		
		date.setDayOfMonth(value.getDayOfMonth());
		date.setMonth(value.getMonthOfYear());
		date.setFullYear(value.getYear());
		
		return date;
	}
	
	/**
	 * Null resets the field to ANY and reports false, so dayOfWeek is never left null by this
	 * setter.
	 */
	public final boolean setDayOfWeek(final DayOfWeek value) {
		if (value == null) {
			dayOfWeek = DayOfWeek.ANY;
			return false;
		}
		this.dayOfWeek = value;
		return true;
	}

	public final boolean isDayAny() {
		return this.day == 0xFF;
	}

	public final boolean isMonthAny() {
		return this.month == 0xFF;
	}
	
	private boolean isOdd() {
		return this.month == 13;
	}

	private boolean isEven() {
		return this.month == 14;
	}
	
	/**
	 * Adds 1900 without checking for the wildcard, so an any year gives 2155 (255 + 1900); check
	 * isYearAny first.
	 */
	public final int getYear() {
		return year + 1900;
	}
	
	/**
	 * Stores the offset from 1900, mapping 2000-2154 to 100-254 and keeping 255 reserved for any.
	 */
	public final boolean setFullYear(final int year) {
		if (year < 2000 || year > 2154) {
			return false;
		}
		
		this.year = year - 1900;
		return true;
	}
	
	public final boolean isYearAny() {
		return this.year == 0xFF;
	}

	// A concrete calendar date: no wildcards and no odd/even month
	private boolean isValid() {
		if (isDayAny()) {
			return false;
		}
		if (isMonthAny()) {
			return false;
		}
		if (isOdd() || isEven()) {
			return false;
		}
		if (isYearAny()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns null unless day, month and year are all concrete and the month is 1-12; dayOfWeek is
	 * not checked against the date.
	 */
	public final LocalDate toDate() {
		if (!isValid()) {
			return null;
		}
		return new LocalDate(getYear(), this.month, this.day);
	}

	/**
	 * Same steps as fromDate, applied to the current system date.
	 */
	public static DatePattern today() {
		final LocalDate value = LocalDate.now();
		final DatePattern date = new DatePattern();
		
		date.setDayOfMonth(value.getDayOfMonth());
		date.setMonth(value.getMonthOfYear());
		date.setFullYear(value.getYear());
		
		return date;
	}
	
	@Override
	public final String toString() {
		// Example: day 4, month 13, year 124 with no weekday renders 4.ODD.2024; when all three
		// fields are any, only the weekday name or ? is shown.
		String result = "";

		// Only a day of week
		if (this.day == 0xFF && this.month == 0xFF && this.year == 0xFF) {
			if (this.dayOfWeek == null || this.dayOfWeek == DayOfWeek.ANY || this.dayOfWeek == DayOfWeek.EXCEPTION) {
				result += "?";
			} else {
				result += DayOfWeek.getLocalizedDayName(this.dayOfWeek, null, false);
			}
			
		// Day.Month.Year with wildcards
		} else {
			// ANY and EXCEPTION are left out of the text, as in the weekday-only branch above.
			if (this.dayOfWeek != null && this.dayOfWeek != DayOfWeek.ANY && this.dayOfWeek != DayOfWeek.EXCEPTION) {
				result += DayOfWeek.getLocalizedDayName(this.dayOfWeek, null, false) + " ";
			}
	
			if (this.day == 0xFF) {
				result += "??";
			} else {
				result += this.day;
			}

			result += ".";
			
			if (this.month == 0xFF) {
				result += "??";
			} else {
				if (this.isOdd()) {
					result += "ODD";
				} else if (this.isEven()) {
					result += "EVEN";
				} else {
					result += this.month;
				}
			}

			result += ".";

			if (this.year == 0xFF) {
				result += "????";
			} else {
				result += (this.year + 1900);
			}
		}
		
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {

		if (this == obj)
			return true;
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		// object must be DatePattern at this point
		final DatePattern test = (DatePattern)obj;
		// All four fields take part, so the same date with a different weekday is unequal.
		return
				// state fields - compare plain values
				new org.apache.commons.lang3.builder.EqualsBuilder().append( 
				day, test.day).append(
				month, test.month).append(
				year, test.year).append(
				dayOfWeek, test.dayOfWeek).isEquals();
	}
 
	@Override
	public final int hashCode() {
		// Built from the same four fields as equals, so equal patterns give equal hashes.
		return new org.apache.commons.lang3.builder.HashCodeBuilder().append(day).append(month).append(year).append(dayOfWeek).toHashCode();
	}
	
	@Override
	public final Object clone() {
		return copyObject();
	}

	/**
	 * Shallow field copy via Object.clone; on CloneNotSupportedException it logs the exception and
	 * returns null, which clone passes on.
	 */
	private DatePattern copyObject() {
		try {
			return (DatePattern)super.clone();
		} catch (final CloneNotSupportedException e) {
			AppLog.log(Level.ERROR, e);
		}
		return null;
	}
}
