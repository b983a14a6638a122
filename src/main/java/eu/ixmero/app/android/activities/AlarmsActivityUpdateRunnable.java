package eu.ixmero.app.android.activities;

final class AlarmsActivityUpdateRunnable implements Runnable {

	private final AlarmsActivity.DeviceAlarmsPage owner;

	private AlarmsActivityUpdateRunnable(AlarmsActivity.DeviceAlarmsPage owner)
	{
		this.owner = owner;
	}

	public static Runnable create(AlarmsActivity.DeviceAlarmsPage owner)
	{
		return new AlarmsActivityUpdateRunnable(owner);
	}

	@Override
	public final void run()
	{
		// Clears the page's items each time this runs, before the alarms are listed again.
		owner.clearItems();
	}
}
