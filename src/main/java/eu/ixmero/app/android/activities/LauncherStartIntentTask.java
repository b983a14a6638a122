/*
 * Runnable that, when run, passes the stored LauncherActivity and Intent to the static
 * LauncherActivity.openFromIntent.
 */
package eu.ixmero.app.android.activities;

import android.content.Intent;

final class LauncherStartIntentTask implements Runnable {

    private final LauncherActivity launcher;
    /**
     * The Intent is captured in create and handed over unchanged, so openFromIntent sees whatever
     * extras it holds at run time.
     */
    private final Intent intent;

    private LauncherStartIntentTask(final LauncherActivity launcher, final Intent intent) {
        this.launcher = launcher;
        this.intent = intent;
    }

    public static Runnable create(final LauncherActivity launcher, final Intent intent) {
        return new LauncherStartIntentTask(launcher, intent);
    }

    @Override
    public final void run() {
        LauncherActivity.openFromIntent(this.launcher, this.intent);
    }
}
