/*
 * Builds a full-width row of buttons for an advanced thermostat control, one per target index, and
 * ties its change listeners to the view's pause and resume cycle. A click on any button selects
 * that button's own state index, and buttons for device targets also refresh that device on a long
 * press. The buttons list is filled in index order, which updateButtonColors relies on to pair
 * button i with state i. Listener pairs in the set are registered with their registrators in
 * onResume and removed in onPause. The constructor seeds the set with one pair that reacts to
 * control changes on the UI thread.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import eu.ixmero.app.android.buttons.ButtonFactory;
import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.DeviceButtonLayout;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.advanced.AdvancedThermostatControl;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.deviceinfo.AdvancedThermostatStateInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class StateButtonLayout extends DeviceButtonLayout implements ListenerHost {

    /**
     * Copy-on-write set: onResume and onPause iterate over a snapshot, so adding a pair during
     * that loop does not throw, and a pair equal to one already present is not added again.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners;

    List<DeviceButton> buttons;

    public StateButtonLayout(Context context, final AdvancedThermostatControl control) {
        super(context);
        this.listeners = new CopyOnWriteArraySet<>();
        this.buttons = new ArrayList<>();
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for(int i = 0; i < control.size(); ++i) {
            DeviceButton b;
            // Device targets get a device button whose own state-driven colour, icon and
            // visibility updates are turned off, which shows the control's label instead of the
            // device name and refreshes the device on a long press. Any other target gets a plain
            // text button showing the label.
            if(control.getTarget(i) instanceof BaseDevice) {
                b = ButtonFactory.createButton(control.getTarget(i), this.getContext());
                b.setColorStateChangingActive(false);
                b.setIconStateChangingActive(false);
                b.setVisibilityChangingActive(false);
                b.setNameOverride(control.getTargetLabel(i));
                b.setOnLongClickListener(ButtonLongClickListener2.create(control, i, context));
            } else {
                b = ButtonFactory.createTextButton(control.getTargetLabel(i), this.getContext());
            }

            // The icon comes from the state with the same index, so getState(i) must exist for
            // every target index.
            b.setIcon(control.getAdvancedInfo().getState(i).icon);
            this.buttons.add(b);
            this.addView(b);
            b.setOnClickListener(ButtonStateClickListener.create(control, i));
        }

        StateButtonLayout layout = this;
        // On each change of the control, this posts a PresetNameDialogTask to the UI thread
        // instead of running it on the thread that reports the change; like every pair, it is
        // registered only once onResume runs.
        this.listeners.add(new Pair<>(control, (Refreshable) () -> UiThread.runOnUiThread(PresetNameDialogTask.create(layout, control))));
    }

    /**
     * Highlights the buttons of the current state of the control and of its active device (the
     * control itself unless it forwards to another).
     */
    static void updateButtonColors(StateButtonLayout layout, AdvancedThermostatControl control) {
        for(int i = 0; i < control.size(); ++i) {
            DeviceButton b = layout.buttons.get(i);
            AdvancedThermostatStateInfo state = control.getCurrentState();
            // The active device is cast, so it must itself be an AdvancedThermostatControl or a
            // ClassCastException is thrown. Example: with three buttons, stateIndex 0 and
            // linkedStateIndex 2, buttons 0 and 2 get their state colours and button 1 gets the
            // base colour.
            AdvancedThermostatStateInfo linkedState = ((AdvancedThermostatControl) control.getActiveDevice()).getCurrentState();
            int stateIndex = control.getAdvancedInfo().indexOfState(state);
            int linkedStateIndex = ((AdvancedThermostatControl) control.getActiveDevice()).getAdvancedInfo().indexOfState(linkedState);
            // Button i gets its state's colour if i is the current state of this control or of its
            // active device, otherwise the control's base colour. Requires at least size() buttons.
            b.setColor(DisplayUtils.parseHexColor(i != stateIndex && i != linkedStateIndex ? control.getAdvancedInfo().color
                    : control.getAdvancedInfo().getState(i).color));
        }
    }

    @Override
    public final void addListener(StateUpdateRegistrator registrator, Refreshable refresher) {
        // The pair is only stored here; one added after onResume stays unregistered until the next
        // onResume.
        this.listeners.add(new Pair<>(registrator, refresher));
    }

    @Override
    public final Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        // Returns the live set, not a copy.
        return this.listeners;
    }

    @Override
    public final void onResume() {
        for (Pair<StateUpdateRegistrator, Refreshable> stateUpdateRegistratorRefreshablePair : this.getListeners()) {
            // Each pair is registered before super.onResume, and onPause removes it with the same
            // CHANGE event and refresher before super.onPause, so every registration is undone.
            stateUpdateRegistratorRefreshablePair.first.addListener(true, ChangeEvent.CHANGE, stateUpdateRegistratorRefreshablePair.second);
        }

        super.onResume();
    }

    @Override
    public final void onPause() {
        for (Pair<StateUpdateRegistrator, Refreshable> stateUpdateRegistratorRefreshablePair : this.getListeners()) {
            stateUpdateRegistratorRefreshablePair.first.removeListener(ChangeEvent.CHANGE, stateUpdateRegistratorRefreshablePair.second);
        }

        super.onPause();
    }
}
