/*
 * Runnable that, when run, calls refresh on each SettingsItem that the stored AllAlarmsPage
 * returns from getSettingsItems, one after another in iteration order.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.app.android.settings.SettingsItem;

final class AlarmsSettingsRefreshTask implements Runnable {

    private final AlarmsActivity.AllAlarmsPage page;

    private AlarmsSettingsRefreshTask(final AlarmsActivity.AllAlarmsPage page) {
        this.page = page;
    }

    public static Runnable create(final AlarmsActivity.AllAlarmsPage page) {
        return new AlarmsSettingsRefreshTask(page);
    }

    @Override
    public final void run() {
        // getSettingsItems is called at run time, not at creation, so the items refreshed are
        // whatever the page returns when the task actually runs.
        for (final SettingsItem item : this.page.getSettingsItems()) {
            item.refresh();
        }
    }
}
