package eu.ixmero.weather.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.ixmero.weather.WeatherMain;
import eu.ixmero.weather.WeatherStation;
import eu.ixmero.weather.Wind;

import java.io.Serializable;
import java.util.List;

/**
 * Current weather at one place. Gson fills it from the JSON fields weather, main, wind, name and
 * dt (seconds); absent fields stay null (time 0).
 */
public final class WeatherStatusResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("weather")
	@Expose
	public List<WeatherStation> weather;

	@SerializedName("main")
	@Expose
	public WeatherMain main;

	@SerializedName("wind")
	@Expose
	public Wind wind;

	@SerializedName("name")
	@Expose
	public String name;

	@SerializedName("dt")
	@Expose
	public long time;
}
