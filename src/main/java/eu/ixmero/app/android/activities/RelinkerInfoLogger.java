/*
 * Sends each ReLinker log message to the app log at INFO level.
 */
package eu.ixmero.app.android.activities;

import com.getkeepsafe.relinker.ReLinker;
import eu.ixmero.util.AppLog;
import org.apache.log4j.Level;

final class RelinkerInfoLogger implements ReLinker.Logger {

	/**
	 * One shared instance with no state, so create returns it each time instead of building a new
	 * logger.
	 */
	private static final RelinkerInfoLogger instance = new RelinkerInfoLogger();

	private RelinkerInfoLogger()
	{
	}

	public static ReLinker.Logger create()
	{
		return instance;
	}

	@Override
	public final void log(String message)
	{
		AppLog.log(Level.INFO, message);
	}
}
