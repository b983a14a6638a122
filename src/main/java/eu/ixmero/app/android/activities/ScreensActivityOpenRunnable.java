package eu.ixmero.app.android.activities;

import eu.ixmero.app.android.launcher.LauncherScreen;

/**
 * Holds the same captured activity and screen as the launch runnable and shows the screen the
 * same way (not as a return from back).
 */
final class ScreensActivityOpenRunnable implements Runnable {

	private final ScreensActivity activity;
	private final LauncherScreen item;

	private ScreensActivityOpenRunnable(ScreensActivity activity, LauncherScreen item)
	{
		this.activity = activity;
		this.item = item;
	}

	public static Runnable create(ScreensActivity activity, LauncherScreen item)
	{
		return new ScreensActivityOpenRunnable(activity, item);
	}

	@Override
	public final void run()
	{
		ScreensActivity.showScreenFromBack(activity, item, false);
	}
}
