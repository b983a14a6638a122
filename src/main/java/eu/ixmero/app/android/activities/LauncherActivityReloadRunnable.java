package eu.ixmero.app.android.activities;

import eu.ixmero.ft12.Controller;
import java.util.List;

/**
 * Captures the same four values as the list runnable and also leads to showControllerSetup. The list is
 * shared by reference, not copied.
 */
final class LauncherActivityReloadRunnable implements Runnable {

	private final LauncherActivity activity;
	private final Controller item;
	private final List list;
	private final String text;

	private LauncherActivityReloadRunnable(LauncherActivity activity, Controller item, List list, String text)
	{
		this.activity = activity;
		this.item = item;
		this.list = list;
		this.text = text;
	}

	public static Runnable create(LauncherActivity activity, Controller item, List list, String text)
	{
		return new LauncherActivityReloadRunnable(activity, item, list, text);
	}

	@Override
	public final void run()
	{
		LauncherActivity.showControllerSetup(activity, item, list, text);
	}
}
