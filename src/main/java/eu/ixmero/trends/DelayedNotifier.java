/*
 * Wraps a callback in a Runnable that waits about one second and then passes NOT_CHANGED to it.
 */
package eu.ixmero.trends;

import eu.ixmero.functional.Consumer;

public final class DelayedNotifier implements Runnable
{
	private final Consumer callback;

	private DelayedNotifier(final Consumer callback)
	{
		this.callback = callback;
	}

	public static Runnable of(final Consumer callback)
	{
		return new DelayedNotifier(callback);
	}

	@Override
	public final void run()
	{
		try
		{
			// An interrupt only ends the wait early; the callback still runs afterwards.
			Thread.sleep(1000);
		}
		catch (final InterruptedException e)
		{
		}
		callback.accept(TrendsDevice.SyncResult.NOT_CHANGED);
	}
}
