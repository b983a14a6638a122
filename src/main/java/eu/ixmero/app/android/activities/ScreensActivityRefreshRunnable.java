/*
 * Runnable that calls clearBackPressPending for the captured screens activity; each run repeats
 * the same call.
 */
package eu.ixmero.app.android.activities;

final class ScreensActivityRefreshRunnable implements Runnable {

	private final ScreensActivity activity;

	private ScreensActivityRefreshRunnable(ScreensActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(ScreensActivity activity)
	{
		return new ScreensActivityRefreshRunnable(activity);
	}

	@Override
	public final void run()
	{
		ScreensActivity.clearBackPressPending(activity);
	}
}
