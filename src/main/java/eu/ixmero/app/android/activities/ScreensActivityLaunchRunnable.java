/*
 * Defers showing one launcher screen on a screens activity through showScreenFromBack.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.app.android.launcher.LauncherScreen;

final class ScreensActivityLaunchRunnable implements Runnable {

	private final ScreensActivity activity;
	private final LauncherScreen item;

	private ScreensActivityLaunchRunnable(ScreensActivity activity, LauncherScreen item)
	{
		this.activity = activity;
		this.item = item;
	}

	public static Runnable create(ScreensActivity activity, LauncherScreen item)
	{
		return new ScreensActivityLaunchRunnable(activity, item);
	}

	@Override
	public final void run()
	{
		// The third argument is fixed at false here; the open-flag runnable is the one that lets
		// it be chosen per instance.
		ScreensActivity.showScreenFromBack(activity, item, false);
	}
}
