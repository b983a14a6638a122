/*
 * Defers showControllerSetup on a launcher activity, capturing the controller, list and text so
 * all three are passed when it runs.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.ft12.Controller;
import java.util.List;

final class LauncherActivityListRunnable implements Runnable {

	private final LauncherActivity activity;
	private final Controller item;
	/**
	 * Raw List held by reference, so items added to or removed from it after create are seen by
	 * the later run.
	 */
	private final List list;
	private final String text;

	private LauncherActivityListRunnable(LauncherActivity activity, Controller item, List list, String text)
	{
		this.activity = activity;
		this.item = item;
		this.list = list;
		this.text = text;
	}

	public static Runnable create(LauncherActivity activity, Controller item, List list, String text)
	{
		return new LauncherActivityListRunnable(activity, item, list, text);
	}

	@Override
	public final void run()
	{
		// All four captured values pass through as given, with no null checks here.
		LauncherActivity.showControllerSetup(activity, item, list, text);
	}
}
