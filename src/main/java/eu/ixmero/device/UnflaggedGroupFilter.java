/*
 * Accepts DeviceGroups whose excluded flag is clear; getIncludedSubGroups filters direct subgroups
 * through this one shared instance.
 */
package eu.ixmero.device;

final class UnflaggedGroupFilter implements org.apache.commons.collections4.Predicate
{
	private static final UnflaggedGroupFilter INSTANCE = new UnflaggedGroupFilter();
	
	private UnflaggedGroupFilter()
	{}
	
	public final static org.apache.commons.collections4.Predicate getInstance()
	{
		return INSTANCE;
	}
	
	@Override
	public final boolean evaluate(Object object)
	{
		return !(((DeviceGroup) object).excluded);
	}
}
