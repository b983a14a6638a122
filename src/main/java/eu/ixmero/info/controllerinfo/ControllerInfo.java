/*
 * Base for controller descriptions: each subclass reports its controller type and its special
 * device database, and every controller starts with a null name.
 */
package eu.ixmero.info.controllerinfo;

import eu.ixmero.info.NamedInfo;
import eu.ixmero.info.SpecialDeviceInfoDatabase;

public abstract class ControllerInfo extends NamedInfo {
    private static final long serialVersionUID = 7982427866118940938L;

    @Override
    public String toString() {
        // Shows the name and the first eight uid characters, for example "Boiler - 1a2b3c4d"; a
        // uid shorter than eight characters throws.
        return name + " - " + getUid().substring(0, 8);
    }

    public abstract ControllerType getControllerType();

    public abstract SpecialDeviceInfoDatabase getSpecialDeviceInfoDatabase();

    protected ControllerInfo() {
        super(null);
    }
}
