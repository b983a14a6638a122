package eu.ixmero.trends;

import eu.ixmero.util.CustomerConfig;

import org.joda.time.b_2;
import org.joda.time.f_2;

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
	 * With a reduced feature set only the first four intervals are offered, so EVERYTHING is not
	 * among them. This is decided once, when the class loads.
	 */
	public static TrendsInterval[] values = CustomerConfig.isReducedFeatureSet() ? new TrendsInterval[]
	{
			LAST_HOUR, LAST_24_HOURS, LAST_WEEK, LAST_MONTH
	} : TrendsInterval.values();

	public final Long sinceMillis()
	{
		final b_2 now = b_2.b(f_2.bgg);
		switch (this)
		{
			case LAST_HOUR :
				return now.dn(1).bgI;
			case LAST_24_HOURS :
				return now.dm(1).bgI;
			case LAST_WEEK :
				return now.dl(1).bgI;
			case LAST_MONTH :
				return now.dk(1).bgI;
			case LAST_3_MONTHS :
				return now.dk(3).bgI;
			case LAST_6_MONTHS :
				return now.dk(6).bgI;
			case LAST_YEAR :
				return now.dj(1).bgI;
			// EVERYTHING has no lower bound, so callers get null.
			default :
				return null;
		}
	}
}
