/*
 * Supplies a ViewSwitcher with views built by createTitleView of the captured settings activity.
 */
package eu.ixmero.app.android.activities;

import android.view.View;
import android.widget.ViewSwitcher;

final class SettingsActivityViewFactory implements ViewSwitcher.ViewFactory {

	private final SettingsActivity activity;

	private SettingsActivityViewFactory(SettingsActivity activity)
	{
		this.activity = activity;
	}

	public static ViewSwitcher.ViewFactory create(SettingsActivity activity)
	{
		return new SettingsActivityViewFactory(activity);
	}

	@Override
	public final View makeView()
	{
		// A ViewSwitcher calls makeView once for each of its two child views, so each call here
		// needs to yield a separate view.
		return SettingsActivity.createTitleView(activity);
	}
}
