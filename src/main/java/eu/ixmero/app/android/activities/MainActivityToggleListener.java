/*
 * Drawer item listener that calls openAlarms on the captured main activity.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityToggleListener implements com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener {

	private final MainActivity activity;

	MainActivityToggleListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem item)
	{
		// Returns the boolean from openAlarms unchanged as the drawer click result; the clicked
		// item and position are not used.
		return MainActivity.openAlarms(activity);
	}
}
