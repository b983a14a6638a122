package eu.ixmero.generic;

import eu.ixmero.util.AppLog;

import java.util.TimerTask;

/**
 * <p>Runs a {@link Runnable} as {@link TimerTask} and logs its exceptions.</p> 
 */
public final class RunnableTimerTask extends TimerTask {
	protected Runnable runnable;
	
	public RunnableTimerTask(Runnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public final void run() {
		// An exception escaping a TimerTask ends the Timer thread and its other tasks. Catching
		// Exception here prevents that, but Errors still propagate.
		try {
			runnable.run();
		} catch(Exception e) {
			AppLog.error("Timer task error", e);
		}
	}
}
