/*
 * Wraps a call to restartPolling for one controller as a Runnable.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.ft12.Controller;

final class AlarmsActivityStoreRunnable implements Runnable {

	/**
	 * Only the controller is captured and no page is held, because restartPolling is called
	 * statically with the controller alone.
	 */
	private final Controller target;

	private AlarmsActivityStoreRunnable(Controller target)
	{
		this.target = target;
	}

	public static Runnable create(Controller target)
	{
		return new AlarmsActivityStoreRunnable(target);
	}

	@Override
	public final void run()
	{
		AlarmsActivity.DeviceAlarmsPage.restartPolling(target);
	}
}
