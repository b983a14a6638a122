/*
 * Runnable that, when run, passes the stored LauncherActivity and Intent to the static
 * LauncherActivity.openDashboard.
 */
package eu.ixmero.app.android.activities;

import android.content.Intent;

final class LauncherIntentTask implements Runnable {

    private final LauncherActivity launcher;
    /**
     * The Intent is held from creation, so openDashboard receives the object as it stands when the
     * task runs.
     */
    private final Intent intent;

    private LauncherIntentTask(final LauncherActivity launcher, final Intent intent) {
        this.launcher = launcher;
        this.intent = intent;
    }

    public static Runnable create(final LauncherActivity launcher, final Intent intent) {
        return new LauncherIntentTask(launcher, intent);
    }

    @Override
    public final void run() {
        LauncherActivity.openDashboard(this.launcher, this.intent);
    }
}
