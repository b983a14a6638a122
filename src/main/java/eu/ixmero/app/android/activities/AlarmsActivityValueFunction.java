/*
 * Adapts a device alarms page to the Mapper interface so its alarm devices can be fetched through
 * map.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.generic.Mapper;

final class AlarmsActivityValueFunction implements Mapper {

	private final AlarmsActivity.DeviceAlarmsPage owner;

	AlarmsActivityValueFunction(AlarmsActivity.DeviceAlarmsPage owner)
	{
		this.owner = owner;
	}

	@Override
	public final Object map(Object input)
	{
		// The result comes from the owner page only, so any input, including null, leads to the
		// same call.
		return AlarmsActivity.DeviceAlarmsPage.getAlarmDevices(owner);
	}
}
