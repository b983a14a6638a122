/*
 * Uploads config backups to the cloud API and downloads them from it, returning a
 * CloudBackupStatus parsed from the JSON reply or built locally on failure. Upload sends all
 * backups as one JSON string in a data form field via PUT, with the token in an X-Auth-Token
 * header; download GETs by ID after checking its format. Failures are logged as warnings and
 * returned as unsuccessful statuses rather than thrown.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backups
{
	/**
	 * Uploads the given config backups to the cloud, authenticated by the token.
	 */

	public static CloudBackupStatus createBackup(String token, List<ConfigBackup> configs)
	{
		try
		{
			// configs is not null-checked; a null list throws NullPointerException, which the
			// catch turns into a failed status with that exception's message.
			if (!DeviceIds.isUuid(token) || configs.isEmpty()) {
				throw new IllegalArgumentException("Invalid argument.");
			}

			String configsJson = GlobalContext.gson.toJson(configs);

			Map<String, String> params = new HashMap<>();
			params.put("data", configsJson);

			Map<String, String> headers = Collections.singletonMap("X-Auth-Token", token);
			String response = Http.put("https://api.example/2/backup", params, headers);

			if (response != null) {
				return GlobalContext.gson.fromJson(response, CloudBackupStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			AppLog.warn("Can't add new backup", e);
			return new CloudBackupStatus(false, null, null, null, e.getMessage());
		}
	}

	/**
	 * Downloads the backup with the given ID from the cloud.
	 */

	public static CloudBackupStatus getBackup(String configId)
	{
		try
		{
			// A bad ID returns a failed status straight away, without a network call.
			if (!DeviceIds.matchesIdFormat('B', configId)) {
				AppLog.warn("Invalid backup ID format: " + configId);
				return new CloudBackupStatus(false, null, null, null, "Invalid backup ID format.");
			}

			// The checked ID goes into the path unchanged, whereas Configs converts its ID to raw
			// form first.
			String response = Http.get("https://api.example/2/backup/{id}"
				.replace("{id}", configId), null, null);

			if (response != null) {
				return GlobalContext.gson.fromJson(response, CloudBackupStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			AppLog.warn("Can't get backup " + configId, e);
			return new CloudBackupStatus(false, null, null, null, e.getMessage());
		}
	}
}
