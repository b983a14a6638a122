/*
 * Fetches weather for a location from the cloud, sending the device id as the X-Auth-Token header
 * and decoding the reply into a CloudWeatherStatus. A null token returns a failed status at once;
 * other failures are logged and returned as a failed status carrying the exception message.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.util.Collections;

public class Weather {

	public static CloudWeatherStatus getWeather(String deviceId, String location) {

		try {
			if (deviceId == null) {
				AppLog.warn("token null");
				return new CloudWeatherStatus(false, "Token null");
			}

			if (location == null) {
				// A null location becomes empty, so the request path ends in "weather/" with no
				// location segment. The location is substituted as given, without URL encoding.
				location = "";
			}

			final String address = "https://cloud.example/2/weather/{location}".replace("{location}", location);

			final String reply = Http.get(address, null, Collections.singletonMap("X-Auth-Token", deviceId));
			if (reply == null) {
				throw new IOException("Unable to connect to the Example Cloud");
			}

			return GlobalContext.gson.fromJson(reply, CloudWeatherStatus.class);
		} catch (Exception ex) {
			AppLog.warn("Can't get weather (" + location + ")", ex);
			return new CloudWeatherStatus(false, ex.getMessage());
		}
	}
}
