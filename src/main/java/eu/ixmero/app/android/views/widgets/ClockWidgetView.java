/*
 * Shows the controller's date and time in a single text view at twice the base text size. When the
 * controller and its special devices exist, the constructor registers a listener on the date/time
 * read device that rewrites the text on the UI thread, and sets the text once straight away. The
 * ListenerHost methods pass this view to ListenerNotifier on resume, pause and item changes.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.widget.ClockWidget;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Shows the date and time of the widget's controller (its date/time device), following the device
 * while the page is resumed.
 */
public final class ClockWidgetView extends AppCompatTextView implements ListenerHost {

    /**
     * Pairs of an update source and its refresh. The copy-on-write set allows additions while
     * another thread iterates.
     */
    private final Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    public ClockWidgetView(final Context context, final ClockWidget widget) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER);
        this.setTextSize(ThemeManager.getBaseTextSize() * 2);
        ThemeManager.applyTextColor(this);
        // A widget without a controller shows nothing.
        if (widget.getController() != null && widget.getController().specialDevices != null) {
            final BaseDevice<?> clock = widget.getController().specialDevices.dateTimeReadDevice;
            // The refresh posts setText to the UI thread, because the text view may only be
            // changed there.
            this.listeners.add(new Pair<>(clock, (Refreshable) () -> UiThread.runOnUiThread(() -> this.setText(clock.getFormattedState()))));
            // Sets the initial text so the clock is not blank until the first update.
            this.setText(clock.getFormattedState());
        }
    }

    @Override
    public final void onItemsChanged(final Collection<BaseDevice<?>> collection) {
        ListenerNotifier.notifyCollectionChanged(this, collection);
    }

    @Override
    public final void addListener(final StateUpdateRegistrator registrator, final Refreshable refreshable) {
        this.listeners.add(new Pair<>(registrator, refreshable));
    }

    @Override
    public final Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return this.listeners;
    }

    /**
     * Hands this view to ListenerNotifier.notifyChanged when the page resumes.
     */
    @Override
    public final void onResume() {
        ListenerNotifier.notifyChanged(this);
    }

    /**
     * Uses the quiet variant of the notifier when the page pauses.
     */
    @Override
    public final void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }
}
