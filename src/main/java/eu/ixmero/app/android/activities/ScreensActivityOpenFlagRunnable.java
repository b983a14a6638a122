/*
 * Defers showScreenFromBack on a screens activity, with a screen and a boolean both chosen at
 * creation.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.app.android.launcher.LauncherScreen;

final class ScreensActivityOpenFlagRunnable implements Runnable {

	private final ScreensActivity activity;
	private final LauncherScreen item;
	private final boolean flag;

	private ScreensActivityOpenFlagRunnable(ScreensActivity activity, LauncherScreen item, boolean flag)
	{
		this.activity = activity;
		this.item = item;
		this.flag = flag;
	}

	public static Runnable create(ScreensActivity activity, LauncherScreen item, boolean flag)
	{
		return new ScreensActivityOpenFlagRunnable(activity, item, flag);
	}

	@Override
	public final void run()
	{
		// With flag false this makes the same call as the launch runnable; only true differs.
		ScreensActivity.showScreenFromBack(activity, item, flag);
	}
}
