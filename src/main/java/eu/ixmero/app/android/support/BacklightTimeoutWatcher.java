/*
 * Runs as one shared background loop that dims the display once the user has been idle longer than
 * DisplayUtils.dimTimeoutMillis. DisplayUtils.recordUserActivity restores brightness and sets
 * dimScheduled. This loop clears dimScheduled after posting the dim, so each burst of activity
 * leads to at most one dim. The loop ends when its thread is interrupted.
 */
package eu.ixmero.app.android.support;

import eu.ixmero.app.android.activities.DisplayActivity;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class BacklightTimeoutWatcher implements Runnable {
    private static final BacklightTimeoutWatcher instance = new BacklightTimeoutWatcher();

    public static Runnable getInstance() {
        return instance;
    }

    private BacklightTimeoutWatcher() {
        // do not instantiate
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // For example, with a 30000 ms timeout and the last activity at time T, the first
            // check after T + 30000 dims. Checks run every 3000 ms, so the dim can come up to
            // about 3 s late, plus the 250 ms post delay.
            final boolean shouldDim = DisplayUtils.dimTimeoutMillis > 0 && DisplayUtils.dimScheduled && DisplayActivity.visible.get() && DisplayUtils.lastActivityMillis
                    + DisplayUtils.dimTimeoutMillis < System.currentTimeMillis();
            if (shouldDim) {
                UiThread.postOnUiThread(() -> {
                    if (GlobalContext.localMode) {
                        DisplayUtils.setPwmBrightness(0);
                    } else if (GlobalContext.offlineMode) {
                        DisplayUtils.setBacklightGpio(0);
                    } else {
                        AppLog.log(Level.WARN, "Setting brightness on non-touch-panel device");
                    }
                }, /*delay*/ 250);
                // Cleared here rather than inside the posted task, so the next pass does not post
                // a second dim.
                DisplayUtils.dimScheduled = false;
            }
            try {
                // Sleeps for a tenth of the timeout, at most 10 s. A 30000 ms timeout sleeps for
                // 3000 ms; with no timeout set (0) it sleeps 10 s.
                Thread.sleep(DisplayUtils.dimTimeoutMillis > 0 ? Math.min(10000L, DisplayUtils.dimTimeoutMillis / 10) : 10000L);
            } catch (InterruptedException e) {
                // shutting down
                break;
            }
        }
    }
}
