/*
 * Button bound to one device and its schema info that shows the device's formatted state as its
 * text. refresh does not touch the view directly; it posts a RefreshButtonTask to the UI thread,
 * and that task calls setText. The button keeps a set of (registrator, refreshable) pairs, seeded
 * with itself for its own source. Its pause, resume and collection-change hooks pass the button to
 * ListenerNotifier as the host.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ColorHelper;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SchemaButtonView extends AppCompatButton implements ListenerHost, Refreshable {

    /**
     * Package-private so RefreshButtonTask can read it. A null source makes both refresh and the
     * task return without doing anything.
     */
    BaseDevice<?> source;
    SchemaWidgetInfo.SchemaButtonInfo schemaInfo;

    /**
     * A copy-on-write set lets the collection returned by getListeners be iterated while
     * addListener adds entries.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    public SchemaButtonView(Context context, SchemaWidgetInfo.SchemaButtonInfo schemaInfo, BaseDevice<?> source) {
        super(context);
        this.schemaInfo = schemaInfo;
        this.source = source;
        // Add self to listeners
        this.listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(source, this));
        // Disable all caps letters
        this.setTransformationMethod(null);
    }

    @Override
    public final void addListener(final StateUpdateRegistrator stateUpdateRegistrator, final Refreshable refreshable) {
        listeners.add(new Pair<>(stateUpdateRegistrator, refreshable));
    }

    @Override
    public final Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        // Returns the live set, not a copy.
        return listeners;
    }

    @Override
    public final synchronized void refresh() {
        if (this.source == null) {
            return;
        }
        new StringBuilder("Schema button state changed -> ").append(source.getState());
        // Run button update task on UI thread
        UiThread.runOnUiThread(RefreshButtonTask.create(this));
    }

    /**
     * When background is null or 0, the text contrast is picked against the theme's passive button
     * inside color instead, so the text is still chosen against a defined color.
     */
    public final void applyColors(Integer background, Float backgroundAlpha) {
        // Set background color
        ThemeManager.applyBackgroundColor(this, background, backgroundAlpha);
        // Set text color
        this.setTextColor(ColorHelper.pickContrastingColor(
                (background == null || background.intValue() == 0) ? Integer.valueOf(ThemeManager.getButtonPassiveInsideColor()) : background,
                Integer.valueOf(ThemeManager.getTextColor()),
                null,
                null
        ));
    }

    public final void setBackgroundAlpha(Integer alpha) {
        if (alpha != null) {
            Drawable background = this.getBackground();
            // Takes a percentage: 50 gives 50 * 255 / 100.0 = 127.5, truncated to 127, and 100
            // gives 255. A null alpha leaves the background unchanged.
            float icAlpha = alpha.intValue() * 255 / 100.0F;
            background.setAlpha((int) icAlpha);
        }
    }

    public final SchemaWidgetInfo.SchemaButtonInfo getInfo() {
        return schemaInfo;
    }

    @Override
    public final void onItemsChanged(final Collection collection) {
        ListenerNotifier.notifyCollectionChanged(this, collection);
    }

    @Override
    public final void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public final void onResume() {
        ListenerNotifier.notifyChanged(this);
    }

}
