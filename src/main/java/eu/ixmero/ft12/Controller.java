/*
 * Abstract base for one controller: it holds the ControllerInfo it was built from, its
 * authentication state and enabled flag, and derives a connection state from the value status of a
 * designated quality device. Subclasses supply initialize, execute, pausing and the dummy action
 * used to probe whether the controller answers.
 */
package eu.ixmero.ft12;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.SpecialDevices;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.ValueStatus;

public abstract class Controller {

    public final String getId() {
        return info.getUid();
    }
    public ControllerInfo getInfo() {
        return info;
    }

    protected final ControllerInfo info;
    /**
     * initialize runs from this constructor, so a subclass override executes before that
     * subclass's own field initializers and constructor body.
     */
    public Controller(final ControllerInfo info) {
        this.info = info;
        initialize();
    }

    public String getUrl() {
        return null;
    }

    public void setSpecialDevices(final SpecialDevices specialDevices) {
        // A null argument keeps the current devices and quality device.
        if(specialDevices == null) {
            return;
        }
        this.specialDevices = specialDevices;
        // The device named macDevice becomes the one whose value status drives getConnectionState.
        connectionQualityDevice = specialDevices.macDevice;
    }

    public abstract void setPaused(boolean pausedReason);

    public void setConnectionType(final ConnectionType connectionType) {}

    public volatile boolean isEnabled = true;

    private volatile AuthState authentication = AuthState.NOT_AUTHENTICATED;
    protected final Object mutex = new Object();

    public abstract void initialize();

    public void setAuthentication(final AuthState state) {
        // Only changes are logged; the value is stored either way.
        if (state != authentication) {
            AppLog.info("Authentication set for controller " + getInfo().name + " to " + state);
        }
        authentication = state;
    }

    public AuthState getAuthentication() {
        // In strict mode the stored state is ignored and the controller always reports itself
        // authenticated.
        if(GlobalContext.strictMode) {
            return AuthState.AUTHENTICATED;
        }
        return authentication;
    }

    public abstract void execute(final Action action);

    public abstract Action<?> createDummyAction();

    /**
     * Blocks the caller until the controller delivers a result to the probe action, which is
     * flagged special before it is executed.
     */
    public final void sendDummyAction() {
        final Action<?> action = createDummyAction();
        if(action == null) {
            AppLog.warn("No dummy action for this controller type: " + getClass());
            return;
        }
        action.setSpecial(true);
        execute(action);
        action.getResult();
    }

    public SpecialDevices specialDevices;

    protected boolean autoConnectionType;
    public void setAutoConnectionType(final boolean autoConnectionType) {
        AppLog.info("Setting " + (autoConnectionType ? "automatic" : "manual") + " connection type for " + getInfo().name);
        this.autoConnectionType = autoConnectionType;
    }

    protected BaseDevice<?> connectionQualityDevice;

    public void setEnabled(final boolean enabled) {
        isEnabled = enabled;

        AppLog.info("Setting controller " + getInfo().name + (isEnabled ? " enabled" : " disabled"));
    }

    public enum AuthState {
        AUTHENTICATED,
        NOT_AUTHENTICATED,
    }

    public enum ConnectionState {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED,
        ERROR,
    }

    public enum InitState {
        NONE, INITIALIZED, FETCHED, SKIPPED
    }

    /**
     * Without authentication the state is ERROR; with no quality device it is UNKNOWN, which the
     * connection monitor leaves out of its count; otherwise a KNOWN value means CONNECTED. Any
     * exception while reading the device also yields ERROR.
     */
    public ConnectionState getConnectionState() {
        try {
            if (getAuthentication() == AuthState.NOT_AUTHENTICATED) {
                return ConnectionState.ERROR;
            } else if (connectionQualityDevice != null) {
                if (connectionQualityDevice.getState().getStatus() == ValueStatus.KNOWN) {
                    return ConnectionState.CONNECTED;
                } else {
                    return ConnectionState.NOT_CONNECTED;
                }
            } else {
                return ConnectionState.UNKNOWN;
            }
        } catch (Exception e) {
            AppLog.warn("Could not get connection state of controller" + getInfo().name, e);
            return ConnectionState.ERROR;
        }
    }

    /**
     * Default contribution to the registry's total weight; subclasses may override it.
     */
    public int getWeight() {
        return 0;
    }

}
