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
		// Ordering uses only date, and a null item or date compares as 0, so in a sorted set items
		// with equal or missing dates count as one and only one is kept.
		return other != null && date != null && other.date != null ? date.compareTo(other.date) : 0;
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
