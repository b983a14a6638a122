/*
 * A states device whose enum states each name a target device; the current state selects which
 * target is in use. The constructor builds one Refreshable that re-notifies this device's CHANGE
 * listeners and hooks it to the active device when that is another object. resolveLinks then fills
 * targets with one slot per state, in state order, and attaches the same listener to the display
 * device and to each enabled BaseDevice target. dispose detaches it from those devices and clears
 * the list, so target lookups by state index work only between resolveLinks and dispose.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.GenericDevice;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.AdvancedThermostatDeviceInfo;
import eu.ixmero.info.deviceinfo.AdvancedThermostatStateInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.StatesDeviceInfo;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.value.LongValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class AdvancedThermostatControl extends GenericDevice<AdvancedThermostatStateInfo> {
    /**
     * Turns any CHANGE on a linked device into a CHANGE of this device, so this control's
     * listeners see display, target and active-device changes.
     */
    private Refreshable changeListener;
    public BaseDevice<?> displayDevice;
    public WeekSchedule schedulerDevice;
    /**
     * Aligned with the info's states list: slot i holds the target of state i, or null when that
     * uid was not found or the device is disabled.
     */
    public List<AbstractDevice> targets;

    public AdvancedThermostatControl(final AdvancedThermostatDeviceInfo info) {
        super(info);
        this.targets = new ArrayList<AbstractDevice>();
        final AdvancedThermostatControl owner = this;
        changeListener = new Refreshable() {
            @Override
            public final void refresh() {
                owner.notifyListeners(ChangeEvent.CHANGE);
            }
        };
        // When this device is its own active device, no listener is added, so it never listens to
        // its own CHANGE.
        if (getActiveDevice() != this) {
            getActiveDevice().addListener(false, ChangeEvent.CHANGE, changeListener);
        }
    }

    @Override
    public final void onItemsChanged(final Collection<BaseDevice<?>> collection) {
        // The display device and every non-null target's own items are added after the
        // superclass's items, into the same collection.
        super.onItemsChanged(collection);
        final BaseDevice<?> displayDevice = this.displayDevice;
        if (displayDevice != null) {
            collection.add(displayDevice);
        }
        for (final AbstractDevice abstractDevice : this.targets) {
            if (abstractDevice != null) {
                abstractDevice.onItemsChanged(collection);
            }
        }
    }

    @Override
    public final void resolveLinks(final DeviceGroup deviceGroup) {
        super.resolveLinks(deviceGroup);
        this.displayDevice = deviceGroup.findOutputByUid(((AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo()).displayDeviceUid);
        if (this.displayDevice != null) {
            this.displayDevice.addListener(false, ChangeEvent.CHANGE, this.changeListener);
        }
        // States are walked in order and each appends exactly one slot, null included, so index i
        // of targets keeps matching state i; skipping a disabled device instead of storing null
        // would shift every later index.
        for (final EnumStateInfo state : Collections.unmodifiableList(((AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo()).states)) {
            final AbstractDevice deviceByUid = deviceGroup.findDeviceByUid(((AdvancedThermostatStateInfo) state).targetUid);
            this.targets.add((deviceByUid == null || deviceByUid.isEnabled()) ? deviceByUid : null);
            // Only enabled BaseDevice targets are watched; a found AbstractDevice of another kind
            // is stored but gets no listener.
            if (deviceByUid instanceof BaseDevice && deviceByUid.isEnabled()) {
                deviceByUid.addListener(false, ChangeEvent.CHANGE, this.changeListener);
            }
        }
        // schedulerDevice is set only when the uid resolves to a WeekSchedule; otherwise it keeps
        // its previous value.
        final BaseDevice output = deviceGroup.findOutputByUid(((AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo()).schedulerUid);
        if (output instanceof WeekSchedule) {
            this.schedulerDevice = (WeekSchedule) output;
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        final Iterator<AbstractDevice> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            final AbstractDevice abstractDevice = iterator.next();
            // Null slots fail instanceof and are skipped.
            if (abstractDevice instanceof BaseDevice) {
                ((BaseDevice<?>) abstractDevice).removeListener(ChangeEvent.CHANGE, this.changeListener);
            }
        }
        final BaseDevice<?> displayDevice = this.displayDevice;
        if (displayDevice != null) {
            displayDevice.removeListener(ChangeEvent.CHANGE, this.changeListener);
        }
        this.targets.clear();
    }

    /**
     * A null index clears the value. Otherwise the state at index n of the active device's info is
     * set on the active device, which must itself be an AdvancedThermostatControl or the cast
     * fails.
     */
    public final void setStateIndex(final Integer n) {
        if (n == null) {
            super.setValue((Long) null);
            return;
        }
        ((AdvancedThermostatControl) getActiveDevice()).setState(((AdvancedThermostatDeviceInfo) ((AdvancedThermostatControl) getActiveDevice()).getStringBasedStatesInfo()).getState(n.intValue()));
    }

    public final AdvancedThermostatDeviceInfo getAdvancedInfo() {
        return (AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo();
    }

    public final int size() {
        return this.targets.size();
    }

    /**
     * The current state's index selects the target. No matching state, or a target that is not a
     * BaseDevice, yields null, as do an unknown state and a null slot.
     */
    public final BaseDevice<?> getSelectedTarget() {
        final LongValue state = getValueField();
        if (state.isKnown() && state.getValue() != null) {
            try {
                return (BaseDevice<?>) this.targets.get(getAdvancedInfo().indexOfState(getCurrentState()));
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    public final AbstractDevice getTarget(final int n) {
        // Throws for n outside 0..size()-1 and may return null for an unresolved or disabled
        // target.
        return this.targets.get(n);
    }

    private String getLabel(final int n) {
        String label = ((AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo()).getState(n).label;
        // A null or empty state label falls back to the name of target n when that slot exists and
        // is non-null; for example, a blank label with a target named Pump gives Pump, while a
        // null slot leaves the blank label.
        if ((label == null || label.isEmpty()) && this.targets.size() > n && this.targets.get(n) != null) {
            label = this.targets.get(n).getName();
        }
        return label;
    }

    public final String getTargetLabel(final int n) {
        final String label = this.getLabel(n);
        String s;
        // Translates the label and passes a null label through untranslated.
        if (label != null) {
            s = TranslationManager.translate(label);
        } else {
            s = null;
        }
        return s;
    }

    /**
     * getStatesInfo, getDeviceInfo and getInfo all return the same info object cast to
     * AdvancedThermostatDeviceInfo.
     */
    @Override
    public final StatesDeviceInfo getStatesInfo() {
        return (AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo();
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return (AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo();
    }

    @Override
    public final TopologyInfo getInfo() {
        return (AdvancedThermostatDeviceInfo) super.getStringBasedStatesInfo();
    }
}
