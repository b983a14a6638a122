/*
 * Runnable that applies one weather response to a WeatherWidgetView. The widget's refresh callback
 * posts it through UiThread.runOnUiThread, so view changes happen on the UI thread. The payload is
 * typed Object and is dispatched by its runtime class.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.weather.response.WeatherForecastResponse;
import eu.ixmero.weather.response.WeatherStatusResponse;

final class WeatherDataUpdater implements Runnable
{
    private final WeatherWidgetView widget;
    private final Object data;

    private WeatherDataUpdater(WeatherWidgetView widget, Object data)
    {
        this.widget = widget;
        this.data = data;
    }

    public static Runnable create(WeatherWidgetView widget, Object data)
    {
        return new WeatherDataUpdater(widget, data);
    }

    @Override
    public void run()
    {
        // A payload of any other type, including null, is ignored and the widget is left
        // unchanged.
        if (data instanceof WeatherStatusResponse)
        {
            widget.setCurrentWeather((WeatherStatusResponse) data);
        }
        else if (data instanceof WeatherForecastResponse)
        {
            widget.setForecastWeather((WeatherForecastResponse) data);
        }
    }
}
