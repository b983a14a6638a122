/*
 * Presents the analog values created from a MultiAnalogDeviceInfo's children as one device whose
 * EmptyValue state carries only a status. The group listens for changes on each child and derives
 * its status, enabled flag and update time from them. Refresh requests, visibility checks and item
 * listings are passed to or gathered from the children.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceFactory;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.info.Info;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.MultiAnalogDeviceInfo;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import org.apache.commons.collections4.IterableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AnalogGroup extends BaseDevice implements Refreshable, Iterable<AnalogDeviceValue> {
    /**
     * Holds only the children DeviceFactory could create; infos that are not AnalogDeviceInfo, or
     * that yield null, are skipped.
     */
    public List<AnalogDeviceValue> analogs = new ArrayList<>();

    public AnalogGroup(final MultiAnalogDeviceInfo info) {
        super(info);
        this.state = new EmptyValue();
        for (Info child : info) {
            if(child instanceof AnalogDeviceInfo) {
                AnalogDeviceValue value = (AnalogDeviceValue) DeviceFactory.create((AnalogDeviceInfo) child);
                if(value != null) {
                    this.analogs.add(value);
                    value.addListener(true, ChangeEvent.CHANGE, this);
                }
            }

        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only if the base device is and every child is; with no children the matchesAll
        // test passes, leaving the base flag to decide.
        return super.isEnabled() && IterableUtils.matchesAll(analogs, EnabledPredicate.getInstance());
    }

    @Override
    public void refresh() {
        boolean isConnected = IterableUtils.matchesAny(analogs, EnabledAnalogPredicate.getInstance());
        boolean allEqual = IterableUtils.matchesAll(analogs, UnknownAnalogPredicate.getInstance());
        StatusValue value = getState();
        // KNOWN needs at least one enabled child and every enabled child to hold a known bound
        // value; an empty group has no enabled child, so it stays UNKNOWN.
        value.setStatus(isConnected && allEqual ? ValueStatus.KNOWN : ValueStatus.UNKNOWN);
        applyState(value);
    }

    @Override
    public long getLastUpdateTime() {
        if(analogs.isEmpty()) {
            return 0;
        }
        // Reports the oldest child update, so the group is only as fresh as its stalest child:
        // times 100, 40 and 70 give 40.
        long minLastUpdateTime = analogs.get(0).getLastUpdateTime();
        for (AnalogDeviceValue analog : analogs) {
            if(minLastUpdateTime > analog.getLastUpdateTime()) {
                minLastUpdateTime = analog.getLastUpdateTime();
            }
        }
        return minLastUpdateTime;
    }

    @Override
    public void refresh(boolean highPrio, boolean activeOnly) {
        synchronized (this) {
            for (final AnalogDeviceValue child : analogs) {
                child.refresh(highPrio, activeOnly);
            }
        }
    }

    @Override
    public Iterator<AnalogDeviceValue> iterator() {
        return analogs.iterator();
    }

    @Override
    public void onItemsChanged(final Collection items) {
        super.onItemsChanged(items);

        // Adds the children to the caller's collection after the base class has handled it, so
        // listings include them.
        items.addAll(analogs);
    }

    @Override
    public boolean evaluateVisibility(final Set visibilitySet) {
        for (AnalogDeviceValue info : analogs) {
            if(info.checkVisibility(visibilitySet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String formatState(StatusValue state) {
        return null;
    }

    @Override
    public String toStringValue(Object value) {
        return null;
    }

    @Override
    public Controller getController() {
        return null;
    }
}
