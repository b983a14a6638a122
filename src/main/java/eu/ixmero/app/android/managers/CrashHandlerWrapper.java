package eu.ixmero.app.android.managers;

import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.util.AppLog;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Logs unhandled exceptions in the application
 * and chains the original uncaught exception handler.
 */
final class CrashHandlerWrapper implements UncaughtExceptionHandler
{
	private final UncaughtExceptionHandler defaultHandler;

	private CrashHandlerWrapper(UncaughtExceptionHandler defaultHandler)
	{
		this.defaultHandler = defaultHandler;
	}

	/**
	 * The handler passed in is not called directly. It is handed on inside the task given to
	 * CloudLogs.submit.
	 */
	public static UncaughtExceptionHandler wrap(UncaughtExceptionHandler defaultHandler)
	{
		return new CrashHandlerWrapper(defaultHandler);
	}

	@Override
	public final void uncaughtException(final Thread thread, final Throwable throwable)
	{
		// Logged first, so the crash is recorded even if the submitted task never runs.
		AppLog.fatal("Uncaught exception", throwable);

		// Submit exception and then call the original handler
		CloudLogs.submit(DefaultHandlerRunnable.create(defaultHandler, thread, throwable));
	}
}
