/*
 * Fetches a config from the cloud API by its cloud ID; getConfig and getConfigWithData both route
 * through fetchConfig. The ID is checked, converted to raw form and put in the path, with data
 * requested according to the flag and licenses always false. The reply is parsed into a
 * CloudConfigStatus, and any failure is logged and returned as an unsuccessful status.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.io.IOException;

public class Configs
{
	/**
	 * Downloads the config with the given ID from the cloud, with or without its data.
	 */
	
	public static CloudConfigStatus getConfig(String token, boolean withData)
	{
		return fetchConfig(null, token, withData, false);
	}


	public static CloudConfigStatus getConfigWithData(String token)
	{
		return fetchConfig(null, token, true, false);
	}


	private static CloudConfigStatus fetchConfig(String id, String token, boolean withData, boolean addLicenses)
	{
		try
		{
			// Only the token is used; the id parameter is not read.
			if (!DeviceIds.isCloudId(token)) {
				throw new IllegalArgumentException("Invalid config ID format.");
			}

			// From here token holds the raw ID, so the warning in the catch shows the raw form for
			// any later failure.
			token = DeviceIds.toRawId(token);

			// Example: withData true appends ?data=true&licenses=false to the path.
			String response = Http.get("https://api.example/2/config/{id}".replace("{id}", token) + "?data=" + withData
				+ "&licenses=false", null, null);

			if (response != null) {
				return GlobalContext.gson.fromJson(response, CloudConfigStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			AppLog.warn("Can't get config " + token, e);
			return new CloudConfigStatus(false, null, null, e.getMessage());
		}
	}
}
