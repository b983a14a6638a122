/*
 * Ships application log entries to the cloud. A single static uploading logger, built on
 * AppLog.AbstractCloudLogger with INFO as its minimum level, is added to AppLog's sinks by start
 * and removed by stop. Its upload callback posts each batch through upload and throws IOException
 * on any failure, since upload itself reports failures as a status. submit, flush and stop all
 * drive the logger's flush, stop passing a shutdown runnable for this logger.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CloudLoggerShutdown;
import eu.ixmero.util.DeviceIds;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;

public class CloudLogs
{
	private static final Level MIN_LEVEL = Level.INFO;
	
	private static final AppLog.AbstractCloudLogger UPLOADING_LOGGER = new AppLog.AbstractCloudLogger(10000, 60000, 1000, MIN_LEVEL)
	{
		@Override
		public final void upload(List<CloudLog> logs) throws IOException
		{
			String token = GlobalContext.token;
			String configId = GlobalContext.configId;
			
			// Uses the session token when set and falls back to the config ID, because upload
			// accepts either a UUID or a cloud ID.
			if (token == null) {
				token = configId;
			}
			
			if (token == null) {
				throw new IOException("Not activated yet");
			}
			
			LogsStatus status = CloudLogs.upload(token, logs);
			
			// Turns an unsuccessful reply into an exception so the base logger sees the upload as
			// failed.
			if (!status.isSuccess()) {
				throw new IOException(status.getMessage());
			}
		}
	};
	
	
	/**
	 * Uploads the given log entries to the cloud, authenticated by the token.
	 */
	
	public static LogsStatus upload(String token, List<CloudLog> logs)
	{
		try
		{
			if ((!DeviceIds.isUuid(token) && !DeviceIds.isCloudId(token)) || logs == null || logs.isEmpty()) {
				throw new IllegalArgumentException("Invalid argument.");
			}
			
			// The token goes both into the path and into the X-Auth-Token header; the logs list
			// itself is handed to Http.post as the body.
			String response = Http.post("https://api.example/2/logs/{token}".replace("{token}", token), logs,
				Collections.singletonMap("X-Auth-Token", token)
			);
			
			if (response != null) {
				return GlobalContext.gson.fromJson(response, LogsStatus.class);
			} else {
				throw new IOException("Unable to connect to the Acme Cloud");
			}
		}
		catch (Exception e)
		{
			return new LogsStatus(false, e.getMessage());
		}
	}
	
	
	/**
	 * Registers the uploading logger if cloud logs are enabled.
	 */
	
	public static void start()
	{
		// When disabled, nothing is registered and entries never reach the uploading logger.
		if (Constants.CLOUD_LOGS_ENABLED)
		{
			AppLog.addSink(UPLOADING_LOGGER);
		}
	}
	
	
	/**
	 * Unregisters the uploading logger and shuts it down.
	 */
	
	public static void stop()
	{
		// Unregistering comes first, so no new entries reach this logger before its final flush
		// below.
		synchronized (AppLog.sinks)
		{
			AppLog.sinks.remove(UPLOADING_LOGGER);
		}
		// The last flush carries a shutdown runnable created for this same logger.
		UPLOADING_LOGGER.flush(CloudLoggerShutdown.create(UPLOADING_LOGGER), 0);
	}
	
	
	/**
	 * Passes the given runnable to the uploading logger's flush.
	 */
	
	public static void submit(Runnable runnable)
	{
		// Hands the runnable to the logger's flush in the same way stop hands over its shutdown
		// runnable.
		UPLOADING_LOGGER.flush(runnable, 0);
	}
	
	
	/**
	 * Flushes pending logs.
	 */
	
	public static void flush()
	{
		// Passes no runnable, so this only pushes pending entries.
		UPLOADING_LOGGER.flush(null, 0);
	}

	/**
	 * Reply of a log upload.
	 */
	public static final class LogsStatus extends CloudApiStatus
	{
		public LogsStatus(boolean success, String message)
		{
			super(success, message);
		}
	}
}
