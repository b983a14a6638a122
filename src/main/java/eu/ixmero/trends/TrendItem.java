package eu.ixmero.trends;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.joda.time.LocalDateTime;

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
		// Ordering uses only date, a null item compares as 0 and a missing date sorts first, so in a
		// sorted set items with equal dates, or both missing, count as one and only one is kept.
		if (other == null) {
			return 0;
		}
		if (date == null || other.date == null) {
			return date == null ? (other.date == null ? 0 : -1) : 1;
		}
		return date.compareTo(other.date);
	}

	@Override
	public String toString()
	{
		return "[" + seq + "] " + new LocalDateTime(date) + " : " + value;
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
		return new EqualsBuilder().append(seq, other.seq).append(date, other.date).append(state, other.state).append(value, other.value).isEquals();
	}

	@Override
	public int hashCode()
	{
		return new org.apache.commons.lang3.builder.HashCodeBuilder().append(seq).append(date).append(state).append(value).toHashCode();
	}
}
