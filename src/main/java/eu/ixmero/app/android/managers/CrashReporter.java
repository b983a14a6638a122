/*
 * Sets up Firebase Crashlytics once at startup and offers guarded helpers to record exceptions and
 * custom keys. The flag crashReportsEnabled gates all of it: init switches collection to match the
 * flag, installs the crash handler wrapper and the log sink, tags reports with the device ID and
 * logs the device build details.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.CrashHandler;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.lang.reflect.Modifier;

public final class CrashReporter
{
	/**
	 * False in verbose or local mode and below API 16; computed once when the class loads.
	 */
	public static final boolean crashReportsEnabled =
		!GlobalContext.verbose && !GlobalContext.localMode && Build.VERSION.SDK_INT >= 16;

	static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

	public static void init(Context context)
	{
		// Runs before the early return so that collection is explicitly switched off when reports
		// are disabled.
		crashlytics.setCrashlyticsCollectionEnabled(crashReportsEnabled);

		if (!crashReportsEnabled)
			return;

		try {
			// Log uncaught exceptions before passing them on to the previous handler
			Thread.setDefaultUncaughtExceptionHandler(CrashHandlerWrapper.wrap(Thread.getDefaultUncaughtExceptionHandler()));

			// Add listener to log messages into Fabric
			AppLog.addSink(CrashLogListener.getInstance());

			// Set per device identification token
			final String deviceId = ConfigUtils.getDeviceId();
			AppLog.info("Device ID: " + ConfigUtils.getDeviceId());
			if (crashReportsEnabled) {
				crashlytics.setUserId(deviceId);
			}

			// Log the device info
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Gson by default excludes transient and static fields; allowing static ones lets the
			// static Build fields, such as the model, be serialised.
			Gson gson = gsonBuilder.excludeFieldsWithModifiers(Modifier.TRANSIENT).create();
			AppLog.info("Device info: " + gson.toJson(new Build()));

			AppLog.info("Fabric crash reports initialized");
		}
		catch (Exception e) {
			// Any failure in the steps above replaces the default handler with the app's own
			// handler, including a wrapper that was already installed.
			AppLog.error("Could not initialize Fabric crash reports", e);

			// Fall back to the application's own crash handler
			Thread.setDefaultUncaughtExceptionHandler(CrashHandler.create(context));
		}
	}

	public static void logException(Throwable t)
	{
		if (crashReportsEnabled) {
			crashlytics.recordException(t);
		}
	}

	public static void setConfigKey(final String configId)
	{
		if (crashReportsEnabled) {
			crashlytics.setCustomKey("config", DeviceIds.toCloudId(configId));
		}
	}

	public static void setTokenKey(final String token)
	{
		if (crashReportsEnabled) {
			crashlytics.setCustomKey("token", token);
		}
	}
}
