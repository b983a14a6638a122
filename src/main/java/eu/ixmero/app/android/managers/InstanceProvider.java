package eu.ixmero.app.android.managers;

import eu.ixmero.ft12.ConnectionListener;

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
}
