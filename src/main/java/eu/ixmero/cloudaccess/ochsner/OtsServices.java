/*
 * Calls the OTS service through one lazily created, shared OkHttp client: login sends the
 * credentials as request headers and returns the plant list, and getConfig fetches one
 * configuration. Both treat a non-2xx status as an IOException and decode the body with the shared
 * Gson instance. Every failure becomes an unsuccessful status whose message starts with the
 * operation name. The response is closed in finally whether or not its body was read.
 */
package eu.ixmero.cloudaccess.ochsner;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OtsServices {

	private static OkHttpClient client;
	
	/**
	 * Synchronized so that concurrent first calls create only one client, which both requests then
	 * reuse.
	 */
	private synchronized static OkHttpClient getClient() {
		if (client == null) {
			client = Http.createClient(true, true, true, false, true, 10000, Http.DATA_TIMEOUT_MILLIS);
		}
		
		return client;
	}

	public static OtsStatus.Login login(String email, String password) {

		Response response = null;
		String payload = null;
		try {
			// Checked up front so that missing credentials go through the same catch and yield a
			// failed Login.
			if (email == null || password == null) {
				throw new IOException("Invalid parameters");
			}
			
			final Request request = new Request.Builder()
					.url("https://ots.example/app/login")
					.header("userName", email)
					.header("userPass", password)
					.get()
					.build();

			// execute request
			
			response = getClient().newCall(request).execute();
			if (response.isSuccessful()) {
				// The body can be read only once; payload is kept so that the catch can log it
				// when decoding fails, and it stays null when the failure happened earlier.
				payload = response.body().string();
				
				AppLog.info(payload);
				
				return GlobalContext.gson.fromJson(payload, OtsStatus.Login.class);
			} else {
				throw new IOException("HTTP " + response.code());
			}
		} catch (Exception e) {
			AppLog.warn("OTS login failed: " + payload, e);

			return new OtsStatus.Login(false, "Login failed: " + e.getMessage(), null);
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (Throwable t) {
				}
			}
		}
	}
	
	public static OtsStatus.GetConfig getConfig(String configId, String siteId, long stamp) {
		Response response = null;
		String payload = null;
		try {
			if (configId == null || siteId == null) {
				throw new IOException("Invalid parameters");
			}
			
			// configId is converted to its cloud form before substitution, the values are inserted
			// without encoding, and stamp is written as a decimal number.
			final String url = "https://ots.example/app/getconfig?configID={CONFIGID}&siteID={SITEID}&stamp={TIMESTAMP}"
					.replace("{CONFIGID}", DeviceIds.toCloudId(configId))
					.replace("{SITEID}", siteId)
					.replace("{TIMESTAMP}", Long.toString(stamp));
			
			final Request request = new Request.Builder()
					.url(url)
					.get()
					.build();

			// execute request
			response = getClient().newCall(request).execute();
			if (response.isSuccessful()) {
				payload = response.body().string();
				
				AppLog.info(payload);

				return GlobalContext.gson.fromJson(payload, OtsStatus.GetConfig.class);
			} else {
				throw new IOException("HTTP " + response.code());
			}
		} catch (Exception e) {
			AppLog.warn("OTS GetConfig failed: " + payload, e);

			return new OtsStatus.GetConfig(false, "GetConfig failed: " + e.getMessage());
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (Throwable t) {
				}
			}
		}
	}
}
