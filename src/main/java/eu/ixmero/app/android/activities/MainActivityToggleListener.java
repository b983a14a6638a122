package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityToggleListener implements com.mikepenz.materialdrawer.c_2.a_2 {

	private final MainActivity activity;

	MainActivityToggleListener(MainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Ignores which item was selected and returns the activity's boolean result to the drawer.
	 */
	@Override
	public final boolean a(View view, int position, com.mikepenz.materialdrawer.c.a.a_2 item)
	{
		return MainActivity.openAlarms(activity);
	}
}
