/*
 * Runnable that copies the temperature device's formatted state into the widget's temperature
 * text. WeatherWidgetView posts it to the UI thread whenever that device reports a change.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.widget.WeatherWidget;

final class WeatherTextUpdater implements Runnable
{
    private final WeatherWidgetView widget;
    private final WeatherWidget dataSource;

    private WeatherTextUpdater(WeatherWidgetView widget, WeatherWidget dataSource)
    {
        this.widget = widget;
        this.dataSource = dataSource;
    }

    public static Runnable create(WeatherWidgetView widget, WeatherWidget dataSource)
    {
        return new WeatherTextUpdater(widget, dataSource);
    }

    @Override
    public void run()
    {
        // Writes the package-private temperatureText field directly. The widget only creates this
        // updater after checking that getTempDevice is not null.
        widget.temperatureText.setText(dataSource.getTempDevice().getFormattedState());
    }
}
