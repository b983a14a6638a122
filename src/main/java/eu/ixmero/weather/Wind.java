/*
 * Holds wind speed and direction in degrees, mapped by Gson from the JSON fields speed and deg.
 */
package eu.ixmero.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Wind implements Serializable
{
	private static final long serialVersionUID = -2490637265232609716L;

	@Expose
	@SerializedName("speed")
	public Float speed;

	@Expose
	@SerializedName("deg")
	public Float degrees;
}
