/*
 * Drawer item listener bound to one configuration name, calling openConfiguration with that name
 * when its item is clicked.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityItemStringSelectListener implements com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener {

	private final MainActivity activity;
	private final String name;

	MainActivityItemStringSelectListener(MainActivity activity, String name)
	{
		this.activity = activity;
		this.name = name;
	}

	@Override
	public final boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem item)
	{
		// The name is fixed at construction, so each drawer item needs its own listener; the
		// returned boolean is handed back to the drawer unchanged.
		return MainActivity.openConfiguration(activity, name);
	}
}
