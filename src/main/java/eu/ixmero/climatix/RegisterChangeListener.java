/*
 * Links each register to its ClimatixRegister: a change marks the cached bytes dirty and, if no
 * notification is pending, schedules one 100 ms later, so changes to several registers within that
 * window reach listeners once.
 */
package eu.ixmero.climatix;

import eu.ixmero.generic.Observable;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.RunnableTimerTask;

final class RegisterChangeListener implements ObservableBase.Listener {
	private final ClimatixRegister register;

	@Override
	public void onChanged(Observable observable) {
		synchronized(register) {
			register.bytesDirty = true;
		}
		
		synchronized (register.timerMutex) {
			if(register.notifyTask == null) {
				register.notifyTask = new RunnableTimerTask(register.notifyTimerRunnable);
				register.notifyTimer.schedule(register.notifyTask, 100L);
			}
		}
	}

	RegisterChangeListener(ClimatixRegister climatixRegister) {
		register = climatixRegister;
	}
}
