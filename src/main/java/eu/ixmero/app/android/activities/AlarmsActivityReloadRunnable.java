/*
 * Wraps a call to showLoading for one device alarms page so it can be handed on as a Runnable;
 * each run repeats that same call.
 */
package eu.ixmero.app.android.activities;

final class AlarmsActivityReloadRunnable implements Runnable {

	private final AlarmsActivity.DeviceAlarmsPage owner;

	private AlarmsActivityReloadRunnable(AlarmsActivity.DeviceAlarmsPage owner)
	{
		this.owner = owner;
	}

	public static Runnable create(AlarmsActivity.DeviceAlarmsPage owner)
	{
		return new AlarmsActivityReloadRunnable(owner);
	}

	@Override
	public final void run()
	{
		AlarmsActivity.DeviceAlarmsPage.showLoading(owner);
	}
}
