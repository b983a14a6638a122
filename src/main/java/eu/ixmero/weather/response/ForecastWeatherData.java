package eu.ixmero.weather.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.ixmero.weather.WeatherMain;
import eu.ixmero.weather.WeatherStation;

import java.io.Serializable;
import java.util.List;

/**
 * Weather of one forecast hour. Gson fills it from the JSON fields dt (seconds), main and weather.
 */
public final class ForecastWeatherData implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("dt")
	@Expose
	public long date;

	@SerializedName("main")
	@Expose
	public WeatherMain main;

	@SerializedName("weather")
	@Expose
	public List<WeatherStation> weather;
}
