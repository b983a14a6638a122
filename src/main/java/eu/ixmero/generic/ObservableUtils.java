/*
 * Static helpers that work on any Observable through its getListeners collection: adding,
 * removing, adding with an optional fire, and notifying each listener with the observable as
 * sender.
 */
package eu.ixmero.generic;

import java.util.Collection;

public final class ObservableUtils {
	  public static void addListener(Observable o, ObservableBase.Listener listener) {
          Collection<ObservableBase.Listener> listeners = o.getListeners();
          listeners.add(listener);
      }

      public static void addListenerAndFire(Observable o, ObservableBase.Listener listener, boolean fireInitial) {
          Collection<ObservableBase.Listener> listeners = o.getListeners();
          listeners.add(listener);
          // Fires every listener, not only the new one, and only after adding, so the new listener
          // also gets this call.
          if (fireInitial) {
              o.fireChanged();
          }
      }

      public static void removeListener(Observable o, ObservableBase.Listener listener) {
          Collection<ObservableBase.Listener> listeners = o.getListeners();
          listeners.remove(listener);
      }

      public static void fireListeners(Observable o) {
          // Listeners are called in the collection's iteration order; an exception from one stops
          // the rest.
          for (ObservableBase.Listener listener : o.getListeners()) {
              listener.onChanged(o);
          }
      }
}
