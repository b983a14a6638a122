/*
 * Text view that shows an HtmlWidget's rendered source as styled text, with each [[id]]
 * placeholder whose id is a UUID replaced by that device's formatted state. The constructor
 * registers one refresher for the model in the listener set, and ListenerNotifier is handed this
 * host on resume, on pause (quietly) and when items change. The refresher builds the spanned text
 * on whichever thread calls it and passes the result to SetHtmlTextTask on the UI thread. The
 * view's text is therefore only set there.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.widget.HtmlWidget;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;

public final class HtmlTextView  extends AppCompatTextView implements ListenerHost {

    private final HtmlWidget model;

    /**
     * Copy-on-write set, so registrations can be added while another thread iterates over it.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    public HtmlTextView(Context context, final HtmlWidget model) {
        super(context);
        this.model = model;

        final HtmlTextView self = this;
        listeners.add(new Pair<>(model, (Refreshable) () -> {
            HtmlSpanner spanner = new HtmlSpanner();
            // Stays empty when the model has no rendered source.
            String html = "";
            if (model.renderedSource != null) {
                // Replacements go into this copy while the matcher scans the unchanged source, so
                // match positions stay valid as the text changes length.
                String text = model.renderedSource;
                // Replace [[deviceId]] placeholders with the device's formatted state
                Matcher matcher = HtmlWidget.pattern.matcher(model.renderedSource);
                while (matcher.find()) {
                    String id = null;
                    // When the pattern has no capture group, id stays null and the isUuid check
                    // decides what happens to the match.
                    if (matcher.groupCount() > 0) {
                        id = matcher.group(1);
                    }
                    if (DeviceIds.isUuid(id)) {
                        BaseDevice device = model.devices.get(id);
                        if (device != null) {
                            // String.replace swaps every occurrence at once. Example: "[[id]] /
                            // [[id]]" with state "21" becomes "21 / 21" on the first match, and
                            // the second match finds nothing left to replace.
                            text = text.replace("[[" + id + "]]", device.getFormattedState());
                        } else {
                            // A UUID with no device in the model shows "?" instead of the raw
                            // placeholder. Matches whose id is not a UUID are left as written.
                            text = text.replace("[[" + id + "]]", "?");
                        }
                    }
                }

                html = text;
            }

            // HTML parsing happens on the refreshing thread; only setting the text is posted to
            // the UI thread.
            UiThread.runOnUiThread(SetHtmlTextTask.create(self, spanner.fromHtml(html), model));
        }));


    }


    @Override
    public void addListener(StateUpdateRegistrator device, Refreshable refreshable) {
        listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(device, refreshable));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        // Returns the live set rather than a copy, so callers see and can change the
        // registrations.
        return listeners;
    }

    @Override
    public void onItemsChanged(Collection items) {
        ListenerNotifier.notifyCollectionChanged(this, items);
    }

    @Override
    public void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public void onResume() {
        ListenerNotifier.notifyChanged(this);
    }

}
