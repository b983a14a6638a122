/*
 * Forwards each ReLinker log message to the app log at INFO level.
 */
package eu.ixmero.app.android.activities;

import com.getkeepsafe.relinker.ReLinker;
import eu.ixmero.util.AppLog;
import org.apache.log4j.Level;

final class RelinkerLogger implements ReLinker.Logger {

	/**
	 * Created once when the class loads; the class keeps no state, so callers can share it.
	 */
	private static final RelinkerLogger instance = new RelinkerLogger();

	private RelinkerLogger()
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
