/*
 * Keeps a bar of user presets, each a named snapshot of device states, persisted per configuration
 * in shared preferences. attachContainer stores the view group and calls reload, which reads the
 * saved map, drops presets that name unknown devices, and rebuilds one button per preset plus a
 * trailing "new preset" button. That button runs collectItems and hands its result to
 * showPresetPicker, whose two dialogs build a preset and end in save then reload. The static
 * presets map and container are shared by every method, so attachContainer must run before saving
 * or picking.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.buttons.ButtonFactory;
import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.advanced.Preset;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.CalendarDeviceInfo;
import eu.ixmero.info.deviceinfo.PresetInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.util.Serializer;
import eu.ixmero.value.StatusValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * Class for creating, initializing and handling a preset bar.
 */
public final class PresetBar {

    /**
     * Preset name to its saved states, in insertion order, which is also the order of the buttons
     * that reload creates.
     */
    public static Map<String,PresetInfo> presets;
    /**
     * The bar's view group; save and the empty-list toast take their Context from it.
     */
    private static ViewGroup container;

    /**
     * Walks the group tree depth first and returns display label to device uid, with subgroup
     * entries placed before the group's own devices, e.g. "Floor 1 / Kitchen / Lamp (on)".
     */
    public static Map<String,String> collectItems(String prefix, DeviceGroup group)
    {
        // Insertion order keeps the tree order for the dialog; an equal label put again replaces
        // the earlier uid but keeps its position.
        Map<String,String> itemsByLabel = new LinkedHashMap<>();

        for (DeviceGroup subgroup : group.getSubGroups()) {
            if (!RoleAccess.canRead(subgroup)) continue;
            // The top call passes an empty prefix, so first-level names get no leading " / ".
            String fullGroupName = (prefix.isEmpty()) ? LanguageManager.translate2(subgroup.getName()) : prefix + " / " + LanguageManager.translate2(subgroup.getName());
            itemsByLabel.putAll(collectItems(fullGroupName, subgroup));
        }

        for (BaseDevice device : group.getDevices()) {
            // Only enabled, writable, visible, readable devices with a known state can be stored,
            // and scheduler or calendar devices are left out.
            if (!device.isEnabled()) continue;
            if (device.getDeviceInfo() instanceof SchedulerDeviceInfo) continue;
            if (device.getDeviceInfo() instanceof CalendarDeviceInfo) continue;
            if (device.isReadOnly()) continue;
            if (!device.getState().isKnown()) continue;
            if (device.getDeviceInfo().getGuiType() == TopologyInfo.GuiType.HIDDEN_REFRESHED) continue;
            if (device.getDeviceInfo().getGuiType() == TopologyInfo.GuiType.HIDDEN_NOT_REFRESHED) continue;
            if (!RoleAccess.canRead(device)) continue;
            String fullDeviceName = (prefix.isEmpty()) ? device.getDisplayName() : prefix + " / " + device.getDisplayName();
            // The suffix is shown only when there is state text, yet its content comes from the
            // formatted state.
            String stateStr = (device.getStateText() != null) ? " (" + device.getFormattedState() + ")" : "";
            itemsByLabel.put(fullDeviceName + stateStr, device.getDeviceInfo().getUid());
        }

        return itemsByLabel;
    }

