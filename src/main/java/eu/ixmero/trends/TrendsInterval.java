/*
 * Lists time windows for trend queries and turns each into a UTC start time in epoch milliseconds.
 */
package eu.ixmero.trends;

import eu.ixmero.util.CustomerConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public enum TrendsInterval
{
	LAST_HOUR,

	LAST_24_HOURS,

	LAST_WEEK,

	LAST_MONTH,

	LAST_3_MONTHS,

	LAST_6_MONTHS,

	LAST_YEAR,

	EVERYTHING;

	/**
	 * Set once when the class loads; the reduced feature set offers only the first four windows.
	 */
	public static TrendsInterval[] values = CustomerConfig.isReducedFeatureSet() ? new TrendsInterval[]
	{
			LAST_HOUR, LAST_24_HOURS, LAST_WEEK, LAST_MONTH
	} : TrendsInterval.values();

	/**
	 * Joda clamps month arithmetic to the month's last day, e.g. March 31 minus one month gives
	 * February 28 or 29; EVERYTHING returns null, giving no start time.
	 */
	public final Long sinceMillis()
	{
		final DateTime now = DateTime.now(DateTimeZone.UTC);
		switch (this)
		{
			case LAST_HOUR :
				return now.minusHours(1).getMillis();
			case LAST_24_HOURS :
				return now.minusDays(1).getMillis();
			case LAST_WEEK :
				return now.minusWeeks(1).getMillis();
			case LAST_MONTH :
				return now.minusMonths(1).getMillis();
			case LAST_3_MONTHS :
				return now.minusMonths(3).getMillis();
			case LAST_6_MONTHS :
				return now.minusMonths(6).getMillis();
			case LAST_YEAR :
				return now.minusYears(1).getMillis();
			default :
				return null;
		}
	}
}
