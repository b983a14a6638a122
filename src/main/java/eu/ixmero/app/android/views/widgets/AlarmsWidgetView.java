/*
 * Builds a vertical view with a bold centered title, a container for alarm rows and, when enabled,
 * a reset button, all styled through ThemeManager. The constructor registers one listener that
 * pairs the alarm manager with a refresh, then fills the list once so it has content before any
 * update arrives. showAlarms rebuilds every row from scratch on each call. The ListenerHost
 * methods pass this view and its listener set to ListenerNotifier on resume, pause and item
 * changes.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixmero.alarm.AlarmEntry;
import eu.ixmero.alarm.AlarmManagerDevice;
import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.AlarmsActivity;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.widget.AlarmsWidget;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The active alarms of the widget's controller, newest first, following its alarm manager while
 * the page is resumed. A tap opens the alarms screen; with showReset, a button sends the alarm
 * reset when the controller allows it.
 */
public final class AlarmsWidgetView extends LinearLayout implements ListenerHost {

    /**
     * Pairs of an update source and the refresh to run for it. The copy-on-write set lets
     * addListener run while another thread iterates over a snapshot.
     */
    private final Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();
    private final LinearLayout alarmList;

    public AlarmsWidgetView(final Context context, final AlarmsWidget widget) {
        super(context);
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final TextView title = new TextView(context);
        title.setText(R.string.alarms);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setTextSize(ThemeManager.getBaseTextSize());
        ThemeManager.applyTextColor(title);
        this.addView(title);

        this.alarmList = new LinearLayout(context);
        this.alarmList.setOrientation(VERTICAL);
        this.addView(this.alarmList);
        // The whole view is clickable. The reset button handles its own taps, so pressing it does
        // not also open the alarms screen.
        this.setOnClickListener(v -> context.startActivity(new Intent(context, AlarmsActivity.class)));

        final AlarmManagerDevice alarms = widget.alarms;
        // Without an alarm manager the view keeps only the title and an empty list. No listener is
        // registered, and showAlarms never runs, so even the no-data row is absent.
        if (alarms != null) {
            // Boolean.TRUE.equals treats a null showReset as false, so the button appears only
            // when it is explicitly enabled.
            if (Boolean.TRUE.equals(widget.getInfo().showReset)) {
                final Button reset = new Button(context);
                reset.setText(R.string.reset);
                ThemeManager.applyBackgroundDrawable(reset);
                // Each tap starts its own thread, which keeps the device call off the UI thread.
                reset.setOnClickListener(v -> new Thread(alarms::applyReset).start());
                this.addView(reset, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // The refresh posts the rebuild to the UI thread, because the row views may only be
            // changed there.
            this.listeners.add(new Pair<>(alarms, (Refreshable) () -> UiThread.runOnUiThread(() -> this.showAlarms(alarms))));
            this.showAlarms(alarms);
        }
    }

    private void showAlarms(final AlarmManagerDevice alarms) {
        // Clearing first makes each refresh replace the rows rather than append to them.
        this.alarmList.removeAllViews();
        final List<AlarmEntry> entries = alarms.getAlarmsSorted();
        for (final AlarmEntry entry : entries) {
            final TextView row = new TextView(this.getContext());
            // An entry with time 07:05 and message "Door" gives "07:05  Door", with two spaces. A
            // null time gives just the message.
            row.setText((entry.time != null ? entry.time.toString("HH:mm") + "  " : "") + entry.message);
            row.setTextSize(ThemeManager.getBaseTextSize());
            ThemeManager.applyTextColor(row);
            this.alarmList.addView(row);
        }
        // An empty list gets a single centered no_data row, so the area is never blank.
        if (entries.isEmpty()) {
            final TextView row = new TextView(this.getContext());
            row.setText(R.string.no_data);
            row.setGravity(Gravity.CENTER);
            ThemeManager.applyTextColor(row);
            this.alarmList.addView(row);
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
