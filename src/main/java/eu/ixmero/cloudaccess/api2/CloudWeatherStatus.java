/*
 * Reply of a weather request holding a location, the current weather and a forecast next to the
 * base status. The public constructor builds a reply locally and delegates with location, current
 * and forecast left null.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;

import eu.ixmero.weather.response.WeatherForecastResponse;
import eu.ixmero.weather.response.WeatherStatusResponse;

public class CloudWeatherStatus extends CloudApiStatus
{
	@Expose
	private final String location = null;

	@Expose
	public final WeatherStatusResponse current = null;

	@Expose
	public final WeatherForecastResponse forecast = null;

	public CloudWeatherStatus(boolean success, String message)
	{
		this(false, null, null, null, message);
	}

	private CloudWeatherStatus(boolean success, String location, WeatherStatusResponse current,
		WeatherForecastResponse forecast, String message)
	{
		super(success, message);
	}
}
