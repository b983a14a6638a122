/*
 * Accepts DeviceGroups whose excluded flag is set; getExcludedSubGroups filters direct subgroups
 * through this one shared instance.
 */
package eu.ixmero.device;

final class FlaggedGroupFilter implements org.apache.commons.collections4.Predicate
{
	private static final FlaggedGroupFilter INSTANCE = new FlaggedGroupFilter();
	
	private FlaggedGroupFilter()
	{}
	
	public final static org.apache.commons.collections4.Predicate getInstance()
	{
		return INSTANCE;
	}

	@Override
	public final boolean evaluate(Object object)
	{
		return ((DeviceGroup) object).excluded;
	}
}
