/*
 * Defers showStatusBarScreen on a screens activity, with text captured at creation.
 */
package eu.ixmero.app.android.activities;

final class ScreensActivityStringRunnable implements Runnable {

	private final ScreensActivity activity;
	/**
	 * Passed through unchanged, with no null or empty check here, and the same string is reused on
	 * every run.
	 */
	private final String text;

	private ScreensActivityStringRunnable(ScreensActivity activity, String text)
	{
		this.activity = activity;
		this.text = text;
	}

	public static Runnable create(ScreensActivity activity, String text)
	{
		return new ScreensActivityStringRunnable(activity, text);
	}

	@Override
	public final void run()
	{
		ScreensActivity.showStatusBarScreen(activity, text);
	}
}
