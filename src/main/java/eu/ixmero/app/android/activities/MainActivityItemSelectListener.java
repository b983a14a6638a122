/*
 * Drawer item listener that calls manageConfigurations for the captured main activity.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityItemSelectListener implements com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener {

	private final MainActivity activity;

	MainActivityItemSelectListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem item)
	{
		// View, position and item are not consulted; the boolean from manageConfigurations goes
		// back to the drawer as this click's result.
		return MainActivity.manageConfigurations(activity);
	}
}
