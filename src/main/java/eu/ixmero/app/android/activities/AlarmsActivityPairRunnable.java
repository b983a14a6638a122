/*
 * Defers showing the alarms of one device on a device alarms page: create captures the page and
 * the device, and run passes both to showAlarms.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.alarm.AlarmManagerDevice;

final class AlarmsActivityPairRunnable implements Runnable {

	private final AlarmsActivity.DeviceAlarmsPage owner;
	/**
	 * Held by reference, so a later run sees any change made to this device object after create.
	 */
	private final AlarmManagerDevice value;

	private AlarmsActivityPairRunnable(AlarmsActivity.DeviceAlarmsPage owner, AlarmManagerDevice value)
	{
		this.owner = owner;
		this.value = value;
	}

	public static Runnable create(AlarmsActivity.DeviceAlarmsPage owner, AlarmManagerDevice value)
	{
		return new AlarmsActivityPairRunnable(owner, value);
	}

	@Override
	public final void run()
	{
		AlarmsActivity.DeviceAlarmsPage.showAlarms(owner, value);
	}
}
