/*
 * Matches a DeviceGroup whose direct base devices include the given device; findSubGroupOf uses it
 * to find the group holding a device. Evaluated objects must be DeviceGroups.
 */
package eu.ixmero.device;

import eu.ixmero.device2.BaseDevice;

final class ContainsDevicePredicate implements org.apache.commons.collections4.Predicate
{
	private final BaseDevice output;
	
	private ContainsDevicePredicate(BaseDevice output)
	{
		this.output = output;
	}
	
	public final static org.apache.commons.collections4.Predicate forDevice(BaseDevice output)
	{
		return new ContainsDevicePredicate(output);
	}

	@Override
	public final boolean evaluate(Object object)
	{
		return org.apache.commons.collections4.IterableUtils.contains(org.apache.commons.collections4.IteratorUtils.asIterable(((DeviceGroup)object).deviceIterator()), this.output);
	}
}
