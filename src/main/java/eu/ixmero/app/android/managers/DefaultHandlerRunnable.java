/*
 * Holds a deferred call to a previous uncaught exception handler, with the thread and throwable it
 * must receive; CrashHandlerWrapper hands one to CloudLogs.submit, so the chained handler runs
 * through that call rather than directly.
 */
package eu.ixmero.app.android.managers;

import java.lang.Thread.UncaughtExceptionHandler;

final class DefaultHandlerRunnable implements Runnable
{
	private final UncaughtExceptionHandler defaultHandler;
	private final Thread thread;
	private final Throwable throwable;

	private DefaultHandlerRunnable(UncaughtExceptionHandler defaultHandler, Thread thread, Throwable throwable)
	{
		this.defaultHandler = defaultHandler;
		this.thread = thread;
		this.throwable = throwable;
	}

	public static Runnable create(UncaughtExceptionHandler defaultHandler, Thread thread, Throwable throwable)
	{
		return new DefaultHandlerRunnable(defaultHandler, thread, throwable);
	}

	@Override
	public final void run()
	{
		defaultHandler.uncaughtException(thread, throwable);
	}
}
