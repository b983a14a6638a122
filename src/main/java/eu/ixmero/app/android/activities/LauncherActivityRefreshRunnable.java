package eu.ixmero.app.android.activities;

import eu.ixmero.ft12.Controller;
import java.util.List;

/**
 * Captures the same controller, list and text, delegated to showPairingFailed. Null values pass through
 * to that method unchecked.
 */
final class LauncherActivityRefreshRunnable implements Runnable {

	private final LauncherActivity activity;
	private final Controller item;
	private final List list;
	private final String text;

	private LauncherActivityRefreshRunnable(LauncherActivity activity, Controller item, List list, String text)
	{
		this.activity = activity;
		this.item = item;
		this.list = list;
		this.text = text;
	}

	public static Runnable create(LauncherActivity activity, Controller item, List list, String text)
	{
		return new LauncherActivityRefreshRunnable(activity, item, list, text);
	}

	@Override
	public final void run()
	{
		LauncherActivity.showPairingFailed(activity, item, list, text);
	}
}
