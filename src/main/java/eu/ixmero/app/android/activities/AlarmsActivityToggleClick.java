/*
 * Click listener that calls deleteAlarms on the device alarms page captured at creation.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class AlarmsActivityToggleClick implements View.OnClickListener {

	private final AlarmsActivity.DeviceAlarmsPage owner;

	private AlarmsActivityToggleClick(AlarmsActivity.DeviceAlarmsPage owner)
	{
		this.owner = owner;
	}

	public static View.OnClickListener create(AlarmsActivity.DeviceAlarmsPage owner)
	{
		return new AlarmsActivityToggleClick(owner);
	}

	@Override
	public final void onClick(View view)
	{
		// The clicked view is not consulted, so every view this listener is set on triggers
		// deletion on the same page.
		AlarmsActivity.DeviceAlarmsPage.deleteAlarms(owner);
	}
}
