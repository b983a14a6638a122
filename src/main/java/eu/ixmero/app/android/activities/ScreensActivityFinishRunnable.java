/*
 * Runnable that finishes the captured screens activity each time it runs.
 */
package eu.ixmero.app.android.activities;

final class ScreensActivityFinishRunnable implements Runnable {

	private final ScreensActivity activity;

	private ScreensActivityFinishRunnable(ScreensActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(ScreensActivity activity)
	{
		return new ScreensActivityFinishRunnable(activity);
	}

	@Override
	public final void run()
	{
		activity.finish();
	}
}
