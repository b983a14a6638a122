/*
 * Holds the main weather readings that Gson maps from the JSON fields temp, pressure and humidity;
 * absent fields stay null.
 */
package eu.ixmero.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class WeatherMain implements Serializable
{
	private static final long serialVersionUID = 4550322830562723679L;

	@SerializedName("temp")
	@Expose
	public Float temperature;

	@SerializedName("pressure")
	@Expose
	public Float pressure;

	@SerializedName("humidity")
	@Expose
	public Long humidity;

}
