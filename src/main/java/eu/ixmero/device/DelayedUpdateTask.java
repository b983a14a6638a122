/*
 * Timer task that delivers one delayed listener notification for its event.
 */
package eu.ixmero.device;

import java.util.TimerTask;

public final class DelayedUpdateTask extends TimerTask {
	
	final StateUpdateRegistrator registrator;
	final StateUpdateRegistrator.DelayedUpdate update;
	final ChangeEvent event;
	
	public DelayedUpdateTask(final StateUpdateRegistrator registrator, final StateUpdateRegistrator.DelayedUpdate update, ChangeEvent origin) {
		super();
		this.registrator = registrator;
		this.update = update;
		this.event = origin;
	}
	
	@Override
	public final void run() {
		// The task notifies only if the update's pendingTask is still set, and clears it under the
		// same lock first.
		synchronized (update.lock) {
			if (update.pendingTask == null) {
				return;
			} else {
				update.pendingTask = null;
			}
		}

		// Listeners are refreshed outside the lock.
		registrator.notifyListeners(event);
	}
}
