/*
 * Supplies the main pager with one tab per visible, active device group, plus an optional
 * scheduler tab. Each tab has a fragment, an icon and a label. Only RefreshRunnable fills the
 * three lists; the updater posts it to the UI thread once from the constructor and again whenever
 * a non-excluded group reports a change. Readers lock on the fragments list, so they never see a
 * half-rebuilt set.
 */
package eu.ixmero.app.android.topology;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.bundle.Theme;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.log4j.Level;

public final class GroupPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel lists: index i in each belongs to the same tab, and all three are guarded by the
     * lock on fragments.
     */
    final List<Fragment> fragments = new ArrayList<>();
    final List<Drawable> icons = new ArrayList<>();
    final List<String> texts = new ArrayList<>();
    Context context;
    boolean showScheduler;
    SchedulerFragment schedulerFragment;
    /**
     * Registered on groups as a change listener; it hands the rebuild to the UI thread, where the
     * adapter and the pager are updated.
     */
    private Refreshable updater = new Refreshable() {
        @Override
        public void refresh() {
            UiThread.runOnUiThread(RefreshRunnable.create(GroupPagerAdapter.this));
        }
    };

    public GroupPagerAdapter(final FragmentManager fm, Context context) {
        super(fm, 0);
        this.context = context;
        // show the scheduler tab unless the theme hides it, and only if an enabled week schedule exists
        Theme theme = ThemeManager.getTheme();
        // A theme with no setting counts as showing the tab. The decision is made once here, so a
        // schedule enabled later doesn't add the tab until a new adapter is built.
        showScheduler = (theme.showSchedulersScreen == null || theme.showSchedulersScreen) &&
                CollectionUtils.exists(GlobalContext.sessionManager.getAllDevices(), EnabledFilter.getInstance());
        Iterable<DeviceGroup> subGroups = GlobalContext.sessionManager.getSubGroups();
        for (DeviceGroup group : subGroups) {
            if (group.excluded) { continue; }
            // Listeners are added here and never removed in this class, so each adapter keeps its
            // updater registered on every non-excluded group.
            group.addListener(false, ChangeEvent.CHANGE, updater);
        }
        updater.refresh();
    }

    @Override
    public Fragment getItem(int i) {
        // An index outside the list returns null instead of throwing; for example, asking for
        // position 3 after a refresh has shrunk the list to 2 entries.
        try {
            synchronized (fragments) {
                return fragments.get(i);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids follow the fragment object, so a tab whose fragment is replaced gets a new id; 0
        // stands for an empty slot.
        Fragment fragment = getItem(i);
        if (fragment != null) {
            return fragment.hashCode();
        }
        return 0;
    }

    public Drawable getIcon(int i) {
        try {
            synchronized (fragments) {
                return icons.get(i);
            }
        } catch (Exception e) {
            AppLog.log(Level.ERROR, e);
            return null;
        }
    }

    public String getText(int i) {
        try {
            synchronized (fragments) {
                return texts.get(i);
            }
        } catch (Exception e) {
            AppLog.log(Level.ERROR, e);
            return null;
        }
    }


    @Override
    public int getItemPosition(final Object object) {
        // Returns the fragment's current index, or POSITION_NONE so the pager removes a fragment
        // dropped by the last refresh; this check does not take the lock.
        if (fragments.contains(object)) {
            return fragments.indexOf(object);
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        synchronized (fragments) {
            return fragments.size();
        }
    }
}
