package eu.ixmero.app.android.activities;

final class LauncherActivityRunnable implements Runnable {

	private final LauncherActivity activity;

	private LauncherActivityRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(LauncherActivity activity)
	{
		return new LauncherActivityRunnable(activity);
	}

	/**
	 * Holds only the activity, and each run repeats the same delegated call, askLabel.
	 */
	@Override
	public final void run()
	{
		activity.askLabel();
	}
}
