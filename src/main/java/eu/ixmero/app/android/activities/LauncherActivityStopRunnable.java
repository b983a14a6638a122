/*
 * Runnable that calls finishLauncher on the captured launcher activity, making the same call as
 * the cleanup runnable.
 */
package eu.ixmero.app.android.activities;

final class LauncherActivityStopRunnable implements Runnable {

	private final LauncherActivity activity;

	private LauncherActivityStopRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(LauncherActivity activity)
	{
		return new LauncherActivityStopRunnable(activity);
	}

	@Override
	public final void run()
	{
		activity.finishLauncher();
	}
}
