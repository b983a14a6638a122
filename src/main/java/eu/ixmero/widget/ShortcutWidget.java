/*
 * Shortcut that stands in for another device, found by uid in the parent group. It listens to the
 * target's changes to notify its own listeners. It takes enabled state, visibility and change
 * handling from the target, and reports false or does nothing when no target was found. It is
 * always active and never accessible itself.
 */
package eu.ixmero.widget;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.ShortcutInfo;

import java.util.Collection;
import java.util.Set;

public final class ShortcutWidget extends AbstractDevice {
    public AbstractDevice target;

    private Refreshable changeListener;

    public ShortcutWidget(ShortcutInfo info) {
        super(info);

        changeListener = () -> notifyListeners(ChangeEvent.CHANGE);
    }

    @Override
    public void resolveLinks(DeviceGroup parent) {
        super.resolveLinks(parent);

        // ShortcutInfo is read through super.getInfo() with a cast because this class extends
        // AbstractDevice directly and has no narrowed getInfo.
        target = parent.findDeviceByUid(((ShortcutInfo) super.getInfo()).target);
        if (target != null) target.addListener(false, ChangeEvent.CHANGE, changeListener);
    }

    @Override
    public void dispose() {
        super.dispose();

        if (target != null) target.removeListener(ChangeEvent.CHANGE, changeListener);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isAccessible() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return target != null && target.isEnabled();
    }

    @Override
    public boolean evaluateVisibility(Set<AbstractDevice> devices) {
        return target != null && target.checkVisibility(devices);
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        super.onItemsChanged(changedItems);

        if (target != null) target.onItemsChanged(changedItems);
    }
}
