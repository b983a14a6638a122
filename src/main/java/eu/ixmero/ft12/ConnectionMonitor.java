/*
 * Once a second a timer thread counts the registered controllers whose connection state is known,
 * computes the share that are connected and, when that percentage changes, maps it to a
 * ConnectionQuality and tells every listener. The results live in public static fields read by
 * getQualityText and passed to listeners. pause makes the task block on the class monitor at its
 * next run until resume wakes it; start can be called repeatedly and is triggered by adding a
 * listener.
 */
package eu.ixmero.ft12;

import eu.ixmero.util.AppLog;
import eu.ixmero.value.StatusValue;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionMonitor {

    /**
     * True means running
     */
    private volatile static boolean running = true;

    /**
     * Non-null once start has run; later start calls only resume.
     */
    private static Timer monitoringTimer;

    /**
     * Suspends the monitoring task until resumed
     */
    public synchronized static void pause() {
        running = false;
    }

    public synchronized static void resume() {
        running = true;
        // Wakes a timer task blocked in its paused wait.
        ConnectionMonitor.class.notifyAll();
    }

    public synchronized static void start() {
        if(monitoringTimer != null) {
            resume();
            return;
        }

        monitoringTimer = new Timer("Controller Connection Monitor");
        monitoringTimer.schedule(new TimerTask() {

            @Override
            public final void run() {
                try {
                    synchronized (ConnectionMonitor.class) {
                        if(!running) {
                            // wait releases the class monitor so resume can run; since the timer
                            // has one thread, later runs queue up behind this one while it waits.
                            ConnectionMonitor.class.wait();
                        }
                    }

                    int total = 0;
                    int connected = 0;

                    for(final Controller controller : ControllerRegistry.getAllControllers()) {
                        switch (controller.getConnectionState()) {
                            // Controllers with unknown state are left out of both counts.
                            case UNKNOWN:
                                break;
                            case CONNECTED:
                                total++;
                                connected++;
                                break;
                            default:
                                total++;
                                break;
                        }
                    }

                    if(total == 0) {
                        // With nothing countable the previous quality and percentage are kept.
                        return;
                    }

                    // Integer division truncates, e.g. 1 of 3 connected gives 33 (MEDIUM) and 3 of
                    // 4 gives 75 (HIGH).
                    int newConnectionQualityPercentage = connected * 100 / total;
                    if(newConnectionQualityPercentage != currentQualityPercentage) {
                        // update
                        if (newConnectionQualityPercentage == 0) {
                            currentQuality = ConnectionQuality.NONE;
                        } else if (newConnectionQualityPercentage <= 25) {
                            currentQuality = ConnectionQuality.LOW;
                        } else if (newConnectionQualityPercentage <= 50) {
                            currentQuality = ConnectionQuality.MEDIUM;
                        } else if (newConnectionQualityPercentage <= 75) {
                            currentQuality = ConnectionQuality.HIGH;
                        } else {
                            currentQuality = ConnectionQuality.HIGHEST;
                        }

                        currentQualityPercentage = newConnectionQualityPercentage;

                        notifyListeners();
                    }
                } catch (Exception e) {
                    AppLog.warn("Cannot run controller connection monitor", e);
                }
            }

        }, 0,1000);
    }

    /**
     * Returns false if this listener is already registered, since listeners are kept in a set.
     */
    public static synchronized boolean addChangeListener(final ConnectionListener connectionListener) {
        start();
        return changeListeners.add(connectionListener);
    }

    private synchronized static void notifyListeners() {
        // Listeners run on the timer thread, so a slow listener delays the next check.
        for(final ConnectionListener listener : changeListeners) {
            listener.onConnectionChanged(currentQuality, currentQualityPercentage);
        }
    }

    private static Set<ConnectionListener> changeListeners = new HashSet<>();

    public static ConnectionQuality currentQuality = ConnectionQuality.UNKNOWN;

    /**
     * Percentage from 0-100 or -1 for no data
     */
    public static int currentQualityPercentage = -1;

    public enum ConnectionQuality {
        UNKNOWN,
        NONE,
        LOW,
        MEDIUM,
        HIGH,
        HIGHEST
    }

    public static String getQualityText() {
        if(currentQualityPercentage >= 0) {
            return currentQualityPercentage + "%";
        } else {
            return StatusValue.NA;
        }
    }

    public interface ConnectionListener {
        void onConnectionChanged(ConnectionQuality quality, int percentage);
    }
}
