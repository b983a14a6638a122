/*
 * Sends activation requests to the cloud API as HTTP PUTs and turns each reply into an
 * AppActivationStatus. Both entry points validate the config ID and device list, then build a form
 * of the raw config ID, the device list as JSON and the type APP, and parse the JSON reply with
 * the shared Gson instance. The token variant also requires a UUID token and places it in the URL
 * path. Any exception, from a failed check, a null response or parsing, becomes a FAILED_OTHER
 * status carrying the exception message instead of propagating.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.DeviceIds;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Activations
{
	/**
	 * Activates an application in the cloud for the given config and devices.
	 */

	public static AppActivationStatus activate(String configId, List<Device> devices)
	{
		try
		{
			// Rejects a non-cloud config ID or a null or empty device list; the exception is
			// caught below, so callers get a failed status, not a throw.
			if (!DeviceIds.isCloudId(configId) || devices == null || devices.isEmpty()) {
				throw new IllegalArgumentException("Invalid argument.");
			}

			Map<String, String> params = new HashMap<>();

			// The server receives the raw form of the ID, converted from the cloud form that
			// isCloudId accepted.
			params.put("config", DeviceIds.toRawId(configId));
			// The whole device list travels as one JSON string in a single form field.
			params.put("devices", GlobalContext.gson.toJson(devices));
			params.put("type", "APP");

			String response = Http.put("https://api.example/2/activation", params, null);

			if (response != null) {
				return GlobalContext.gson.fromJson(response, AppActivationStatus.class);
			} else {
				// A null response from Http.put counts as a connection failure.
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			// Catches everything, so a reply that Gson cannot parse also ends here with its
			// message.
			return new AppActivationStatus(false, e.getMessage(), AppActivationStatus.Result.FAILED_OTHER);
		}
	}

	/**
	 * Activates an application in the cloud using the given activation token.
	 */

	public static AppActivationStatus activateWithToken(String token, String configId, List<Device> devices)
	{
		try
		{
			// Same checks as activate plus a UUID check on the token, which is spliced into the
			// URL path below.
			if (!DeviceIds.isCloudId(configId) || !DeviceIds.isUuid(token) || devices == null || devices.isEmpty()) {
				throw new IllegalArgumentException("Invalid argument.");
			}

			Map<String, String> params = new HashMap<>();

			params.put("config", DeviceIds.toRawId(configId));
			params.put("devices", GlobalContext.gson.toJson(devices));
			params.put("type", "APP");

			String response = Http.put("https://api.example/2/activation/{token}".replace("{token}", token), params, null);

			if (response != null) {
				return GlobalContext.gson.fromJson(response, AppActivationStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			return new AppActivationStatus(false, e.getMessage(), AppActivationStatus.Result.FAILED_OTHER);
		}
	}

	/**
	 * Device entry serialized into the devices parameter; equals and hashCode both use type and
	 * id, so two entries differ if either field does.
	 */
	public static class Device
	{
		private DeviceType type;
		public String id;

		public Device(DeviceType type, String id)
		{
			this.type = type;
			this.id = id;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}

			Device other = (Device) obj;
			return new EqualsBuilder()
				.append(type, other.type)
				.append(id, other.id)
				.isEquals();
		}

		@Override
		public int hashCode()
		{
			return new HashCodeBuilder()
				.append(type)
				.append(id)
				.toHashCode();
		}
	}
}
