/*
 * Registers Refreshable listeners per ChangeEvent and refreshes them on notification;
 * DelayedUpdate and the shared timer hold the state that DelayedUpdateTask uses to defer a
 * notification. Listener sets are backed by concurrent maps, so registration and notification can
 * run on different threads.
 */
package eu.ixmero.device;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class StateUpdateRegistrator {
	
	public static final class DelayedUpdate {
		public volatile TimerTask pendingTask;
		public long delay = 500;
		public final Object lock = new Object();

		private DelayedUpdate() {}
	}
	public static final Timer notificationTimer = new Timer("StateUpdateRegistrator Delayed Notifications Timer");
	public ConcurrentHashMap<ChangeEvent, DelayedUpdate> delayedUpdates;
	final transient Map<ChangeEvent, Set<Refreshable>> listeners = new ConcurrentHashMap<ChangeEvent, Set<Refreshable>>();
	
	/**
	 * Adds a state listener.
	 */
	public final void addListener(boolean directNotifyIfPending, ChangeEvent event, Refreshable l) {
		if(null==event || null==l) return;
		
		Set<Refreshable> listenerSet = listeners.get(event);
		if(null==listenerSet) {
			listenerSet = Collections.newSetFromMap( new ConcurrentHashMap<Refreshable, Boolean>() );
			// If two threads register the first listener for an event at once, the loser adopts
			// the winner's set, so neither listener is lost.
			Set<Refreshable> existing = listeners.putIfAbsent(event, listenerSet);
			if(null!=existing) listenerSet = existing;
		}
		
		listenerSet.add(l);
		
		// When the flag is true the new listener is refreshed at once, whether or not an update is
		// pending.
		if(directNotifyIfPending) {
			l.refresh();
		}
	}

	public final void removeListener(ChangeEvent event, Refreshable l) {
		if(null==l) return;
		
		Set<Refreshable> listenerSet = listeners.get(event);
		if(null!=listenerSet) {
			listenerSet.remove(l);
		}
	}
	
	public final void notifyListeners(ChangeEvent event) {
		while(event!=null) {
			Set<Refreshable> listeners = this.listeners.get(event);
			if(null!=listeners) {
				for(Refreshable l : listeners) {
					l.refresh();
				}
			}
			
			// CHANGE and SAME_STATE also refresh the ALWAYS listeners; any other event, including
			// ALWAYS itself, makes one pass. Example: CHANGE refreshes the CHANGE set, then the
			// ALWAYS set, then the loop ends.
			if(event!=ChangeEvent.CHANGE && event!=ChangeEvent.SAME_STATE) {
				event=null;
			} else {
				event = ChangeEvent.ALWAYS;
			}
		}
	}

	/**
	 * True if any event has at least one listener; empty sets left behind by removeListener don't
	 * count.
	 */
	public final boolean hasListeners() {
		for( Set<Refreshable> l : this.listeners.values() ) {
			if( !l.isEmpty() ) {
				return true;
			}
		}
		
		return false;
	}
}
