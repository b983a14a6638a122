/*
 * A list row that shows a device's name and formatted state, with a switch for writable binary
 * devices and an arrow. setTopologyItem binds the device, hooks up the switch, refreshes the row
 * and records the device-row pair as a listener. refresh reads the state on the calling thread and
 * posts updateState to the UI thread. There, the switchListening flag, guarded by the switch's
 * monitor, keeps that programmatic check change from being sent back to the device by
 * handleCheckedChange. Pause, resume and collection changes hand the row to ListenerNotifier.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.afollestad.materialdialogs.util.TypefaceHelper;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.app.android.views.ScrollViewWithDraggableThumb;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.value.BooleanValue;
import eu.ixmero.value.StatusValue;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * View representing one button list item.
 */
public class ListItem extends LinearLayout implements ListenerHost, Refreshable {

    private AppCompatTextView nameView;
    private AppCompatTextView valueView;
    AppCompatTextView arrowView;

    AbstractDevice topologyItem;

    boolean switchListening = true;

    IxmeroSwitchButton switchButton;

    /**
     * A copy-on-write set, so the set can be iterated while pairs are added from another thread.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners
            = new CopyOnWriteArraySet<>();

    @Override
    public final void addListener(StateUpdateRegistrator reg, Refreshable listener) {
        listeners.add(new Pair<>(reg, listener));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        // Returns the live set, not a copy.
        return listeners;
    }

    public ListItem(Context context) {
        this(context, null);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All four child ids must be present in the inflated layout, and switchButton must be an
     * IxmeroSwitchButton, or the casts and calls below fail.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (AppCompatTextView) findViewById(R.id.list_item_name);
        valueView = (AppCompatTextView) findViewById(R.id.list_item_value);
        arrowView = (AppCompatTextView) findViewById(R.id.list_item_arrow);
        switchButton = (IxmeroSwitchButton) findViewById(R.id.list_item_switch);

        nameView.setMaxLines(3);
        valueView.setMaxLines(3);

        nameView.setTextSize(ThemeManager.getBaseTextSize());
        valueView.setTextSize(ThemeManager.getBaseTextSize());
        arrowView.setTextSize(ThemeManager.getBaseTextSize());

        ThemeManager.applyTextColor(nameView);
        ThemeManager.applyTextColor(valueView);
        ThemeManager.applyTextColor(arrowView);

        // Both start hidden; updateState decides their visibility once a device is bound.
        switchButton.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);

        // When the draggable scroll thumb is on, the arrow gets a 20 dp right margin, converted to
        // pixels, to keep clear of it.
        if (ScrollViewWithDraggableThumb.isDraggableThumbEnabled()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowView
                    .getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dimenToPixels(getContext(), 20.0f, TypedValue.COMPLEX_UNIT_DIP);
            arrowView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final void refresh() {

        // Only BaseDevice items have a state; for other items, state and value stay null.
        StatusValue state = topologyItem instanceof BaseDevice
                ? ((BaseDevice) topologyItem).getState() : null;

        Object value = null;
        if (state != null)
            value = state.getValue();
        // Requires topologyItem to be set already, so refresh must not run before setTopologyItem.
        boolean active = topologyItem.isActive();

        new StringBuilder("Updating list item for ").append(topologyItem.getName()).append(" : ").append(state)
                .append(" (").append(value).append("), ").append(active ? "" : "not ").append("visible");

        // The state is read here, but every view change happens later on the UI thread.
        UiThread.runOnUiThread(ListItemUpdateTask.create(this, active, state));
    }

    /**
     * Applies a state read by refresh to the row's views; runs on the UI thread.
     */
    static void updateState(ListItem item, boolean active, StatusValue state) {
        // An inactive row is hidden, and nothing else in it is updated.
        item.setVisibility(active ? View.VISIBLE : View.GONE);
        if (!active) {
            return;
        }
        if (item.topologyItem instanceof BinaryDevice) {
            // The switch is shown only for writable binary devices; rows for other items keep it
            // hidden.
            item.switchButton.setVisibility(!((BinaryDevice) item.topologyItem).isReadOnly() ? View.VISIBLE : View.GONE);
        }
        if (state instanceof BooleanValue) {
            // suppress the switch listener while the state is applied
            synchronized (item.switchButton) {
                item.switchListening = false;
                // An unknown state disables the switch; a known one re-enables it, including after
                // handleCheckedChange disabled it.
                item.switchButton.setEnabled(state.isKnown());
                item.switchButton.setChecked(((BooleanValue) state).isTrue());
                item.switchListening = true;
            }
        }
        // The arrow is visible for groups and for writable BaseDevices; otherwise it is INVISIBLE,
        // so it still takes up its space.
        item.arrowView.setVisibility(!(item.topologyItem instanceof DeviceGroup)
                && (!(item.topologyItem instanceof BaseDevice) || ((BaseDevice) item.topologyItem).isReadOnly())
                ? View.INVISIBLE : View.VISIBLE);
        item.setName(item.topologyItem.getDisplayName());
        if (item.topologyItem instanceof BaseDevice) {
            // Rows for items that are not BaseDevices keep their previous value text.
            item.setValue(((BaseDevice) item.topologyItem).formatStateForDisplay(state));
        }
    }

