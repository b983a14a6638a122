/*
 * Shows a cached PDF resource in a layout and relays lifecycle and item change events to
 * registered listeners. The constructor looks up the widget's PDF in the resource cache for the
 * current config and, if found, adds a full-size, horizontally centered PDF view whose tile
 * resolution depends on screen density. Listener pairs live in a copy-on-write set, so iteration
 * by the notifier helpers, which receive this view and read its listeners, tolerates concurrent
 * additions.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

import com.pdfview.PDFView;

import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.util.AppLog;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PdfWidgetView extends RelativeLayout implements ListenerHost {

    private final Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    public PdfWidgetView(Context context, eu.ixmero.widget.PdfWidget pdfWidget) {
        super(context);

        ResourceCache cache = ResourceCache.getInstance(context.getFilesDir(), GlobalContext.configId);
        CloudResource pdf = cache.getResource(pdfWidget.getInfo().pdf);

        // A missing resource leaves the layout empty: no PDF view is added and nothing is loaded,
        // though listeners still work.
        if (pdf == null) {
            return;
        }

        PDFView pdfView = new PDFView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_HORIZONTAL);
        pdfView.setLayoutParams(params);
        pdfView.setId(ViewUtils.generateViewId());
        addView(pdfView);

        DisplayUtils.fitViewHeight(this, null);

        // Tile DPI follows the screen density, capped lower on larger screens
        int dpi = (int)(80.0 * DisplayUtils.getDensity(context));

        // Example: density 1.5 gives 80 × 1.5 = 120, kept as is; density 3 gives 240, capped to
        // 120 on screens over four inches and to 160 on smaller ones.
        if (DisplayUtils.getScreenSizeInches(context) > 4 && dpi > 120) {
            dpi = 120;
        } else if (dpi > 160) {
            dpi = 160;
        }

        AppLog.info("PDF min tile DPI " + dpi);

        pdfView.setMinimumTileDpi(dpi);
        // The same DPI also sets the double-tap zoom resolution.
        pdfView.setDoubleTapZoomDpi(dpi);

        // The file is loaded from the cache path by resource id only after tile settings are
        // applied.
        pdfView.fromFile(cache.getResourcePath(pdf.id));
        pdfView.show();
    }

    @Override
    public final void addListener(StateUpdateRegistrator stateUpdateRegistrator, Refreshable refreshable) {
        listeners.add(new Pair<>(stateUpdateRegistrator, refreshable));
    }

    @Override
    public final Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return listeners;
    }

    @Override
    public final void onResume() {
        ListenerNotifier.notifyChanged(this);
    }

    @Override
    public final void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public final void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        ListenerNotifier.notifyCollectionChanged(this, changedItems);
    }
}
