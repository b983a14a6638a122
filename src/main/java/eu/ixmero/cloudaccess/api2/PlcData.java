/*
 * Reads and writes PLC data through the cloud API for a device ID and port. getPlcData and
 * writePlcData return a PlcDataStatus parsed from the JSON reply, while getPlcDataChanges hands
 * the open HTTP response body to a PlcDataChanges as a character stream. Each path turns failures
 * into a logged, unsuccessful status or changes object instead of throwing.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class PlcData
{
	/**
	 * Reads PLC data for the given device and port, optionally limited to the given keys.
	 */

	public static PlcDataStatus getPlcData(String id, String port, List<String> what)
	{
		try
		{
			// Example: id X, port 2 and keys a and b give .../2/data/X/2/a,b; with no keys nothing
			// is appended.
			String url = "https://api.example/2/data/{id}/{port}".replace("{id}", id).replace("{port}", port);

			// what must not be null; a null list throws NullPointerException here, which the catch
			// converts into a failed status.
			if (!what.isEmpty()) {
				url += "/" + StringUtils.join(what, ',');
			}

			String response = Http.get(url, null, null);

			if (response != null) {
				return GlobalContext.gson.fromJson(response, PlcDataStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			AppLog.warn("Can't get PLC data for " + id + ":" + port, e);
			return new PlcDataStatus(false, e.getMessage());
		}
	}


	/**
	 * Opens a stream of PLC data changes for the given device and port.
	 */

	public static PlcDataChanges getPlcDataChanges(String token, String id, String port, List<String> what)
	{
		// Declared outside the try so the catch can close it.
		Response response = null;

		try
		{
			String url = "https://api.example/2/data/{id}/{port}".replace("{id}", id).replace("{port}", port);

	        if (!what.isEmpty()) {
	        	url += "/" + StringUtils.join(what, ',');
	        }

			// Uses Http.request to get the raw Response rather than a string, sends the token
			// header and GETs the changes path under the same URL.
			response = Http.request("GET", url + "/changes", null,
				Collections.singletonMap("X-Auth-Token", token));

			if (response != null && response.isSuccessful()) {
				// The response is left open on success; its body stream goes to PlcDataChanges,
				// which reads from it from then on.
				return new PlcDataChanges(response.body().charStream());
			} else {
				// A non-successful HTTP status is reported as a connection failure.
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			AppLog.warn("Can't get PLC data changes for " + id + ":" + port, e);

			// Closes a response that was received but not handed on; when the exception came
			// before the request, response is still null.
			if (response != null) {
				response.close();
			}

			return new PlcDataChanges(false, e.getMessage());
		}
	}


	/** 
	 * Writes new data values for the given device and port.
	 */
	
	public static PlcDataStatus writePlcData(String token, String id, String port, Map<String, String> updates)
	{
		try
		{
			// Requires a UUID token and an ID that DeviceIds accepts as a host or resource ID.
			if (!DeviceIds.isUuid(token) || !DeviceIds.isHostOrResourceId(id)) {
				throw new IllegalArgumentException("Invalid argument format.");
			}
			
			// The updates map is passed to Http.post as the request body, with the token in the
			// X-Auth-Token header.
			String response = Http.post("https://api.example/2/data/write/{id}/{port}".replace("{id}", id).replace("{port}", port),
				updates, Collections.singletonMap("X-Auth-Token", token)
			);
			
			if (response != null) {
				return GlobalContext.gson.fromJson(response, PlcDataStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			AppLog.warn("Can't get PLC data for " + id + ":" + port, e);
			return new PlcDataStatus(false, e.getMessage());
		}
	}
}
