package eu.ixmero.app.android.activities;

final class LauncherActivityResumeRunnable implements Runnable {

	private final LauncherActivity activity;

	private LauncherActivityResumeRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(LauncherActivity activity)
	{
		return new LauncherActivityResumeRunnable(activity);
	}

	/**
	 * Continues the launch each time it runs. Nothing is evaluated when create is called.
	 */
	@Override
	public final void run()
	{
		activity.continueLaunch();
	}
}
