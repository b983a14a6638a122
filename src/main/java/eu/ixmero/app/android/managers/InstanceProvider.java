package eu.ixmero.app.android.managers;

import eu.ixmero.ft12.ConnectionMonitor.ConnectionListener;
import eu.ixmero.ft12.ConnectionMonitor.ConnectionQuality;

public final class InstanceProvider implements ConnectionListener {
    private static final InstanceProvider instance = new InstanceProvider();

    private InstanceProvider() {
    }

    /**
     * One shared instance, created eagerly when the class loads.
     */
    public static ConnectionListener getInstance() {
        return instance;
    }

    /**
     * The status menu item only registers this listener; the status itself is read when the
     * dialog opens.
     */
    @Override
    public void onConnectionChanged(ConnectionQuality quality, int percentage) {
    }
}
