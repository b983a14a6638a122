/*
 * Started on a new thread by the Refreshable that AnalogDeviceValue registers on its enum unit
 * member, it prunes that member. A disabled string member makes the enum member stop listening,
 * and a known string value disposes the enum member; otherwise a known enum value just removes the
 * listener. The string check comes first, so a known string wins over the enum.
 */
package eu.ixmero.device2;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;

/**
 * Decides whether the enum unit member is still needed once one of the
 * unit members has delivered a value.
 */
final class EnumUnitRefresher implements Runnable {
final private AnalogDeviceValue owner;
/**
 * The listener that started this run, kept so that it can be removed.
 */
final private Refreshable binding;
    private EnumUnitRefresher(AnalogDeviceValue pOwner, Refreshable pBinding) {
        this.owner = pOwner;
        this.binding = pBinding;
    }
    
    public static Runnable create(AnalogDeviceValue pOwner, Refreshable o) {
        return new EnumUnitRefresher(pOwner, o);
    }

    public final void run() {
        Refreshable b = binding;
        
        if (!owner.unitStringMember.isEnabled()) {
            owner.unitEnumMember.removeListener(ChangeEvent.ALWAYS,
                    b);
            return;
        }
        if (owner.unitStringMember.getStringValue().isKnown()) {
            owner.unitEnumMember.dispose();
            return;
        }
        if (owner.unitEnumMember.getValueField().isKnown()) {
            owner.unitEnumMember.removeListener(ChangeEvent.ALWAYS,
                    b);
        }
    };
}
