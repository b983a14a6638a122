/*
 * Frames one device group's topology inside a pager tab. onCreate reads the Options argument and
 * builds the root TopologyFragment2. onCreateView then adds optional breadcrumbs and commits that
 * root into the frame through the child fragment manager, so onCreate must have run with valid
 * Options first. Instances come from create, which caches one fragment per group uid in a static
 * map. create also stores the Options as a serialized argument, so a fragment the framework
 * restores can rebuild the same root.
 */
package eu.ixmero.app.android.topology;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.bundle.Theme;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.util.AppLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lib.hagFragmentBreadCrumbs.FragmentBreadCrumbs;

/**
 * This is instantiated by the pager adapter for each group.
 *
 */
public class TopologyFragment extends Fragment implements CollectionListener {
    /**
     * Process-wide cache, filled only for cached requests and never emptied in this class; the
     * LinkedHashMap keeps insertion order.
     */
    private static final Map<String, TopologyFragment> fragmentsByGroup = new LinkedHashMap<>();
    /**
     * Keyed by Options.screen, which create sets to the group uid's hashCode; onCreate fills it.
     */
    public static Map<Integer, FragmentManager> managersByGroup = new HashMap<>();
    private FragmentBreadCrumbs breadCrumbs;
    private TopologyFragment2 rootFragment;
    public TopologyFragment2.Options options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null up instead of the saved state; the frame rebuilds its content from its
        // arguments.
        super.onCreate(null);

        getOptions();

        // Without Options, no root is created and no child manager is registered for this screen.
        if (options != null) {
            rootFragment = TopologyFragment2.create(options.groupUID, options.screen, options.cached);
            managersByGroup.put(options.screen, getChildFragmentManager());
        }

    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_topology_frame, viewGroup, false);
        // Before the app is ready, only the empty frame is returned and no root fragment is
        // committed.
        if (!GlobalContext.ready) {
            return view;
        }
        ViewUtils.enableHardwareLayer(view);
        final Theme theme = GlobalContext.themeStore.theme;
        FragmentManager fragmentManager;

        // A theme with no breadcrumbs setting shows the breadcrumbs.
        if (theme.showBreadcrumbs == null ? true : theme.showBreadcrumbs) {
            MainActivity activity = MainActivity.getInstance();
            // While the floating view is shown, the breadcrumbs track the activity's back stack
            // instead of this frame's child stack, and the back link pops that same manager.
            if (activity.floatingShown) {
                fragmentManager = activity.getSupportFragmentManager();
            } else {
                fragmentManager = getChildFragmentManager();
            }

            breadCrumbs = view.findViewById(R.id.breadcrumbs);
            breadCrumbs.setActivity(activity, fragmentManager);
            breadCrumbs.setParentTitle(LanguageManager.translate2(rootFragment.getName()), BackStackClickListener.create(fragmentManager));
            breadCrumbs.setMaxVisible(2);

            ThemeManager.setBottomBarHeight(breadCrumbs);

        }

        // Replacing rather than adding keeps a single root in the frame when the view is created
        // again.
        final FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.topology_frame, rootFragment);
        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        beginTransaction.commit();
        return view;
    }

    @Override
    public final void onItemsChanged(final Collection<BaseDevice<?>> collection) {
        // If there is no view yet, or it has already been destroyed, the change is dropped.
        final View view = getView();
        if (view == null) {
            return;
        }
        final View viewById = view.findViewById(R.id.topology_layout);
        // Forwards the change only when the layout itself listens for item changes.
        if (viewById instanceof CollectionListener) {
            ((CollectionListener) viewById).onItemsChanged(collection);
        }
    }

    public static TopologyFragment forGroup(String groupUID) {
        // Pager tabs always take the cached path, so each group keeps one frame fragment.
        return create(groupUID, true);
    }

    /**
     * Returns the cached frame fragment for the group or creates a new one.
     */
    public static TopologyFragment create(String groupUID, boolean cached) {
        TopologyFragment result;
        // Returns null for a null uid or for one the session manager can't find, so callers must
        // accept a null fragment.
        if (groupUID == null || GlobalContext.sessionManager.findDeviceByUid(groupUID) == null) {
            AppLog.error("No such group: " + groupUID);
            return null;
        }
        if (cached && fragmentsByGroup.containsKey(groupUID)) {
            result = fragmentsByGroup.get(groupUID);
        } else {
            new StringBuilder("Creating new frame fragment, name: ").append(GlobalContext.sessionManager.findDeviceByUid(groupUID).getName())
                    .append(", groupUID: ").append(groupUID);
            result = new TopologyFragment();
            // Uncached frames are never stored, so each uncached call builds a new one.
            if (cached) {
                fragmentsByGroup.put(groupUID, result);
            }
            Bundle args = new Bundle();
            // screen is the uid's String.hashCode; for example, uid "abc" gives 31*(31*97+98)+99 =
            // 96354, the key later used in managersByGroup.
            args.putSerializable(TopologyFragment2.Options.class.getCanonicalName(), new TopologyFragment2.Options(groupUID, groupUID.hashCode(), cached));
            result.setArguments(args);

        }
        return result;
    }

    public TopologyFragment2.Options getOptions() {
        if (options == null) {
            // Read once from the arguments and kept in the field; the key is the Options class's
            // canonical name, the same key create stores under.
            options = (TopologyFragment2.Options) getArguments().getSerializable(TopologyFragment2.Options.class.getCanonicalName());
            if (options == null) {
                // The Throwable is logged only to record where the options were missing; nothing
                // is thrown.
                AppLog.error("Calling topology screen without options", new Throwable("No Options for TopologyFragment"));
            }
        }
        return options;
    }
}
