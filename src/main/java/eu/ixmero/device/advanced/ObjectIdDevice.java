/*
 * Shows an object identity as one string built from three numeric parts: object type, object id
 * and member id. The constructor creates a read-only inner analog value for each part, bound
 * through the IdDeviceInfo's bindings and controller id, and hooks one shared Refreshable onto all
 * three. Whenever a part changes, that callback rebuilds the string state and applies it; refresh
 * and dispose are forwarded to the three parts after the base device.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.IdDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.ValueConverter;
import eu.ixmero.value.DecimalValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.StringValue;
import eu.ixmero.value.ValueStatus;

public final class ObjectIdDevice extends BaseDevice {

    /**
     * The three inner parts are created by this device and released in its dispose.
     */
    private AnalogDeviceValue objectTypeAnalog;
    private AnalogDeviceValue objectIdAnalog;
    private AnalogDeviceValue memberIdAnalog;

    public ObjectIdDevice(final IdDeviceInfo info) {
        super(info);

        this.state = new StringValue();

        AnalogDeviceInfo objectTypeInfo = new AnalogDeviceInfo("Object type");
        objectTypeInfo.setReadonly(true);
        objectTypeInfo.setInner(true);
        objectTypeInfo.setControllerId(info.getControllerId());
        // Copies the id info's objectTypeBinding fields into this part's read binding; the other
        // two parts do the same with their own bindings.
        objectTypeInfo.getReadBinding().copyFields(info.objectTypeBinding, true);
        objectTypeAnalog = new AnalogDeviceValue(objectTypeInfo);
        AnalogDeviceInfo objectIdInfo = new AnalogDeviceInfo("Object id");
        objectIdInfo.setReadonly(true);
        objectIdInfo.setInner(true);
        objectIdInfo.setControllerId(info.getControllerId());
        objectIdInfo.getReadBinding().copyFields(info.objectIdBinding, true);
        objectIdAnalog = new AnalogDeviceValue(objectIdInfo);
        AnalogDeviceInfo memberIdInfo = new AnalogDeviceInfo("Member id");
        memberIdInfo.setReadonly(true);
        memberIdInfo.setInner(true);
        memberIdInfo.setControllerId(info.getControllerId());
        memberIdInfo.getReadBinding().copyFields(info.memberIdBinding, true);
        memberIdAnalog = new AnalogDeviceValue(memberIdInfo);

        // Rebuilds the combined id string whenever one of the parts changes
        final Refreshable refreshable = () -> {
            final DecimalValue objectTypeValue = objectTypeAnalog.getBoundValue();
            final DecimalValue objectIdValue = objectIdAnalog.getBoundValue();
            final DecimalValue memberIdValue = memberIdAnalog.getBoundValue();

            final StringValue stringValue = (StringValue) super.getState();

            // Needs all three parts known; if any is missing, only the status is set to UNKNOWN
            // and no new text is built.
            if (objectTypeValue.isKnown() && objectIdValue.isKnown()
                    && memberIdValue.isKnown()) {
                // Joins the parts in type, id, member order with single spaces, each turned to hex
                // by ValueConverter after intValue drops any fraction.
                stringValue.setKnownValue(
                        ValueConverter.toHex4(objectTypeValue.getValue().intValue())
                                + " " + ValueConverter.toHex8(objectIdValue.getValue().intValue())
                                + " " + ValueConverter.toHex4(memberIdValue.getValue().intValue()));
            } else {
                stringValue.setStatus( ValueStatus.UNKNOWN);
            }

            applyState(stringValue);
        };

        // The same callback serves all three parts, so any single change rebuilds the whole
        // string.
        objectTypeAnalog.addListener(true, ChangeEvent.CHANGE, refreshable);
        objectIdAnalog.addListener(true, ChangeEvent.CHANGE, refreshable);
        memberIdAnalog.addListener(true, ChangeEvent.CHANGE, refreshable);
    }

    @Override
    public void refresh(final boolean highPrio, final boolean activeOnly) {
        // Refreshes the base device first, then reads each part again with the same priority and
        // activeOnly flags.
        super.refresh(highPrio, activeOnly);

        objectTypeAnalog.refresh(highPrio, activeOnly);
        objectIdAnalog.refresh(highPrio, activeOnly);
        memberIdAnalog.refresh(highPrio, activeOnly);
    }

    /**
     * Current state as a string value
     *
     * @return current state
     */
    public StringValue getResult() {
        return (StringValue) super.getState();
    }

    @Override
    public void dispose() {
        super.dispose();
        objectTypeAnalog.dispose();
        objectIdAnalog.dispose();
        memberIdAnalog.dispose();
    }

    @Override
    public String toStringValue(Object value) {
        // Logs an error with a fresh stack trace so any caller can be found, then returns null.
        AppLog.error("DO NOT USE THIS METHOD", new Exception());
        return null;
    }

    @Override
    public String formatState(StatusValue state) {
        return null;
    }

    @Override
    public StatusValue getState() {
        return (StringValue) super.getState();
    }



    @Override
    public DeviceInfo getDeviceInfo() {
        return (IdDeviceInfo) super.getDeviceInfo();
    }

    @Override
    public TopologyInfo getInfo() {
        return (IdDeviceInfo) super.getDeviceInfo();
    }
}
