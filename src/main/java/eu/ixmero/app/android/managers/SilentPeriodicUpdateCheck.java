/*
 * Non-verbose loop started by UpdateManager.startPeriodicUpdateCheck; it repeats an update check
 * every three hours until UpdateManager.stopped is set.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;

import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

final class SilentPeriodicUpdateCheck implements Runnable {
	
	private final Context context;
	
	@Override
	public final void run() {
		Context context = this.context;
		
		while(!UpdateManager.stopped) {
			// Each check runs on a new thread, so this loop does not wait for it. A config update
			// leads to MainActivity's update dialog instead of a restart.
			UpdateManager.runUpdateCheck(context, false, true, false, false, false);
			
			try {
				Thread.sleep(10800000L);// 3 hours
			} catch (InterruptedException e) {
				AppLog.log(Level.WARN, "Update check sleep interrupted");
			}
		}
		
		AppLog.log(Level.INFO, "Update checks stopped (already found)");
	}
	
	private SilentPeriodicUpdateCheck(Context context) {
		this.context = context;
	}
	
	public static Runnable create(Context context) {
		return new SilentPeriodicUpdateCheck(context);
	}
}
