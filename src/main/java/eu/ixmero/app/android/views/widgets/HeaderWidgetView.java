/*
 * Bold, centred, full-width text view that hosts state listeners for a header widget. addListener
 * only records registrator/refreshable pairs. Item changes, pause and resume are each handed to
 * ListenerNotifier together with this view, and ListenerNotifier works with the set returned by
 * getListeners.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.generic.Pair;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HeaderWidgetView extends AppCompatTextView implements ListenerHost {
    /**
     * A copy-on-write set, so ListenerNotifier can iterate it while more listeners are being
     * added.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    public HeaderWidgetView(Context context) {
        super(context);

        init();
    }

    public HeaderWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HeaderWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        setGravity(Gravity.CENTER);

        // Keeps the current typeface and only adds bold.
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    @Override public final void addListener(StateUpdateRegistrator updateRegistrator,
        Refreshable refreshable) {
        listeners.add(new Pair<>(updateRegistrator, refreshable));
    }

    /**
     * Returns the live set, so later additions are visible to whoever holds it.
     */
    @Override public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return listeners;
    }

    @Override public final void onItemsChanged(Collection items) {
        ListenerNotifier.notifyCollectionChanged(this, items);
    }

    @Override public final void onPause() {
        // Pausing uses the quiet notify variant, while resuming uses the plain one.
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override public final void onResume() {
        ListenerNotifier.notifyChanged(this);
    }
}
