/*
 * Defers a call to reload on a launcher activity, with a boolean chosen at creation time.
 */
package eu.ixmero.app.android.activities;

final class LauncherActivityFlagRunnable implements Runnable {

	private final LauncherActivity activity;
	private final boolean flag;

	private LauncherActivityFlagRunnable(LauncherActivity activity, boolean flag)
	{
		this.activity = activity;
		this.flag = flag;
	}

	public static Runnable create(LauncherActivity activity, boolean flag)
	{
		return new LauncherActivityFlagRunnable(activity, flag);
	}

	@Override
	public final void run()
	{
		// Uses the flag given to create, not any value the activity holds when this runs.
		activity.reload(flag);
	}
}
