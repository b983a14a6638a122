/*
 * Holds the weather station id that Gson reads from the JSON field id.
 */
package eu.ixmero.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class WeatherStation implements Serializable
{
	private static final long serialVersionUID = -5552922335589917378L;

	@SerializedName("id")
	@Expose
	public Integer id;

}