    public void setName(String name) {
        // Before inflation the views are null, so these setters do nothing.
        if (nameView != null) {
            nameView.setText(name);
            updateLayoutWeights();
        }
    }

    public void setValue(String value) {
        if (valueView != null) {
            Context c = getContext();
            TextView v = valueView;
            if (c != null && v != null) {
                Typeface t = TypefaceHelper.get(c, "Roboto-Regular.ttf");
                v.setTypeface(t);
            }
            valueView.setText(value);
            updateLayoutWeights();
        }
    }

    private void updateLayoutWeights() {
        if (nameView != null && valueView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nameView
                    .getLayoutParams();
            // The name gets a fixed width of 100 pixels, and the value's weight grows with the
            // length of its text relative to the name. For example, a 12-character value beside a
            // 6-character name gives 12 / 6 + 0.1 = 2.1.
            layoutParams.width = 100;
            nameView.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) valueView
                    .getLayoutParams();
            layoutParams.weight = valueView.getText().length() / (float) nameView
                    .getText().length() + 0.1f;
            valueView.setLayoutParams(layoutParams);

            invalidate();
        }
    }

    public void setTopologyItem(AbstractDevice topologyItem) {
        this.topologyItem = topologyItem;
        // Only binary devices get a switch listener, and switchButton must already be inflated.
        if (topologyItem instanceof BinaryDevice)
            switchButton.setOnCheckedChangeListener(ListItemCheckedListener.create(this, topologyItem));
        refresh();
        // The pair is added after the first refresh and then reaches ListenerNotifier on pause and
        // resume.
        listeners.add(new Pair(topologyItem, this));
    }

    /**
     * A tap on the switch of a BinaryDevice row sends the new value, unless the change comes from
     * a refresh.
     */
    static void handleCheckedChange(ListItem item, AbstractDevice topologyItem, boolean isChecked) {
        // Uses the same monitor as updateState, so a tap cannot slip in while a refresh is setting
        // the checked state.
        synchronized (item.switchButton) {
            if (item.switchListening) {
                // The switch stays disabled until a later refresh re-enables it from the device's
                // state.
                item.switchButton.setEnabled(false);
                ((BinaryDevice) topologyItem).setBooleanValue(isChecked);
            }
        }
    }

    @Override
    public final void onItemsChanged(Collection items) {
        ListenerNotifier.notifyCollectionChanged(this, items);

    }

    @Override
    public final void onPause() {
        // Pause uses the quiet notification; resume uses the regular one.
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public final void onResume() {
        ListenerNotifier.notifyChanged(this);

    }

}
