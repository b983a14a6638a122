package eu.ixmero.app.android.activities;

import eu.ixmero.app.android.settings.SettingsItem;

/**
 * Reads the settings items at run time, so items added after creation are refreshed too.
 */
final class AlarmsSettingsRefreshTask implements Runnable {

    private final AlarmsActivity$SettingsPage$1 outer;

    private AlarmsSettingsRefreshTask(final AlarmsActivity$SettingsPage$1 outer) {
        this.outer = outer;
    }

    public static Runnable create(final AlarmsActivity$SettingsPage$1 outer) {
        return new AlarmsSettingsRefreshTask(outer);
    }

    @Override
    public final void run() {
        for (final SettingsItem item : this.outer.this$0.getSettingsItems()) {
            item.refresh();
        }
    }
}
