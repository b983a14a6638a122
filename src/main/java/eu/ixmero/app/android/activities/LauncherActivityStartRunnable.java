/*
 * Wraps the static startSession call for one launcher activity so it can be handed on as a
 * Runnable; startSession runs only when run is called, not at create.
 */
package eu.ixmero.app.android.activities;

final class LauncherActivityStartRunnable implements Runnable {

	private final LauncherActivity activity;

	private LauncherActivityStartRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}

	public static Runnable create(LauncherActivity activity)
	{
		return new LauncherActivityStartRunnable(activity);
	}

	@Override
	public final void run()
	{
		LauncherActivity.startSession(activity);
	}
}
