/*
 * Tests whether an ObjectIdDevice's result holds a non-null value; TrendsDevice uses the single
 * shared instance to check that all config devices are loaded.
 */
package eu.ixmero.trends;

import eu.ixmero.device.advanced.ObjectIdDevice;

import org.apache.commons.collections4.Predicate;

final class ValuePresentPredicate implements Predicate
{
	private static final ValuePresentPredicate INSTANCE = new ValuePresentPredicate();

	@Override
	public final boolean evaluate(final Object item)
	{
		final ObjectIdDevice d = (ObjectIdDevice) item;
		return d.getResult().getValue() != null;
	}

	private ValuePresentPredicate()
	{

	}

	public static Predicate getInstance()
	{
		return INSTANCE;
	}
}
