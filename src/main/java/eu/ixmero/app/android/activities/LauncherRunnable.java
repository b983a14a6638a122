/*
 * Captures a LauncherActivity and an item position at creation, so running it later calls
 * LauncherActivity.selectItem with exactly those values.
 */
package eu.ixmero.app.android.activities;

final class LauncherRunnable implements Runnable {

    private final LauncherActivity launcherActivity;
    private final int position;

    private LauncherRunnable(LauncherActivity launcherActivity, int position) {
        this.launcherActivity = launcherActivity;
        this.position = position;
    }

    public static Runnable create(LauncherActivity launcherActivity, int position) {
        return new LauncherRunnable(launcherActivity, position);
    }

    @Override
    public final void run() {
        LauncherActivity.selectItem(launcherActivity, position);
    }
}
