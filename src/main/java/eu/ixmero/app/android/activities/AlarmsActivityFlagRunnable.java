/*
 * Defers a call to updateDeleteButton on a device alarms page, carrying a boolean fixed when the
 * runnable is created.
 */
package eu.ixmero.app.android.activities;

final class AlarmsActivityFlagRunnable implements Runnable {

	private final AlarmsActivity.DeviceAlarmsPage owner;
	/**
	 * Set once in create and passed unchanged on every run, so a late run still uses the value
	 * from creation time.
	 */
	private final boolean flag;

	private AlarmsActivityFlagRunnable(AlarmsActivity.DeviceAlarmsPage owner, boolean flag)
	{
		this.owner = owner;
		this.flag = flag;
	}

	public static Runnable create(AlarmsActivity.DeviceAlarmsPage owner, boolean flag)
	{
		return new AlarmsActivityFlagRunnable(owner, flag);
	}

	@Override
	public final void run()
	{
		AlarmsActivity.DeviceAlarmsPage.updateDeleteButton(owner, flag);
	}
}
