/*
 * Click listener that calls openDrawer on the captured main activity.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityRefreshClick implements View.OnClickListener {

	private final MainActivity activity;

	private MainActivityRefreshClick(MainActivity activity)
	{
		this.activity = activity;
	}

	public static View.OnClickListener create(MainActivity activity)
	{
		return new MainActivityRefreshClick(activity);
	}

	@Override
	public final void onClick(View view)
	{
		// The clicked view is not consulted, so any view this is set on triggers openDrawer for
		// the same activity.
		MainActivity.openDrawer(activity);
	}
}
