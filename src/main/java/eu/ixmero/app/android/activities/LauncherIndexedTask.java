/*
 * Runnable that, when run, calls the static LauncherActivity.showStep with the stored activity and
 * the two ints, in the same order they were given to create.
 */
package eu.ixmero.app.android.activities;

final class LauncherIndexedTask implements Runnable {

    private final LauncherActivity launcher;
    /**
     * Both ints are fixed at creation and passed to showStep unchanged, first as its second
     * argument and second as its third.
     */
    private final int first;
    private final int second;

    private LauncherIndexedTask(final LauncherActivity launcher, final int first, final int second) {
        this.launcher = launcher;
        this.first = first;
        this.second = second;
    }

    public static Runnable create(final LauncherActivity launcher, final int first, final int second) {
        return new LauncherIndexedTask(launcher, first, second);
    }

    @Override
    public final void run() {
        LauncherActivity.showStep(this.launcher, this.first, this.second);
    }
}
