/*
 * Forwards a resume to a ListenerHost view. Then, only while the main activity is active, it stops
 * all pollers and starts them again, so pollers that are already running are restarted.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.poller.PollerDatabase;

final class ResumeRunnable implements Runnable {

    private final View view;

    private ResumeRunnable(View view) {
        this.view = view;
    }

    public static Runnable create(final View view) {
        return new ResumeRunnable(view);
    }

    @Override
    public final void run() {
        // A null or non-ListenerHost view is skipped, but the poller restart below still runs.
        if(view instanceof ListenerHost) {
            ((ListenerHost)view).onResume();
        }
        final MainActivity activity = MainActivity.getInstance();
        if(activity.active) {
            PollerDatabase.stopAll();
            PollerDatabase.startAll();
        }
    }
}
