/*
 * Describes an alarm that belongs to another device, which is found by looking up target in the
 * theme store. Its only binding is a reliability binding built from the target's read binding
 * object type and id, and it reports the target's controller id. Its own read and write bindings
 * are always null. The fault text and the overridden text each have a passive alternative that
 * replaces the normal text when its flag is set.
 */
package eu.ixmero.info.alarminfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.util.AppLog;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;

public abstract class AlarmInfo extends DeviceInfo {
    private static final long serialVersionUID = 665766991425702230L;

    /**
     * Key handed to themeStore.findInfo; every lookup of the target device in this class starts
     * from it.
     */
    public String target;

    public String faultText;

    private String faultTextPassive;

    /**
     * Null counts as false, so only an explicit true makes getFaultText return the passive text.
     */
    private Boolean faultTextPassiveEnabled;

    public String overriddenText;

    private String overriddenTextPassive;

    private Boolean overriddenTextPassiveEnabled;

    public AlarmInfo(String name) {
        super(name);
    }

    public final String getFaultText() {
        if (isFaultTextPassiveEnabled())
            return faultTextPassive;
        else
            return faultText;
    }

    public final String getOverriddenText() {
        if (isOverriddenTextPassiveEnabled())
            return overriddenTextPassive;
        else
            return overriddenText;
    }

    private boolean isFaultTextPassiveEnabled() {
        if (faultTextPassiveEnabled == null)
            return false;

        return faultTextPassiveEnabled;
    }

    private boolean isOverriddenTextPassiveEnabled() {
        if (overriddenTextPassiveEnabled == null)
            return false;

        return overriddenTextPassiveEnabled;
    }

    @Override
    public final List<BindingInfo> getBindings() {
        // The list always has exactly one element, and that element is null when
        // createReliabilityBinding cannot build a binding.
        return Collections.singletonList(createReliabilityBinding());
    }

    /**
     * The read binding of the target device, naming the object the alarm belongs to. Null when
     * there is no theme store or the target is unknown or not a device.
     */
    public final BindingInfo getObjectReference() {
        Object di = GlobalContext.themeStore == null ? null : GlobalContext.themeStore.findInfo(target);
        return di instanceof DeviceInfo ? ((DeviceInfo) di).getReadBinding() : null;
    }

    public final BindingInfo createReliabilityBinding() {
        try {
            DeviceInfo di;
            // The cast throws ClassCastException when target names something other than a device;
            // the catch below logs it as a warning and returns null.
            if (GlobalContext.themeStore != null)
                di = (DeviceInfo) GlobalContext.themeStore.findInfo(target);
            else
                di = null;

            if (di == null)
                return null;

            int objectType = di.getReadBinding().objectType;

            int objectId = di.getReadBinding().objectId;

            // Reuses the target's object type and id, so this binding addresses the same object as
            // the target's read binding.
            return new BindingInfo("Reliability", true, objectType, objectId, 273);
        } catch (Exception e) {
            AppLog.log(Level.WARN, e);
        }

        return null;
    }

    @Override
    public final String getControllerId() {
        try {
            // A missing theme store, an unknown target or a non-device target all throw here, and
            // each gives null.
            return ((DeviceInfo) GlobalContext.themeStore.findInfo(target)).getControllerId();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final BindingInfo getReadBinding() {
        return null;
    }

    @Override
    public final BindingInfo getWriteBinding() {
        return null;
    }


}
