/*
 * Started on a new thread by the Refreshable that AnalogDeviceValue registers on its string unit
 * member, it prunes that member. A disabled enum member makes the string member stop listening,
 * and a known enum value disposes the string member; otherwise a known string value just removes
 * the listener. The enum check comes first, matching the preference getUnit gives to the enum
 * text.
 */
package eu.ixmero.device2;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;

/**
 * Decides whether the string unit member is still needed once one of the
 * unit members has delivered a value.
 */
final class StringUnitRefresher implements Runnable {
    private final AnalogDeviceValue owner;
    /**
     * The listener that started this run, kept so that it can remove itself.
     */
    private final Refreshable binding;
    private StringUnitRefresher(AnalogDeviceValue pOwner, Refreshable pBinding) {
        this.owner = pOwner;
        this.binding = pBinding;
    }

    public static Runnable create(AnalogDeviceValue pOwner, Refreshable pBinder) {
        return new StringUnitRefresher(pOwner, pBinder);
    }

    public final void run() {
        Refreshable b = binding;
        
        if (!owner.unitEnumMember.isEnabled()) {
            owner.unitStringMember.removeListener(ChangeEvent.ALWAYS,
                    b);
            return;
        }
        if (owner.unitEnumMember.getValueField().isKnown()) {
            owner.unitStringMember.dispose();
            return;
        }
        if (owner.unitStringMember.getStringValue().isKnown()) {
            owner.unitStringMember.removeListener(ChangeEvent.ALWAYS,
                    b);
        }
    }
};
