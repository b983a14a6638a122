/*
 * Click listener that routes a view click to the activity's onBackPressed, so the click is handled
 * the same way the back key is there.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityBackClick implements View.OnClickListener {

	private final MainActivity activity;

	private MainActivityBackClick(MainActivity activity)
	{
		this.activity = activity;
	}

	public static View.OnClickListener create(MainActivity activity)
	{
		return new MainActivityBackClick(activity);
	}

	@Override
	public final void onClick(View view)
	{
		activity.onBackPressed();
	}
}
