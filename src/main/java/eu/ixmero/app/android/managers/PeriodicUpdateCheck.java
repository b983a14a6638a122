/*
 * Loop that UpdateManager.startPeriodicUpdateCheck runs on its own thread in verbose mode; it
 * repeats an update check every three hours until UpdateManager.stopped is set.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;

import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

final class PeriodicUpdateCheck implements Runnable {
	
	private final Context context;
	
	@Override
	public final void run() {
		Context context = this.context;
		
		while(!UpdateManager.stopped) {
			// The check runs inside this loop thread, and a config update leads to an app restart
			// rather than a dialog.
			UpdateManager.runUpdateCheck(context, false, true, false, true, true);
			
			try {
				Thread.sleep(10800000L);// 3 hours
			} catch (InterruptedException e) {
				// An interrupt only cuts the wait short; the loop continues.
				AppLog.log(Level.WARN, "Update check sleep interrupted");
			}
		}
		
		AppLog.log(Level.INFO, "Update checks stopped (already found)");
	}
	
	private PeriodicUpdateCheck(Context context) {
		this.context = context;
	}
	
	public static Runnable create(Context context) {
		return new PeriodicUpdateCheck(context);
	}
}
