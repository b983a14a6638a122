package eu.ixmero.app.android.settings2;

import android.view.View;

import eu.ixmero.hub.Hub;

import java.util.Map;

/**
 * Captures the owner, info, map and view so ManualEntryItem.showFound can run later, for example
 * once posted to the main thread.
 */
final class ShowInfoRunnable implements Runnable {
    private final ManualEntryItem owner;
    private final Hub.Info info;
    private final Map map;
    private final View view;

    private ShowInfoRunnable(ManualEntryItem owner, Hub.Info info, Map map, View view) {
        this.owner = owner;
        this.info = info;
        this.map = map;
        this.view = view;
    }

    public static Runnable create(ManualEntryItem owner, Hub.Info info, Map map, View view) {
        return new ShowInfoRunnable(owner, info, map, view);
    }

    @Override
    public final void run() {
        owner.showFound(info, map, view);
    }
}
