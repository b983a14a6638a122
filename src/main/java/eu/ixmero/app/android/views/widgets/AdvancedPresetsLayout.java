/*
 * Shows an AdvancedPresetsWidget as small text buttons: one button per visible preset, and, when
 * user presets are allowed and a template exists, one button per stored user preset followed by a
 * "+" button. Each button gets a Refreshable registered on its preset, which updates the button on
 * the UI thread. reload rebuilds everything: it unregisters the listeners, clears them, recreates
 * the buttons and registers again. User presets are created from current device states, renamed,
 * or deleted from shared preferences. Each of these ends with reloadPresets on the widget and then
 * reload here. Activating a preset runs on a new background thread.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import eu.ixmero.app.R;
import eu.ixmero.app.android.buttons.ButtonFactory;
import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.DeviceButtonLayout;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.widget.AdvancedPresetsWidget;
import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.collections4.CollectionUtils;

public final class AdvancedPresetsLayout extends DeviceButtonLayout implements ListenerHost {
    /**
     * reload reads the widget's presets and remotePresets lists, and the static helpers save under
     * its info uid.
     */
    AdvancedPresetsWidget presets;

    /**
     * Listeners built by reload for its own buttons. They are cleared on every reload.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners =
            new CopyOnWriteArraySet<>();
    /**
     * Listeners supplied from outside through addListener. reload never clears them, so they
     * survive rebuilds.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> pendingListeners =
            new CopyOnWriteArraySet<>();

    Context context;

    public AdvancedPresetsLayout(Context context, AdvancedPresetsWidget presets) {
        super(context);
        // The button size is set before reload creates any buttons.
        super.setButtonSize(DeviceGroupInfo.ButtonSize.SMALL);

        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        this.presets = presets;
        this.context = context;

        reload();
    }

    // Item container

    @Override public final void onItemsChanged(
            Collection<BaseDevice<?>> changedItems) {
        presets.onItemsChanged(changedItems);
    }

    // Refresh services

    @Override public final void addListener(StateUpdateRegistrator updateRegistrator,
            Refreshable refreshable) {
        // The pair is only stored here. It becomes registered at the next onResume, and reload
        // calls onResume at its end.
        pendingListeners.add(new Pair<StateUpdateRegistrator, Refreshable>(
                updateRegistrator, refreshable));
    }

    @Override public final Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        // Returns a new collection that combines both sets, so callers iterate a snapshot rather
        // than the live sets.
        return CollectionUtils.union((Iterable) listeners, (Iterable) pendingListeners);
    }

    @Override public final void onResume() {
        for (Pair<StateUpdateRegistrator, Refreshable> listener : getListeners()) {
            listener.first.addListener(true, ChangeEvent.CHANGE, listener.second);
        }
    }

    @Override public final void onPause() {
        for (Pair<StateUpdateRegistrator, Refreshable> listener : getListeners()) {
            listener.first.removeListener(ChangeEvent.CHANGE, listener.second);
        }
    }

    // Events

    final void reload() {
        // Unregistering before clearing keeps the old Refreshables, which point at buttons about
        // to be removed, from staying attached to their presets.
        this.onPause();
        listeners.clear();

        removeAllViews();

        // Add preset buttons

        final List<PresetEntry> presets =
                Collections.unmodifiableList(this.presets.presets);
        for (final PresetEntry preset : presets) {
            // Hidden presets get neither a button nor a listener.
            if (!preset.isVisible()) {
                continue;
            }
            final DeviceButton button =
                    ButtonFactory.createTextButton(
                            LanguageManager.translate2(preset.presetInfo.name), this.context);

            Refreshable listener = () -> UiThread.runOnUiThread(
                    ButtonStateRunnable.createStateApplier(preset, button));
            listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(preset, listener));

            button.setOnClickListener(this.createClickListener(preset));

            this.addView(button);
        }

        // Add user preset buttons

        AdvancedPresetsInfo presetInfo = this.presets.getPresetInfo();
        // A null maxUserPresets counts as 0. For example, with maxUserPresets 0, or with no
        // userPresetTemplate, there are no user preset buttons and no "+" button.
        if ((presetInfo.maxUserPresets == null
                ? 0L
                : presetInfo.maxUserPresets.longValue()) > 0L
                && this.presets.getPresetInfo().userPresetTemplate != null) {
            final List<PresetEntry> userPresets =
                    Collections.unmodifiableList(this.presets.remotePresets);
            for (final PresetEntry preset : userPresets) {
                final DeviceButton button =
                        ButtonFactory.createTextButton(
                                LanguageManager.translate2(preset.presetInfo.name), this.context);

                Refreshable listener = () -> UiThread.runOnUiThread(
                        ButtonActionRunnable.createApplier(preset, button));
                listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(preset, listener));

                button.setOnClickListener(this.createClickListener(preset));
                // Only user presets get a long-click handler.
                button.setOnLongClickListener(
                        ActionLongClickListener.createLongClickListener(this, preset));

                this.addView(button);
            }

            // The "+" button always comes after the user presets and has no state listener.
            final DeviceButton button = ButtonFactory.createTextButton("+", this.context);

            button.setOnClickListener(OwnerClickListener.createClickListener(this));

            this.addView(button);
        }

        // Finishing

        this.onResume();
    }

    /**
     * Only Boolean.TRUE counts as active. false or null falls back to the theme's passive colour.
     * The active colour is parsed from the preset's hex colour string.
     */
    static void applyPresetState(PresetEntry preset, DeviceButton button) {
        if (Boolean.TRUE.equals(preset.getActiveState())) {
            button.setColor(DisplayUtils.parseHexColor(preset.presetInfo.color));
            return;
        }
        button.setColor(ThemeManager.getButtonPassiveInsideColor());
    }

    /**
     * Uses the same active/passive rule as applyPresetState.
     */
    static void applyUserPresetState(PresetEntry preset, DeviceButton button) {
        if (Boolean.TRUE.equals(preset.getActiveState())) {
            button.setColor(DisplayUtils.parseHexColor(preset.presetInfo.color));
            return;
        }
        button.setColor(ThemeManager.getButtonPassiveInsideColor());
    }

    /**
     * The input is prefilled with the translated current name. Save goes to
     * DialogTextInputCallback and the neutral Delete button goes to DialogActionCallback. Because
     * the dialog is not cancelable, only its buttons close it. Always returns true.
     */
    static boolean showEditPresetDialog(AdvancedPresetsLayout layout, PresetEntry preset) {
        new AnalogDialogBuilder(layout.context).content(R.string.preset_name)
                .input(layout.getContext().getString(R.string.enter_preset_name),
                        LanguageManager.translate2(preset.presetInfo.name),
                        new DialogTextInputCallback(layout, preset))
                .positiveText(R.string.save).negativeText(R.string.cancel)
                .neutralText(R.string.delete).onNeutral(new DialogActionCallback(layout, preset))
                .cancelable(false).show();
        return true;
    }

    static void renamePreset(AdvancedPresetsLayout layout, PresetEntry preset, CharSequence input) {
        // Surrounding whitespace is dropped, so "  Eco " is saved as "Eco". A blank name shows a
        // toast and nothing is saved.
        String name = input.toString().trim();
        if (name.isEmpty()) {
            ToastUtils.showToastText(layout.context, "Name can't be empty");
            return;
        }
        preset.presetInfo.setName(name);
        ConfigUtils.saveAdvancedPreset(GlobalContext.configId, layout.presets.info.getUid(), preset.presetInfo);
        // The widget's preset lists are reloaded before this layout's reload, because reload reads
        // those lists.
        layout.presets.reloadPresets();
        layout.reload();
    }

    /**
     * Stored presets are JSON under "advancedPreset-" + configId, mapping widget uid to a map of
     * preset uid to preset info. Only this preset's uid is removed from the widget's map, and the
     * result is written back with a synchronous commit.
     */
    static void deletePreset(AdvancedPresetsLayout layout, PresetEntry preset) {
        String configId = GlobalContext.configId;
        String widgetId = layout.presets.info.getUid();
        AdvancedPresetsInfo.AdvancedPresetInfo presetInfo = preset.presetInfo;
        // If the config id, widget id or prefs are missing, or the JSON is absent or unreadable,
        // nothing is written. The widget and layout are still reloaded afterwards.
        if (configId != null && widgetId != null && ConfigUtils.prefs != null) {
            String json = ConfigUtils.prefs.getString("advancedPreset-" + configId, null);
            Map storedPresets;
            try {
                storedPresets = (Map) GlobalContext.gson.fromJson(json,
                        new TypeToken<Map<String, Map<String, AdvancedPresetsInfo.AdvancedPresetInfo>>>() {
                        }.getType());
            } catch (Exception e) {
                AppLog.warn("Unable to deserialize advanced presets", e);
                storedPresets = null;
            }
            if (storedPresets != null) {
                Map widgetPresets = (Map) storedPresets.get(widgetId);
                if (widgetPresets != null) {
                    widgetPresets.remove(presetInfo.getUid());
                    ConfigUtils.prefs.edit()
                            .putString("advancedPreset-" + configId, GlobalContext.gson.toJson(storedPresets))
                            .commit();
                }
            }
        }
        layout.presets.reloadPresets();
        layout.reload();
    }

    static void showNewPresetDialog(AdvancedPresetsLayout layout) {
        // Same dialog shape as the edit dialog, but with an empty input and no Delete button.
        new AnalogDialogBuilder(layout.context).content(R.string.preset_name)
                .input(layout.getContext().getString(R.string.enter_preset_name), null,
                        new InputCallback(layout))
                .positiveText(R.string.save).negativeText(R.string.cancel).cancelable(false).show();
    }

    static void createPreset(AdvancedPresetsLayout layout, CharSequence input) {
        String name = input.toString().trim();
        // The second trim has no effect after the first. A blank name shows a toast and creates
        // nothing.
        if (name.trim().isEmpty()) {
            ToastUtils.showToastText(layout.context, "Name can't be empty");
            return;
        }
        AdvancedPresetsInfo.AdvancedPresetInfo presetInfo =
                new AdvancedPresetsInfo.AdvancedPresetInfo(name);
        // The new preset takes its colour from the user preset template.
        presetInfo.color = layout.presets.getPresetInfo().userPresetTemplate.color;
        presetInfo.refresh();
        // store the current value of every device listed in the template
        for (Pair pair : Collections.unmodifiableList(
                layout.presets.getPresetInfo().userPresetTemplate.values)) {
            BaseDevice device = GlobalContext.sessionManager.findOutputByUid((String) pair.first);
            // Devices that are not found, or whose state is not known, are skipped, so the preset
            // can end up with fewer values than the template lists.
            if (device != null && device.getState().isKnown()) {
                Object value = device.getState().getValue();
                String deviceId = device.getInfo().getUid();
                // A null state value is stored as null, and any other value is stored as its
                // toString().
                String stateValue = value == null ? null : value.toString();
                presetInfo.values.add(new Pair(deviceId, stateValue));
                presetInfo.refresh();
            }
        }
        ConfigUtils.saveAdvancedPreset(GlobalContext.configId, layout.presets.info.getUid(), presetInfo);
        layout.presets.reloadPresets();
        layout.reload();
    }

    private OnClickListener createClickListener(final PresetEntry presetEntry) {
        // When the preset info asks for confirmation, a click opens a dialog with the translated
        // preset name formatted into the activate message. Otherwise the click goes straight to
        // EntryClickListener.
        if (presets.getPresetInfo().isShowConfirmation()) {
            final String presetName = TranslationManager.translate(presetEntry.presetInfo.name);

            return TargetedClickListener.createClickListener(
                    this, presetName, TranslationManager.format(
                            getContext().getString(R.string.activate_preset_), presetName),
                    presetEntry);
        }

        return EntryClickListener.createClickListener(presetEntry);
    }

    static void showConfirmDialog(AdvancedPresetsLayout layout, String title, String message,
            PresetEntry preset) {
        // Only Yes acts on the preset, through DismissDialogCallback. No simply closes the dialog.
        new AnalogDialogBuilder(layout.getContext()).title(title).content(message)
                .negativeText(R.string.no).positiveText(R.string.yes)
                .onPositive(new DismissDialogCallback(preset)).show();
    }

    /**
     * Every call starts a new thread, so applying the preset does not block the UI thread.
     */
    static void activatePreset(PresetEntry preset) {
        Runnable runnable = ActionApplier.createApplier(preset);
        new Thread(runnable).start();
    }

    /**
     * Also starts a new thread per call, but uses DeferredActionApplier for the preset.
     */
    static void applyPreset(PresetEntry preset) {
        Runnable runnable = DeferredActionApplier.createApplier(preset);
        new Thread(runnable).start();
    }
}
