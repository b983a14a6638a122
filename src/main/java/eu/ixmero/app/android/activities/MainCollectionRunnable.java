/*
 * Runnable that, when run, passes the stored MainActivity and collection to the static
 * MainActivity.fillVisibleItems.
 */
package eu.ixmero.app.android.activities;

import java.util.Collection;

final class MainCollectionRunnable implements Runnable {

    private final MainActivity main;
    /**
     * The collection is held by reference, so fillVisibleItems receives its contents as they are
     * when the task runs.
     */
    private final Collection items;

    private MainCollectionRunnable(final MainActivity main, final Collection items) {
        this.main = main;
        this.items = items;
    }

    public static Runnable create(final MainActivity main, final Collection items) {
        return new MainCollectionRunnable(main, items);
    }

    @Override
    public final void run() {
        MainActivity.fillVisibleItems(this.main, this.items);
    }
}
