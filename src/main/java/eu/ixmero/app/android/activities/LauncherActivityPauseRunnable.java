/*
 * Runnable that calls showHome on the captured launcher activity each time it runs.
 */
package eu.ixmero.app.android.activities;

final class LauncherActivityPauseRunnable implements Runnable {

	private final LauncherActivity activity;

	private LauncherActivityPauseRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(LauncherActivity activity)
	{
		return new LauncherActivityPauseRunnable(activity);
	}

	@Override
	public final void run()
	{
		activity.showHome();
	}
}