    /**
     * oldPresetName is null for a new preset; otherwise the named preset is edited and its devices
     * are preselected.
     */
    public static void showPresetPicker(final Context context, final Map<String,String> itemsByLabel, final String oldPresetName)
    {
        final PresetInfo available = findPreset(oldPresetName);

        // Labels and uids come from the same map in the same order, so list index i in the dialog
        // maps to deviceUids.get(i).
        final String labels[] = itemsByLabel.keySet().toArray(new String[0]);
        // No selectable devices means no dialog, only a toast.
        if (labels.length == 0) {
            ToastUtils.showToastFromContext(container.getContext(), R.string.no_available_controllable_items);
            return;
        }

        final List<String> deviceUids = new ArrayList<>(itemsByLabel.values());

        // Indices of devices already in the edited preset, e.g. uids [a,b,c] with saved {c} give
        // [2].
        List<Integer> selectedIndices = new ArrayList<>();
        if (available != null) {
            for (int i = 0; i < deviceUids.size(); i++) {
                String uid = deviceUids.get(i);
                if (available.getSavedStates().containsKey(uid))
                    selectedIndices.add(i);
            }
        }

        new AnalogDialog.AnalogDialogBuilder(context)
            .title(R.string.select_items_for_the_preset)
            .items(labels)
            .itemsCallbackMultiChoice(selectedIndices.toArray(new Integer[0]), new MaterialDialog.ListCallbackMultiChoice()
            {
                @Override
                public boolean onSelection(MaterialDialog dialog, Integer[] selectedIndices, CharSequence[] selectedItems) {
                    // A LinkedHashSet keeps the order of the checked items.
                    final Set<String> uids = new LinkedHashSet<>(selectedIndices.length);
                    for (Integer selectedIndex : selectedIndices) {
                        uids.add(deviceUids.get(selectedIndex));
                    }
                    // For a new preset the proposed name counts up from the current size, e.g. two
                    // presets give "Preset 3".
                    final String defaultName = (oldPresetName != null) ? oldPresetName : context.getString(R.string.preset) + " " + (presets.size() + 1);
                    new AnalogDialog.AnalogDialogBuilder(context)
                            .title(R.string.preset_name)
                            .input(defaultName, defaultName, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String presetName = input.toString().trim();
                            // A blank entry falls back to the proposed name.
                            if (presetName.isEmpty())
                                presetName = defaultName;

                            if (PresetBar.presets == null) PresetBar.reload();
                            PresetInfo info = new PresetInfo(presetName);
                            Preset usrPreset = new Preset(info);

                            for (String uid : uids) {                // cycle devices
                                // Each uid is looked up again, so the state saved is the one
                                // current when the name is confirmed, not when items were picked.
                                BaseDevice winner = GlobalContext.sessionManager.findOutputByUid(uid);
                                StatusValue status = winner.getState();

                                // The device may have changed between the two dialogs, so the
                                // read-only and unknown-state checks are repeated; such devices
                                // are skipped with a warning.
                                if (winner.isReadOnly()) {
                                    AppLog.warn("Preset of " + winner.getDeviceInfo().name + " has not been added because device is read only.");
                                    continue;
                                }
                                if (!status.isKnown()) {
                                    AppLog.warn("Preset of " + winner.getDeviceInfo().name + " has not been added because state is not known.");
                                    continue;
                                }
                                ((PresetInfo) usrPreset.getInfo()).savedStates.put(winner.getDeviceInfo().getUid(), status);
                            }

                            // A rename rebuilds the map so the new name takes the old entry's
                            // place and the button order stays the same.
                            if (oldPresetName != null && !presetName.equals(oldPresetName))	{
                                // replace old preset
                                Set<Map.Entry<String,PresetInfo>> savePresets = new LinkedHashSet<>(PresetBar.presets.entrySet());
                                // The entries were copied first, so clearing the map does not
                                // disturb the loop below.
                                PresetBar.presets.clear();

                                for (Map.Entry<String,PresetInfo> e : savePresets) {
                                    if (e.getKey().equals(oldPresetName)) {
                                        PresetBar.presets.put(presetName, (PresetInfo) usrPreset.getInfo());
                                    } else {
                                        PresetBar.presets.put(e.getKey(), e.getValue());
                                    }
                                }
                            } else {
                                // append new preset
                                PresetBar.presets.put(presetName, (PresetInfo) usrPreset.getInfo());
                            }
                            // Save persists the map and reload redraws the bar from storage.
                            PresetBar.save();
                            PresetBar.reload();
                        }
                    }).positiveText(R.string.save).negativeText(R.string.cancel).cancelable(false).show();

                    // Returning true accepts the selection.
                    return true;
                }
            }).positiveText(R.string.next).negativeText(R.string.cancel).cancelable(false).show();
    }

    private static PresetInfo findPreset(String name)
    {
        // Plain lookup; a null or unknown name gives null.
        return presets.get(name);
    }

    public static void save() {
        if (presets == null)
            return;
        // Presets are kept under one key per configuration, so each configuration has its own
        // list.
        SharedPreferences settings = container.getContext().getSharedPreferences("IxmeroSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String data = Serializer.serializeToString(presets);
        editor.putString("presets-"+GlobalContext.configId, data);

        // commit writes at once, so the reload that follows reads the new value.
        editor.commit();
    }

    /**
     * Rebuilds the presets map and all buttons from stored data; without a container it only logs
     * and keeps the current map.
     */
    public static void reload()
    {
        if (container == null) {
            AppLog.log(Level.WARN, "No layout for Favorites set");
            return;
        }
        presets = new LinkedHashMap<>();
        // Old buttons are removed before new ones are added, so a repeated reload does not
        // duplicate them.
        container.removeAllViews();

        Context context = container.getContext();

        SharedPreferences settings = context.getSharedPreferences("IxmeroSettings", Context.MODE_PRIVATE);
        String presetsStr = settings.getString("presets-" + GlobalContext.configId, null);
        if (presetsStr != null) {
            // The map class is used as the target type; a null result is handled by the checks
            // below.
            presets = Serializer.deserializeFromString(presetsStr, presets.getClass());
        }

        if (presets != null) {
            // Find and remove incompatible presets (those referring to devices that are not available)
            Map<String,PresetInfo> noIncompPresets = new LinkedHashMap<>(presets);
            for (Map.Entry<String,PresetInfo> preset : presets.entrySet()) {
                Set<String> items = new HashSet<>(preset.getValue().getSavedStates().keySet());
                // retainAll returns true when it removed something, that is when the preset names
                // a uid the session does not list; e.g. saved {a,b} with only a present drops the
                // preset.
                if (items.retainAll(GlobalContext.sessionManager.getAllDeviceNames())) {
                    noIncompPresets.remove(preset.getKey());
                }
            }
            // Dropped presets are reported once and the trimmed map is written back, so they are
            // not checked again.
            if (noIncompPresets.size() < presets.size()) {
                AppLog.warn("Incompatible presets were removed");
                ToastUtils.showToastFromContext(context, R.string.incompatible_presets_removed);
                presets = noIncompPresets;
                save();
            }
        }

        if (presets == null || presets.isEmpty()) {
            // An empty map keeps later puts and size counts working.
            presets = new LinkedHashMap<>();

            AppLog.warn("No saved user presets");

        } else {
            for (Map.Entry<String, PresetInfo> entry : presets.entrySet()) {
                String presetName = entry.getKey();
                PresetInfo presetInfo = entry.getValue();
                Preset usrPreset = new Preset(presetInfo);

                DeviceButton button = ButtonFactory.createButton(usrPreset, context);
                button.setText(presetName);
                container.addView(button);

            }
        }

        // The "new preset" button is always added last, even with no saved presets.
        DeviceButton newPresetBtn = ButtonFactory.createTextButton(context.getResources().getString(R.string.new_preset), context);
        newPresetBtn.setIcon("internal/plus.svg");
        newPresetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offers every eligible device in the session tree, with no preset preselected.
                showPresetPicker(v.getContext(), collectItems("", GlobalContext.sessionManager), null);
            }
        });
        container.addView(newPresetBtn);
    }

    public static void attachContainer(ViewGroup cont)
    {
        // The container must be set before reload, which reads its context and fills it.
        container = cont;
        reload();
    }
}
