package eu.ixmero.device;

import eu.ixmero.device2.BaseDevice;

/**
 * Matches a group whose own device iteration includes the given device.
 */
final class ContainsDevicePredicate implements org.apache.commons.collections4.m
{
	private final BaseDevice output;
	
	private ContainsDevicePredicate(BaseDevice output)
	{
		this.output = output;
	}
	
	public final static org.apache.commons.collections4.m forDevice(BaseDevice output)
	{
		return new ContainsDevicePredicate(output);
	}

	@Override
	public final boolean j(Object object)
	{
		return org.apache.commons.collections4.g.a(org.apache.commons.collections4.h.d(((DeviceGroup)object).deviceIterator()), this.output);
	}
}
