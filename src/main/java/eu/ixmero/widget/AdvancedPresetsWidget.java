/*
 * Shows configurable presets, each a list of device uid/value pairs. Local presets come from the
 * widget's info in resolveLinks, and remote ones come from GlobalContext.storage in reloadPresets.
 * Each PresetEntry resolves its uids to devices, listens for their changes, and recomputes on a
 * new thread whether every enabled device already holds the preset value; apply writes the values.
 * The widget counts as visible when any local preset refers to an enabled device.
 */
package eu.ixmero.widget;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdvancedPresetsWidget extends InfoWidget {

	/**
	 * Rebuilt by every reloadPresets call; listeners of old entries are removed before they are
	 * dropped.
	 */
	public List<PresetEntry> remotePresets;

	/**
	 * Filled in resolveLinks from the info. Copy-on-write lists can be iterated while entries are
	 * added without a ConcurrentModificationException.
	 */
	public List<PresetEntry> presets;

	public AdvancedPresetsWidget(AdvancedPresetsInfo presetsInfo) {
		super(presetsInfo);
	}

	public final AdvancedPresetsInfo getPresetInfo() {
		return (AdvancedPresetsInfo) super.getInfo();
	}

	@Override
	public final void resolveLinks(DeviceGroup deviceGroup) {
		super.resolveLinks(deviceGroup);

		// An existing list is reused and new entries are appended to it.
		List<PresetEntry> list = presets;
		if (list == null) {
			list = new CopyOnWriteArrayList<>();
			presets = list;
		}

		AdvancedPresetsInfo info = getPresetInfo();
		List<AdvancedPresetsInfo.AdvancedPresetInfo> presetInfos = Collections.unmodifiableList(new ArrayList<>(info.presets));
		for (AdvancedPresetsInfo.AdvancedPresetInfo presetInfo : presetInfos) {
			PresetEntry presetEntry = new PresetEntry(presetInfo);
			// An entry that resolved no device registered no listeners and is never active, so it
			// is dropped.
			if (!presetEntry.map.isEmpty()) {
				list.add(presetEntry);
			}
		}

		reloadPresets();
	}

	public final void reloadPresets() {
		// Without storage nothing changes, and remotePresets stays null on a first call.
		if (GlobalContext.storage == null) {
			return;
		}
		if (remotePresets != null) {
			// Listeners are removed first so discarded entries stop starting refresh threads on
			// device changes.
			for (PresetEntry preset : remotePresets) {
				preset.removeListeners();
			}
			remotePresets.clear();
		} else {
			this.remotePresets = new CopyOnWriteArrayList<>();
		}
		// Remote presets are keyed by the current configuration id and this widget's uid. The
		// local variable shadows the presets field.
		Collection<AdvancedPresetsInfo.AdvancedPresetInfo> presets = GlobalContext.storage.getAdvancedPresets(GlobalContext.configId, info.getUid());
		if (presets != null) {
			for (AdvancedPresetsInfo.AdvancedPresetInfo preset : presets) {
				remotePresets.add(new PresetEntry(preset));
			}
		}
	}

	@Override
	public final boolean evaluateVisibility(Set<AbstractDevice> observedDevices) {
		if (presets != null) {
			for (PresetEntry preset : presets) {
				if (preset.isVisible()) return true;
			}
		}
		return false;
	}

	@Override
	public final void onItemsChanged(Collection<BaseDevice<?>> removedDevices) {
		super.onItemsChanged(removedDevices);
		if (presets != null) {
			for (PresetEntry preset : presets) {
				preset.onItemsChanged(removedDevices);
			}
		}
		if (remotePresets != null) {
			for (PresetEntry preset : remotePresets) {
				preset.onItemsChanged(removedDevices);
			}
		}
	}

	@Override
	public final AdvancedPresetsInfo getInfo() {
		return (AdvancedPresetsInfo) super.getInfo();
	}

	public static final class PresetEntry extends StateUpdateRegistrator implements CollectionListener {
		/**
		 * Maps each resolved device to its preset value as a string. Only devices that are both
		 * BaseDevice and ValueInput are kept, and a later pair with the same uid replaces the
		 * earlier value.
		 */
		Map<ValueInput, Object> map;
		public AdvancedPresetsInfo.AdvancedPresetInfo presetInfo;
		/**
		 * Null until the first refreshState, so listeners are notified only when the computed
		 * state actually changes.
		 */
		private Boolean cachedActive;
		private Refreshable stateListener;

		public PresetEntry(AdvancedPresetsInfo.AdvancedPresetInfo presetInfo) {
			this.map = new ConcurrentHashMap<>();
			// Every CHANGE event on a preset device starts a new named thread that runs
			// refreshState, which keeps the comparison off the notifying thread.
			this.stateListener = () -> new Thread(PresetStateTask.of(PresetEntry.this), "AdvancedPresetStateChecker").start();
			this.presetInfo = presetInfo;
			List<Pair<String, String>> values = Collections.unmodifiableList(presetInfo.values);
			for (Pair<String, String> value : values) {
				AbstractDevice device = GlobalContext.sessionManager.findDeviceByUid(value.first);
				if (device instanceof BaseDevice && device instanceof ValueInput) {
					map.put((ValueInput) device, value.second);
					device.addListener(true, ChangeEvent.CHANGE, stateListener);
				}
			}
			// Because cachedActive starts null, this first refresh always notifies listeners.
			refreshState();
		}

		public final void removeListeners() {
			for (ValueInput input : map.keySet()) {
				((BaseDevice) input).removeListener(ChangeEvent.CHANGE, stateListener);
			}
		}

		/**
		 * Active means no enabled device differs from its value. For example, one disabled device
		 * plus one matching device gives true. An exception from any device, or an empty map,
		 * gives false.
		 */
		final void refreshState() {
			boolean active;
			try {
				active = true;
				for (Map.Entry<ValueInput, Object> entry : map.entrySet()) {
					// Disabled devices do not affect the preset state
					if (!entry.getKey().isEnabled() || entry.getKey().isEqualTo((String) entry.getValue())) {
						continue;
					}
					active = false;
					break;
				}
			} catch (Exception e) {
				AppLog.warn("Error checking preset state", e);
				active = false;
			}
			if (map.isEmpty()) {
				active = false;
			}
			// ObjectUtils.equals treats a null cached value as unequal to either boolean.
			boolean equal = org.apache.commons.lang3.ObjectUtils.equals(cachedActive, active);
			if (!equal) {
				cachedActive = active;
				notifyListeners(ChangeEvent.CHANGE);
			}
		}

		/**
		 * Looks the uids up again instead of using map, so any enabled ValueInput counts, even one
		 * that is not a BaseDevice.
		 */
		public final boolean isVisible() {
			List<Pair<String, String>> values = Collections.unmodifiableList(presetInfo.values);
			for (Pair<String, String> value : values) {
				AbstractDevice device = GlobalContext.sessionManager.findDeviceByUid(value.first);
				if (device instanceof ValueInput && ((ValueInput) device).isEnabled()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Reports false before the first refresh.
		 */
		public final Boolean getActiveState() {
			return cachedActive == null ? false : cachedActive;
		}

		/**
		 * Disabled devices are skipped. A failure on one device is logged and the rest are still
		 * applied, in the map's unspecified order.
		 */
		public final void apply() {
			for (Map.Entry<ValueInput, Object> entry : map.entrySet()) {
				try {
					if (entry.getKey().isEnabled()) {
						entry.getKey().setStringValue((String) entry.getValue());
					}
				} catch (Exception e) {
					AppLog.error("Error applying preset for device " + entry.getKey() + " with value " + entry.getValue(), e);
				}
			}
		}

		@Override
		public final void onItemsChanged(Collection<BaseDevice<?>> removedDevices) {
			for (ValueInput input : map.keySet()) {
				if (input instanceof BaseDevice) {
					((BaseDevice) input).onItemsChanged(removedDevices);
				}
			}
		}
	}

}
