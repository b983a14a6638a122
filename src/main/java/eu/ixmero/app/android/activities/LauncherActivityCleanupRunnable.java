/*
 * Runnable that calls finishLauncher on the captured launcher activity each time it runs; nothing
 * happens at creation.
 */
package eu.ixmero.app.android.activities;

final class LauncherActivityCleanupRunnable implements Runnable {

	private final LauncherActivity activity;

	private LauncherActivityCleanupRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(LauncherActivity activity)
	{
		return new LauncherActivityCleanupRunnable(activity);
	}

	@Override
	public final void run()
	{
		activity.finishLauncher();
	}
}
