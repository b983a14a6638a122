/*
 * Run on the UI thread by GroupPagerAdapter's updater. The whole rebuild happens under the
 * fragments lock, so readers see either the old tab set or the new one. The pager and the main
 * activity are notified only after the lock is released.
 */
package eu.ixmero.app.android.topology;

import android.content.res.Configuration;

import org.apache.log4j.Level;

import java.util.Collection;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.util.AppLog;

/**
 * A runnable that wraps updating a GroupPagerAdapter's fragments and icons refresh and the
 * subsequent MainActivity notification.
 */
final class RefreshRunnable implements Runnable {
    private final GroupPagerAdapter adapter;

    private RefreshRunnable(final GroupPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static Runnable create(final GroupPagerAdapter adapter) {
        return new RefreshRunnable(adapter);
    }

    @Override
    public void run() {
        synchronized (adapter.fragments) {
            adapter.fragments.clear();
            adapter.icons.clear();
            adapter.texts.clear();

            Iterable<DeviceGroup> subGroups = GlobalContext.sessionManager.getSubGroups();
            for (DeviceGroup group : subGroups) {
                // Stricter than the adapter's listener loop, which skips only excluded groups:
                // excluded, hidden and inactive groups get no tab here. A hidden group still has a
                // listener, so it can still trigger this rebuild.
                if (group.excluded || !group.isVisible() || !group.isActive()) {
                    continue;
                }
                // forGroup returns the cached fragment, so a group keeps the same instance across
                // rebuilds and its getItemId stays stable; it can also return null for an unknown
                // uid.
                adapter.fragments.add(TopologyFragment.forGroup(group.info.getUid()));
                adapter.icons.add(ImageCache.loadDrawable(adapter.context, group.getIcon()));

                // The label is empty when the group's info says not to show its name.
                adapter.texts.add((group.getGroupInfo().getShowName()) ? group.getDisplayName() : "");
            }

            if (adapter.showScheduler) {
                // Created once and then reused, so the scheduler tab keeps its fragment and its
                // item id across rebuilds.
                if (adapter.schedulerFragment == null) {
                    adapter.schedulerFragment = new SchedulerFragment();
                }
                adapter.fragments.add(adapter.schedulerFragment);
                adapter.icons.add(ThemeManager.getTabIcon(2));
                adapter.texts.add(adapter.context.getString(R.string.label_scheduler));
            }
        }
        try {
            // Called after the lock is released; a failure here is logged, and the tab refresh
            // below still runs.
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AppLog.log(Level.ERROR, ex);
        }
        MainActivity.getInstance().refreshTabs((Configuration) null);

    }
}
