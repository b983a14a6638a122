/*
 * Chooses one of two controller implementations by firmware version at construction and forwards
 * nearly every Controller operation to it through fastAccess. setSpecialDevices,
 * setAutoConnectionType and setEnabled also update this object's inherited state. Authentication,
 * connection type, pausing and execution live only in the delegate.
 */
package eu.ixmero.controller.action;

import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.controller.action.cloud.GenericController;
import eu.ixmero.climatix.json.SwitchingController;
import eu.ixmero.device.SpecialDevices;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ConnectionType;

public final class ControllerRouter extends Controller {
    public GenericController generic;
    private SwitchingController nonGeneric;
    /**
     * The chosen delegate; exactly one of generic and nonGeneric is set, and this points to it.
     */
    public Controller fastAccess;

    public ControllerRouter(ClimatixJSONControllerInfo settings) {
        super(settings);

        // Firmware 11 or later uses GenericController; earlier firmware uses SwitchingController.
        if (settings.isFirmwareVersion11OrLater()) {
            generic = new GenericController(settings);

            fastAccess = generic;
        } else {
            nonGeneric = new SwitchingController(settings);

            fastAccess = nonGeneric;
        }
    }

    public final ClimatixJSONControllerInfo getControllerInfo() {
        return (ClimatixJSONControllerInfo)super.getInfo();
    }

    @Override
    public final void setSpecialDevices(SpecialDevices specialDevices) {
        fastAccess.setSpecialDevices(specialDevices);

        super.setSpecialDevices(specialDevices);
    }

    @Override
    public final void setAuthentication(Controller.AuthState value) {
        // Both reading and writing authentication go to the delegate, so the two stay consistent.
        fastAccess.setAuthentication(value);
    }

    @Override
    public final Controller.AuthState getAuthentication() {
        return fastAccess.getAuthentication();
    }

    @Override
    public final void execute(Action action) {
        fastAccess.execute(action);
    }

    @Override
    public final void setAutoConnectionType(boolean value) {
        super.setAutoConnectionType(value);
        fastAccess.setAutoConnectionType(value);
    }

    @Override
    public final void setEnabled(boolean value) {
        super.setEnabled(value);
        fastAccess.setEnabled(value);
    }

    @Override
    public final void setConnectionType(ConnectionType connectionType) {
        fastAccess.setConnectionType(connectionType);
    }

    @Override
    public final void initialize() {
        // fastAccess is assigned only after the superclass constructor returns, so a call before
        // then does nothing.
        if (fastAccess != null)
            fastAccess.initialize();
    }

    @Override
    public final void setPaused(boolean value) {
        fastAccess.setPaused(value);
    }

    @Override
    public final Action<?> createDummyAction() {
        return fastAccess.createDummyAction();
    }

    @Override
    public final Controller.ConnectionState getConnectionState() {
        return fastAccess.getConnectionState();
    }

    public final Controller getCloudController() {
        // Returns the cloud field of whichever delegate was built.
        return generic != null ? generic.cloud : nonGeneric.cloud;
    }

    @Override
    public final String getUrl() {
        return fastAccess.getUrl();
    }

    @Override
    public final int getWeight() { return fastAccess.getWeight(); }
}
