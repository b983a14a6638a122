/*
 * Shared runnable that calls PollerDatabase.resetAllCycles when run.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.poller.PollerDatabase;

final class SharedInitRunnable implements Runnable {

	private static final SharedInitRunnable instance = new SharedInitRunnable();

	private SharedInitRunnable()
	{
	}

	public static Runnable create()
	{
		// Returns the one instance; it captures nothing, so one object serves every caller.
		return instance;
	}

	@Override
	public final void run()
	{
		PollerDatabase.resetAllCycles();
	}
}
