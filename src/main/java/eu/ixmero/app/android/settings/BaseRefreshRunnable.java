/*
 * Wraps a settings item as a Runnable whose run renders that item through SettingsItem.render, so
 * the render can go to anything that runs a Runnable.
 */
package eu.ixmero.app.android.settings;

final class BaseRefreshRunnable implements Runnable {
    private final SettingsItem item;

    private BaseRefreshRunnable(SettingsItem item) {
        this.item = item;
    }

    public static Runnable create(SettingsItem item) {
        return new BaseRefreshRunnable(item);
    }

    @Override
    public final void run() {
        SettingsItem.render(this.item);
    }
}
