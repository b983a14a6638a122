/*
 * Defers showProblemHeaders on the main activity with two booleans fixed at creation.
 */
package eu.ixmero.app.android.activities;

final class MainActivityFlagRunnable implements Runnable {

	private final MainActivity activity;
	private final boolean refresh;
	private final boolean flag;

	private MainActivityFlagRunnable(MainActivity activity, boolean refresh, boolean flag)
	{
		this.activity = activity;
		this.refresh = refresh;
		this.flag = flag;
	}

	public static Runnable create(MainActivity activity, boolean refresh, boolean flag)
	{
		return new MainActivityFlagRunnable(activity, refresh, flag);
	}

	@Override
	public final void run()
	{
		// Arguments keep their order, refresh then flag; swapping them in create would swap them
		// in this call.
		MainActivity.showProblemHeaders(activity, refresh, flag);
	}
}
