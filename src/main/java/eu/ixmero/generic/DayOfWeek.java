package eu.ixmero.generic;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import eu.ixmero.util.AppLog;
import org.apache.log4j.Level;

/**
 * The 7 days of the week. 
 * Day of week, Monday, has number value 0, but when we use usual day number,
 * we use value according to Calendar.
 */
public enum DayOfWeek {
	MONDAY(0),
	TUESDAY(1),
	WEDNESDAY(2),
	THURSDAY(3),
	FRIDAY(4),
	SATURDAY(5),
	SUNDAY(6),
	
	/**
	 * EXCEPTION and ANY are not weekdays, so getWeek, getWorkingDays and getWeekend never include
	 * them.
	 */
	EXCEPTION(7),
	ANY(0xFE);
	
	private DayOfWeek(int numVal) {
		this.numVal = numVal;
	}

	/**
	 * integer value of the day of week. Monday has value 0
	 */
	private int numVal;


	
	/** day for its number value, 0xFE is ANY */
	public static DayOfWeek fromInt(int dayNumber) {
		switch(dayNumber) {
			case 0:
				return MONDAY;
			case 1:
				return TUESDAY;
			case 2:
				return WEDNESDAY;
			case 3:
				return THURSDAY;
			case 4:
				return FRIDAY;
			case 5:
				return SATURDAY;
			case 6:
				return SUNDAY;
			case 7:
				return EXCEPTION;
			case 0xFE:
				return ANY;
			default: return null;
		}
	}

	final public int toInt() {
		return numVal;
	}

	/**
	 * get day followed day specified by arg.
	 * Sunday is followed by Monday
	 */
	public static DayOfWeek getNextDay(DayOfWeek day) {
		if (day==EXCEPTION) return EXCEPTION;
		int val = day.numVal + 1;
		if (val == 7) val = 0;
		return fromInt(val);
	}

	/**
	 * get day preceeding day specified by arg.
	 * Monday is preceeded by Sunday
	 */
	public static DayOfWeek getPreviousDay(DayOfWeek day) {
		if (day==EXCEPTION) return EXCEPTION;
		int val = day.numVal - 1;
		if (val == -1) val = 6;
		return fromInt(val);
	}

	/** the current day of the week */
	public static DayOfWeek getCurrentDay() {
		return fromJoda(org.joda.time.DateTime.now().getDayOfWeek());
	}

	/**
	 * convert JodaTime day of week to DayOfWeek
	 */
	public static DayOfWeek fromJoda(int d) {
		// Joda numbers Monday 1 to Sunday 7, so subtracting 1 gives our 0..6. For example, Joda
		// Sunday 7 becomes 6, which is SUNDAY. Values outside 1..7 give null.
		return fromInt(d-1);
	}

	/**
	 * the week
	 */
	final public static DayOfWeek[] getWeek() {
		return new DayOfWeek [] {
			MONDAY,
			TUESDAY,
			WEDNESDAY,
			THURSDAY,
			FRIDAY,
			SATURDAY,
			SUNDAY,
		};
	} 

	/**
	 * working days
	 */
	final public static DayOfWeek[] getWorkingDays() {
		return new DayOfWeek [] {
			MONDAY,
			TUESDAY,
			WEDNESDAY,
			THURSDAY,
			FRIDAY,
		};
	}

	/**
	 * the weekend
	 */
	final public static DayOfWeek[] getWeekend() {
		return new DayOfWeek [] {
			SATURDAY,
			SUNDAY,
		};
	} 

	/**
	 * get week starting by arg
	 */
	public static DayOfWeek[] getAllDays(DayOfWeek firstDay) {
		// EXCEPTION gives a one-element array instead of a week. A null or ANY first day starts the
		// week at the default locale's first day.
		if (firstDay==EXCEPTION) return new DayOfWeek[]{EXCEPTION};
		if (firstDay==null || firstDay==ANY) firstDay = getFirstDayOfWeek();
		
		DayOfWeek wk[] = new DayOfWeek[7];
		for(int n=0;n<7;++n) {
			wk[n] = firstDay;
			firstDay = getNextDay(firstDay);
		}
		return wk;
	}
	
	public static String [] getLocalizedAllDayNames(DayOfWeek firstDay,Locale locale,boolean shortNames) {
		// ANY and EXCEPTION are replaced here so that the result always holds seven names.
		if (firstDay==null || firstDay==ANY || firstDay==EXCEPTION) firstDay = getFirstDayOfWeek();
		
		DayOfWeek days[]= DayOfWeek.getAllDays(firstDay);
		String names[] = new String[days.length];
		for(int n=0;n < names.length;++n) names[n]=DayOfWeek.getLocalizedDayName(days[n],locale,shortNames);
		return names;
	}
	
	
	/** localized name */
	public static String getLocalizedDayName(DayOfWeek dow,Locale loc,boolean shortNames) {
		if(dow==null) {
			dow = DayOfWeek.getCurrentDay();
		}
		// Converts to Calendar numbering, Sunday 1 to Saturday 7, which indexes the
		// DateFormatSymbols weekday arrays. Monday 0 gives (0+1)%7+1 = 2, and Sunday 6 gives 7%7+1
		// = 1. A null locale uses the default locale.
		int calDow = ((dow.toInt()+1) %7 + 1);
		DateFormatSymbols symbols = loc==null ? DateFormatSymbols.getInstance() : DateFormatSymbols.getInstance(loc);
		return shortNames ? symbols.getShortWeekdays()[calDow] : symbols.getWeekdays()[calDow];
	}


	/**
	 * converts climatix weekday representation to ours
	 */
	public static DayOfWeek fromClimatixDate(long weekday) {
		// sunday 7
		// monday 1
		if (weekday == 255)	return ANY; // wildcard
		// Out-of-range values are logged and return null, so callers must handle null.
		if (weekday < 1 || weekday > 7) {
			AppLog.log(Level.WARN, "Invalid Climatix DayOfWeek");
			return null;
		}
		
		// For example, Climatix 7 (Sunday) gives fromInt(6), which is SUNDAY.
		return fromInt((int) (weekday - 1));
	}

	public static DayOfWeek getFirstDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		int firstDayOfWeek = cal.getFirstDayOfWeek(); // 1(SUNDAY) ... 2(MONDAY)
		
		// Maps Calendar numbering to ours. Sunday 1 gives (1+5)%7 = 6, Monday 2 gives 0, and
		// Saturday 7 gives 5.
		firstDayOfWeek = (firstDayOfWeek + 5) % 7;
		return DayOfWeek.fromInt(firstDayOfWeek);
	}
		
}
