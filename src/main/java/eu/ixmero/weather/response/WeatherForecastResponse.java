package eu.ixmero.weather.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Hourly forecast, first hour first. Gson fills it from the JSON field list.
 */
public final class WeatherForecastResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("list")
	@Expose
	public List<ForecastWeatherData> list;
}
