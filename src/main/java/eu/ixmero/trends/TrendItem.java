package eu.ixmero.trends;

import org.apache.commons.lang3.a.b_2;
import org.joda.time.l;

public class TrendItem implements Comparable<Object>
{
	public Long date;

	public Integer seq;

	public Integer state;

	public Object value;

	@Override
	public int compareTo(final Object oth)
	{
		final TrendItem other = (TrendItem) oth;
		// Ordering uses only date, and a null item or date compares as 0, so in a sorted set items
		// with equal or missing dates count as one and only one is kept.
		return other != null && date != null && other.date != null ? date.compareTo(other.date) : 0;
	}

	@Override
	public String toString()
	{
		return "[" + seq + "] " + new l(date) + " : " + value;
	}

	@Override
	public boolean equals(final Object oth)
	{
		if (this == oth) {
			return true;
		}
		if (oth == null) {
			return false;
		}
		if (getClass() != oth.getClass()) {
			return false;
		}
		final TrendItem other = (TrendItem) oth;
		return new b_2().f(seq, other.seq).f(date, other.date).f(state, other.state).f(value, other.value).bbs;
	}

	@Override
	public int hashCode()
	{
		return new org.apache.commons.lang3.a.c_2().J(seq).J(date).J(state).J(value).bbu;
	}
}
