/*
 * Keeps the current weather and forecast up to date for registered callbacks through one
 * background thread, which the first addCallback starts and nothing stops. On success the data
 * goes to every callback and the thread sleeps an hour. On failure it backs off exponentially, and
 * after long failures it sends null to the callbacks. resume and reset interrupt the sleep to
 * force an immediate download.
 */
package eu.ixmero.app.android.managers;

import eu.ixmero.cloudaccess.api2.CloudWeatherStatus;
import eu.ixmero.cloudaccess.api2.Weather;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.Mapper;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.util.AppLog;
import eu.ixmero.weather.response.WeatherForecastResponse;
import eu.ixmero.weather.response.WeatherStatusResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;

public final class WeatherRefresher
{
	/**
	 * Copy-on-write, so the weather thread can iterate while callbacks are added or removed from
	 * other threads.
	 */
	private static List<Mapper<Void, Object>> callbacks = new CopyOnWriteArrayList<Mapper<Void, Object>>();
	private static WeatherStatusResponse currentWeather;
	private static WeatherForecastResponse forecastWeather;

	private static Thread thread;

	public static synchronized void reset()
	{
		for (final Mapper<Void, Object> callback : callbacks) {
			callback.map(null);
		}

		interruptThread();
	}

	private static synchronized void interruptThread()
	{
		if (thread != null) {
			thread.interrupt();
		}
	}

	public static synchronized void addCallback(Mapper<Void, Object> callback)
	{
		if (callback == null)
			return;

		// Prepare callback
		callbacks.add(callback);
		// A new callback gets the last known values at once; both are null before the first
		// successful download.
		callback.map(currentWeather);
		callback.map(forecastWeather);

		// Start thread
		if (thread == null) {
			thread = new Thread(new Runnable()
			{
				private int failures = 0;

				public final void run()
				{
					while (true) {
						if (downloadWeather(GlobalContext.location)) {
							AppLog.log(Level.INFO, "Weather refreshed");

							for (Mapper<Void, Object> callback : callbacks) {
								callback.map(currentWeather);
								callback.map(forecastWeather);
							}

							failures = 0;

							// Thread.interrupted clears the flag, so an interrupt that arrives
							// before the sleep skips that sleep once and the loop downloads again.
							if (!Thread.interrupted()) {
								try {
									Thread.sleep(1000 * 60 * 60);
								}
								catch (InterruptedException ignored) {
								}
							}
						}
						else {
							// 8 s times 2 to the power of failures: 8, 16, 32 s and so on, capped
							// at 8 * 512 = 4096 s once failures stops at 9.
							final long delay = (long) (1000 * 8 * Math.pow(2, failures));
							AppLog.warn("Weather didn't refresh, waiting " + delay / 1000 + " s");

							if (failures < 9) {
								failures++;
							}

							// Clear weather after wait times more than 5 minutes
							if (failures > 6) {
								// From the seventh consecutive failure on, whose wait is 512 s,
								// callbacks receive null on every further failure.
								for (final Mapper<Void, Object> callback : callbacks) {
									callback.map(null);
								}
							}

							if (!Thread.interrupted()) {
								try {
									Thread.sleep(delay);
								}
								catch (InterruptedException ignored) {
								}
							}
						}
					}
				}
			}, "Weather");

			thread.start();
		}
	}

	public static void removeCallback(Mapper<Void, Object> callback)
	{
		if (callback != null) {
			callbacks.remove(callback);
		}
	}

	private static boolean downloadWeather(String location)
	{
		try {
			CloudWeatherStatus response = Weather.getWeather(ConfigUtils.getToken(GlobalContext.configId), location);

			if (!response.isSuccess()) {
				AppLog.warn("Could not download weather: " + response.getMessage());
				return false;
			}

			// Both fields change under the class lock, so the synchronized addCallback always sees
			// a matching pair.
			synchronized (WeatherRefresher.class) {
				currentWeather = response.current;
				forecastWeather = response.forecast;
			}

			return true;
		}
		catch (Exception e) {
			AppLog.warn("Error downloading weather", e);
			return false;
		}
	}

	public static void resume()
	{
		if (thread != null) {
			thread.interrupt();
		}
	}

	public static void pause()
	{
	}
}
