/*
 * Runnable that calls the static restartApplication for the captured settings activity; nothing
 * happens until run is called.
 */
package eu.ixmero.app.android.activities;

final class SettingsActivityRunnable implements Runnable {

	private final SettingsActivity activity;

	private SettingsActivityRunnable(SettingsActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(SettingsActivity activity)
	{
		return new SettingsActivityRunnable(activity);
	}

	@Override
	public final void run()
	{
		SettingsActivity.restartApplication(activity);
	}
}
