/*
 * Long-click listener for the weather widget: each long press builds a new LocationSetting from
 * the widget's context and calls its onClick with the widget.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.app.android.settings.LocationSetting;

final class WeatherLongClickHandler implements View.OnLongClickListener
{
    private final WeatherWidgetView widget;

    private WeatherLongClickHandler(WeatherWidgetView widget)
    {
        this.widget = widget;
    }

    public static View.OnLongClickListener create(WeatherWidgetView widget)
    {
        return new WeatherLongClickHandler(widget);
    }

    @Override
    public boolean onLongClick(View v)
    {
        LocationSetting setting = new LocationSetting(widget.getContext());
        setting.onClick(widget);
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
