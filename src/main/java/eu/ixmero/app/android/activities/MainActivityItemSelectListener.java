package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityItemSelectListener implements com.mikepenz.materialdrawer.c_2.a_2 {

	private final MainActivity activity;

	MainActivityItemSelectListener(MainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * View, position and item are ignored, and the activity's result goes back to the drawer
	 * unchanged.
	 */
	@Override
	public final boolean a(View view, int position, com.mikepenz.materialdrawer.c.a.a_2 item)
	{
		return MainActivity.manageConfigurations(activity);
	}
}
