/*
 * Forwards app log messages of INFO level and above to Crashlytics as breadcrumb lines, and
 * records any attached throwable as a non-fatal exception; CrashReporter.init registers the one
 * shared instance.
 */
package eu.ixmero.app.android.managers;

import org.apache.log4j.Level;

import eu.ixmero.util.AppLog;

final class CrashLogListener implements AppLog.LogSink
{
	private static final CrashLogListener INSTANCE = new CrashLogListener();

	private CrashLogListener()
	{
	}

	public static AppLog.LogSink getInstance()
	{
		return INSTANCE;
	}

	@Override
	public final void log(Level level, String text, Throwable throwable, AppLog.LogCallSite callSite)
	{
		if (level.isGreaterOrEqual(Level.INFO)) {
			// Each line is prefixed with its call site, in the form "[File.method():line] text".
			CrashReporter.crashlytics.log("["+callSite.file+"."+callSite.method+"():"+callSite.line+"] "+text);
			if (throwable != null) {
				CrashReporter.crashlytics.recordException(throwable);
			}
		}
	}
}
