package eu.ixmero.device;

/**
 * Accepts groups not marked excluded, the exact complement of FlaggedGroupFilter.
 */
final class UnflaggedGroupFilter implements org.apache.commons.collections4.m
{
	private static final UnflaggedGroupFilter INSTANCE = new UnflaggedGroupFilter();
	
	private UnflaggedGroupFilter()
	{}
	
	public final static org.apache.commons.collections4.m getInstance()
	{
		return INSTANCE;
	}
	
	@Override
	public final boolean j(Object object)
	{
		return !(((DeviceGroup) object).excluded);
	}
}
