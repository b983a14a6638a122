/*
 * Builds the screen for one device group as a fragment. create stores the group UID and screen in
 * an Options argument and may reuse a fragment from a static cache. onCreateView sets warning
 * headers and background, then renderGroup turns the group's children into nested linear layouts,
 * recursing into configured subgroups. Orientation consumers collected while rendering are
 * replayed on configuration changes and dropped with the view. Tapping an unconfigured group opens
 * it as a screen, a floating screen or a new back-stack fragment.
 */
package eu.ixmero.app.android.topology;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.buttons.ButtonFactory;
import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.buttons.ListItem;
import eu.ixmero.app.android.buttons.ListItemFactory;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.DeviceButtonLayout;
import eu.ixmero.app.android.views.LinearLayoutViewLifeCycle;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.widgets.AdvancedThermostatView;
import eu.ixmero.app.android.views.widgets.AnalogValueWidget;
import eu.ixmero.app.android.views.widgets.StateButtonLayout;
import eu.ixmero.app.android.views.widgets.WidgetFactory;
import eu.ixmero.cloudaccess.api2.CloudConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.advanced.AdvancedThermostatControl;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.functional.Consumer;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.util.AppLog;
import eu.ixmero.widget.InfoWidget;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.log4j.Level;

/**
 * As a CollectionListener it only forwards item changes to its root view.
 */
public class TopologyFragment2  extends Fragment implements CollectionListener {

    /**
     * Static and private, keyed by group UID; create only reads it or adds to it when cache is
     * true, and nothing in this class removes an entry, so a cached fragment is reused from then
     * on.
     */
    private static final Map<String, TopologyFragment2> fragmentCache = new LinkedHashMap<>();
    /**
     * Filled by renderGroup for HORIZONTAL_IN_LANDSCAPE groups, called in order by
     * onConfigurationChanged, and emptied in onDestroyView so each new view keeps only its own
     * listeners.
     */
    private final List<Consumer<Configuration>> configListeners = new ArrayList<>();
    /**
     * Filled lazily by getOptions; openGroup reads this field directly, so it relies on onCreate
     * having loaded it.
     */
    Options options;

    /**
     * Returns null for a null UID or when building fails. With cache true, an existing fragment
     * for the UID is returned as is, even if screen differs from the one it was created with.
     */
    public static TopologyFragment2 create(String group, int screen, boolean cache) {
        if(group == null) {
            AppLog.log(Level.ERROR, "null groupUID");
            return null;
        }
        TopologyFragment2 fragment;
        if(cache && fragmentCache.containsKey(group)) {
            fragment = fragmentCache.get(group);
        } else {

            try {
                new StringBuilder().append("Creating new fragment, name: ").append(GlobalContext.sessionManager.findDeviceByUid(group).getName()).append(", groupUID: ").append(group).append(", screen ").append(screen);
                fragment = new TopologyFragment2();
                Bundle bundle = new Bundle();
                // Keyed by the Options class's canonical name, the same key getOptions reads back.
                bundle.putSerializable(Options.class.getCanonicalName(), new Options(group, screen, cache));
                fragment.setArguments(bundle);
                if (cache)
                    fragmentCache.put(group, fragment);
            } catch (Exception e) {
                // Any exception in the try, including one from the device lookup or its getName
                // call, ends here and makes create return null.
                AppLog.error("Could not create Fragment " + group, e);
                fragment = null;
            }
        }

        return fragment;
    }

    /**
     * Reads the arguments once and keeps the result; a missing entry is logged with a stack trace
     * and null is returned, which getName handles.
     */
    private Options getOptions() {
        if(options == null) {
            options = (Options) getArguments().getSerializable(Options.class.getCanonicalName());
            if (options == null) {
                AppLog.error("Calling topology screen without options", new Throwable("No Options for TopologyFragment"));
            }
        }
        return options;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(null);
        // Loads the options early so later callbacks such as openGroup can use the field.
        getOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topology, container, false);
        // Until the global context is ready the bare layout is returned, with no group lookup or
        // rendering.
        if(!GlobalContext.ready) {
            return rootView;
        }

        ViewUtils.enableHardwareLayer(rootView);
        LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.topology_layout);

        // The development warning stays only when DEVELOPMENT is among the enabled features; a
        // null feature set counts as not development.
        boolean dev=false;
        if(GlobalContext.features != null && GlobalContext.features.contains(CloudConfig.Feature.DEVELOPMENT))
            dev = true;
        if(!dev) {
            View homeWarningLayer = rootView.findViewById(R.id.home_dev_warning_header);
            if(homeWarningLayer != null) {
                homeWarningLayer.setVisibility(View.GONE);
            }
        }
        // The incompatibility warning is hidden when the theme store is fully compatible.
        if (GlobalContext.themeStore.isFullyCompatible()) {
            View homeWarningLayer = rootView.findViewById(R.id.home_incompatible_warning_header);
            if(homeWarningLayer != null) {
                homeWarningLayer.setVisibility(View.GONE);
            }
        }
        ThemeManager.applyWarningHeaders(rootView);

        DeviceGroup group = GlobalContext.sessionManager.findSubGroupByUid(getOptions().groupUID);
        // The group's own hex color wins over the theme background; a null color falls back to
        // ThemeManager's color.
        String color = group.getGroupInfo().backgroundColor;
        rootView.setBackgroundColor(color != null ? DisplayUtils.parseHexColor(color) : ThemeManager.getBackgroundColor());

        renderGroup(inflater, group, topLayout);

        // When screen dots are shown, a 24 dp empty spacer is appended after the group's content.
        if(ThemeManager.shouldShowScreenDots()){
            View divider = new View(getContext());
            topLayout.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dimenToPixels(getContext(), 24, TypedValue.COMPLEX_UNIT_DIP));
        }

        return rootView;
    }

    /**
     * Renders one group into topLayout and calls itself for each configured subgroup, so layout
     * nesting mirrors group nesting.
     */
    private void renderGroup(final LayoutInflater inflater, final DeviceGroup group, final LinearLayout topLayout) {
        new StringBuilder().append("Rendering group ").append(group.getName()).append(" ").append(group.info.getUid());

        // A copy, so unwrapping and filtering below leave the group's own child list unchanged.
        List<AbstractDevice> items = new ArrayList<>(group.getChildren());

        // Shortcuts are replaced by their targets, while hidden or self-pointing shortcuts become
        // null; the next line removes every null, then invisible items are filtered out.
        CollectionUtils.transform(items, VisibleItemUnwrapper.instance());
        items.removeAll(Collections.singleton(null));

        CollectionUtils.filter(items, VisibleFilter.instance());

        // The group's content goes into mainLayout, which is wrapped in a weighted layout before
        // being added to topLayout.
        LinearLayout mainLayout = new LinearLayoutViewLifeCycle(topLayout.getContext());
        mainLayout.setBackgroundColor(DisplayUtils.parseHexColor(group.getGroupInfo().backgroundColor));

        DeviceGroupInfo.Orientation orientation = group.getGroupInfo().getOrientation();

        // HORIZONTAL_IN_LANDSCAPE follows the current device orientation and registers a listener
        // for later changes; VERTICAL gives a vertical layout, and any other value, including
        // null, a horizontal one.
        if(orientation == DeviceGroupInfo.Orientation.HORIZONTAL_IN_LANDSCAPE) {
            configListeners.add(OrientationListener.create(mainLayout));

            int orientationValue = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;

            mainLayout.setOrientation(orientationValue);
        } else {
            mainLayout.setOrientation(orientation == DeviceGroupInfo.Orientation.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }

        // The cast relies on wrapInWeightedLayout returning a LinearLayoutViewLifeCycle.
        LinearLayoutViewLifeCycle weightedLayout = (LinearLayoutViewLifeCycle) ThemeManager.wrapInWeightedLayout(mainLayout, (int) group.getGroupInfo().getPadding());

        // The wrapper shows or hides the whole group as its active state changes; the listener is
        // held by the wrapper view, and the refresh at the end of this method sets the first
        // state.
        Refreshable visibilityUpdateRunnable = LifeCycleRunnable.create(weightedLayout, group);
        weightedLayout.addListener(group, visibilityUpdateRunnable);
        topLayout.addView(weightedLayout);


        // Items are consumed from the front in order, and each branch below polls at least one
        // item, so the loop always ends.
        Deque<AbstractDevice> remainingItems = new ArrayDeque<>(items);

        // An optional header with the translated group name comes before all items.
        if(group.getGroupInfo().getShowHeader()) {
            mainLayout.addView(WidgetFactory.createHeaderWidget(
                    getActivity(),
                    LanguageManager.translate2(group.getName()),
                    group, group, null));
        }

        while(!remainingItems.isEmpty()) {
            // Switchable devices are checked first, so a switchable BaseDevice never joins the
            // batches built in the next branch.
            if(remainingItems.peekFirst() instanceof BaseDevice<?> && ((BaseDevice<?>) remainingItems.peekFirst()).getDeviceInfo().isSwitchable()) {
                //Switchable device

                BaseDevice<?> sw = (BaseDevice<?>) remainingItems.pollFirst();
                View swElement;
                // The widget is chosen by type: an analog value widget, a grid with one button per
                // writable state, or a thermostat view by GUI type; any other type gets no view
                // but is still consumed.
                if(sw instanceof AnalogDeviceValue) {
                    swElement = new AnalogValueWidget(getContext(), (AnalogDeviceValue) sw);
                } else if(sw instanceof EnumStateDevice) {
                    swElement = buildStateButtons((EnumStateDevice) sw);
                } else if(sw instanceof AdvancedThermostatControl) {
                    AdvancedThermostatControl adv = (AdvancedThermostatControl) sw;

                    // THERMOSTAT_DEFAULT uses the state button layout; any other GUI type,
                    // including null, gets the advanced view.
                    if(adv.getAdvancedInfo().getGuiType() == TopologyInfo.GuiType.THERMOSTAT_DEFAULT) {
                        swElement = new StateButtonLayout(getContext(), adv);
                    } else {
                        swElement = new AdvancedThermostatView(getContext(), adv);
                    }
                } else {
                    swElement = null;
                }

                if(swElement != null) {
                    // The header is added only when a widget was built, and goes directly before
                    // it.
                    if(sw.getDeviceInfo().getShowHeader()) {
                        mainLayout.addView(WidgetFactory.createHeaderWidget(
                                getActivity(),
                                LanguageManager.translate2(sw.getName()),
                                sw, sw, null));
                    }

                    mainLayout.addView(swElement);
                    // Devices with dynamic visibility rules start visible or gone from isActive()
                    // and get a listener for later updates; a ListenerHost view holds the
                    // listener, otherwise it is registered on the device for CHANGE events.
                    if(sw.getDeviceInfo().hasDynamicVisibilityRules()) {
                        swElement.setVisibility(sw.isActive() ? View.VISIBLE : View.GONE);

                        Refreshable visibilityListener = ViewUpdater.create(sw, swElement);
                        if(swElement instanceof ListenerHost) {
                            ListenerHost listenerLayout = (ListenerHost) swElement;
                            listenerLayout.addListener(sw, visibilityListener);
                        } else {
                            AppLog.warn("Attaching nonViewLifeCycle as a visibility listener");
                            sw.addListener(true, ChangeEvent.CHANGE, visibilityListener);
                        }
                    }
                }
            } else if(remainingItems.peekFirst() instanceof BaseDevice || (remainingItems.peekFirst() instanceof DeviceGroup && !((DeviceGroup)remainingItems.peekFirst()).isConfigured()))
            {
                // Collects a run of consecutive non-switchable devices and unconfigured groups; a
                // switchable device, info widget, configured group or empty deque ends it. For
                // example, lamp, unconfigured group, switchable dimmer, lamp2 give a batch of two,
                // the dimmer's own widget, then a batch of one.
                List<AbstractDevice> devices = new ArrayList<>();
                while(
                        (remainingItems.peekFirst() instanceof BaseDevice || (remainingItems.peekFirst() instanceof DeviceGroup && !((DeviceGroup)remainingItems.peekFirst()).isConfigured()))
                                &&
                                        !(remainingItems.peekFirst() instanceof BaseDevice && ((BaseDevice<?>)remainingItems.peekFirst()).getDeviceInfo().isSwitchable())
                        ) {
                    devices.add(remainingItems.pollFirst());
                }

                if(!devices.isEmpty()) {
                    // List groups show the batch as vertical list items separated by the theme
                    // divider; other groups use a button grid sized by the group's button size.
                    if(group.getGroupInfo().isList()) {
                        LinearLayout listLayout = new LinearLayoutViewLifeCycle(getContext());
                        listLayout.setOrientation(LinearLayout.VERTICAL);
                        listLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                        Drawable divider = ThemeManager.getDividerDrawable();
                        listLayout.setDividerDrawable(divider);

                        for(AbstractDevice d : devices) {
                            ListItem listItem = ListItemFactory.createListItem(d, getContext());
                            listLayout.addView(listItem);
                            // Only unconfigured groups get a click listener here:
                            // ActionClickListener in lists, ToggleClickListener in button grids,
                            // both given this fragment.
                            if(d instanceof DeviceGroup) {
                                listItem.setOnClickListener(ActionClickListener.create(TopologyFragment2.this, d));
                            }
                        }

                        mainLayout.addView(listLayout);
                    } else {
                        // Inflated with no parent, so layout attributes on the XML root are
                        // ignored until mainLayout adds it.
                        DeviceButtonLayout buttonLayout = (DeviceButtonLayout) getActivity().getLayoutInflater().inflate(R.layout.device_button_layout, null);
                        buttonLayout.setButtonSize(group.getGroupInfo().getButtonSize());

                        for(AbstractDevice d : devices) {
                            DeviceButton button = ButtonFactory.createButton(d, getActivity());

                            buttonLayout.addView(button);
                            if(d instanceof DeviceGroup) {
                                button.setOnClickListener(ToggleClickListener.create(TopologyFragment2.this, d));
                            }
                        }

                        mainLayout.addView(buttonLayout);

                    }
                }
            } else if(remainingItems.peekFirst() instanceof InfoWidget) {
                // An info widget the factory cannot build, returning null, is dropped together
                // with its header.
                InfoWidget widget = (InfoWidget) remainingItems.pollFirst();
                View widgetView = WidgetFactory.createWidget(getActivity(), widget);
                if(widgetView != null) {
                    if(widget.getInfo().getShowHeader()) {
                        mainLayout.addView(WidgetFactory.createHeaderWidget(
                                getActivity(),
                                LanguageManager.translate2(widget.getName()),
                                widget, widget, null));
                    }
                    mainLayout.addView(widgetView);
                }
            } else if(remainingItems.peekFirst() instanceof DeviceGroup) {
                // Configured subgroups are rendered recursively into their own inflated layout.
                DeviceGroup subgroup = (DeviceGroup) remainingItems.pollFirst();

                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.topology_layout, null, false);
                // In a horizontal parent the subgroup gets zero width plus its horizontal weight,
                // so siblings with weights 1 and 2 split the spare width one third to two thirds.
                if(mainLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, subgroup.getGroupInfo().getHorizontalWeight().floatValue()));
                }

                // For HORIZONTAL_IN_LANDSCAPE parents a LayoutConsumer for the parent, the child
                // layout and the subgroup is registered, since the parent's orientation can change
                // later.
                if(group.getGroupInfo().getOrientation() == DeviceGroupInfo.Orientation.HORIZONTAL_IN_LANDSCAPE) {
                    configListeners.add(LayoutConsumer.create(mainLayout, linearLayout, subgroup));
                }

                renderGroup(inflater, subgroup, linearLayout);
                mainLayout.addView(linearLayout);
            } else {
                // Unrecognized items are logged and dropped so the loop keeps moving.
                AppLog.warn("Cannot render " + remainingItems.peekFirst());
                remainingItems.pollFirst();
            }
        }

        // Applies the group's current active state to the wrapper once all children are added.
        visibilityUpdateRunnable.refresh();
    }

    /**
     * Shows or hides the view of a device with dynamic visibility rules on the UI thread.
     */
    static void updateVisibility(BaseDevice<?> device, View view) {
        // isActive() is read on the caller's thread and only the resulting visibility is queued;
        // any failure is logged as a warning instead of propagating.
        try {
            UiThread.enqueue(VisibilityRunnable.create(view, device.isActive() ? View.VISIBLE : View.GONE));
        } catch (Exception e) {
            AppLog.log(Level.WARN, e);
        }
    }

    /**
     * The cast requires item to be a DeviceGroup; renderGroup sets click listeners only on
     * DeviceGroup items. Behaves the same as onButtonClicked.
     */
    static void onListItemClicked(TopologyFragment2 fragment, AbstractDevice item) {
        fragment.openGroup((DeviceGroup) item);
    }

    static void onButtonClicked(TopologyFragment2 fragment, AbstractDevice item) {
        fragment.openGroup((DeviceGroup) item);
    }

    /**
     * Stretches a subgroup layout over the full width in a vertical parent, otherwise gives it its horizontal weight.
     */
    static void updateSubgroupLayoutParams(LinearLayout parent, LinearLayout child, DeviceGroup group) {
        // Weight is dropped in a vertical parent, since LinearLayout weights share space only
        // along the parent's orientation.
        if (parent.getOrientation() == LinearLayout.VERTICAL) {
            child.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }
        child.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, group.getGroupInfo().getHorizontalWeight().floatValue()));
    }

    /**
     * Groups the session manager lists as included or excluded subgroups open as their own screen;
     * others open in the floating screen if it is shown, else as a new fragment that replaces the
     * current one on this screen's back stack.
     */
    private void openGroup(DeviceGroup group) {
        MainActivity activity = MainActivity.getInstance();
        if ( GlobalContext.sessionManager.getIncludedSubGroups().contains(group)
                || GlobalContext.sessionManager.getExcludedSubGroups().contains(group)) {
            activity.selectScreen(group);
        } else {
            if(activity.floatingShown) {
                activity.showFloatingScreen(group);
            } else {
                FragmentManager managers = TopologyFragment.managersByGroup.get(options.screen);

                // cache false builds a fresh fragment each time and keeps it out of fragmentCache;
                // the back stack holds it instead.
                TopologyFragment2 fragment = TopologyFragment2.create(group.info.getUid(), options.screen, false);

                // If create fails, the current screen stays as it is.
                if(fragment == null) {
                    return;
                }

                FragmentTransaction fragmentTransaction = managers.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.replace(R.id.topology_frame, fragment);

                // Both breadcrumb titles and the back stack entry name use the translated group
                // name; the titles also start with the play icon.
                fragmentTransaction.setBreadCrumbShortTitle(ViewUtils.playIcon + " " + LanguageManager.translate2(fragment.getName()));
                fragmentTransaction.setBreadCrumbTitle(ViewUtils.playIcon + " " + LanguageManager.translate2(fragment.getName()));
                fragmentTransaction.addToBackStack(LanguageManager.translate2(fragment.getName()));
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Builds a small-button grid with one button for each state not marked read-only, each with a
     * StateClickListener for its own state.
     */
    private DeviceButtonLayout buildStateButtons(EnumStateDevice sw) {
        DeviceButtonLayout buttonLayout = (DeviceButtonLayout) getActivity().getLayoutInflater().inflate(R.layout.device_button_layout, null);
        buttonLayout.setButtonSize(DeviceGroupInfo.ButtonSize.SMALL);

        // An unmodifiable view, so the loop cannot change the device's state list.
        List<EnumStateInfo> states = Collections.unmodifiableList((sw.getStatesInfo().states));
        for (EnumStateInfo state : states) {

            if (!state.isReadonly) {
                DeviceButton btn = ButtonFactory.createButton(sw, getActivity());
                // The value from indexOfState keys the state's parsed color on this button.
                int selectedColor = sw.getStatesInfo().indexOfState(state);
                btn.putColor(selectedColor, DisplayUtils.parseHexColor(state.color));
                btn.setTextStateChangingActive(false);
                btn.setIconStateChangingActive(false);
                btn.setIcon(state.icon);
                btn.setText(LanguageManager.translate2(state.label));
                btn.setIconPosition(TopologyInfo.IconPosition.LEFT);

                buttonLayout.addView(btn);

                btn.setOnClickListener(StateClickListener.create(sw, state));
            }
        }

        return buttonLayout;
    }

    static void selectState(EnumStateDevice device, EnumStateInfo state) {
        device.setState(state);
    }

    /**
     * Returns the group's name, or an empty string when options are missing or the UID no longer
     * resolves to a subgroup.
     */
    public final String getName() {
        getOptions();
        if(options != null) {
            DeviceGroup group = GlobalContext.sessionManager.findSubGroupByUid(options.groupUID);
            if (group != null) {
                return group.getName();
            }
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        // Resume handling runs on a new named thread each time, so onResume returns without
        // waiting for the poller restart in ResumeRunnable.
        new Thread(ResumeRunnable.create(view), "TopologyFragment onResume()").start();
    }

    @Override
    public void onPause() {
        super.onPause();
        final View view = getView();
        // Pause handling also gets its own new thread, as in onResume.
        new Thread(PauseRunnable.create(view), "TopologyFragment onPause()").start();
    }

    @Override
    public final void onItemsChanged(final Collection<BaseDevice<?>> items) {
        // Forwarded only when the root view itself is a CollectionListener; otherwise, including
        // when no view exists, the change is ignored.
        View topology = getView();
        if(topology instanceof CollectionListener) {
            ((CollectionListener)topology).onItemsChanged(items);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners hold layouts of the destroyed view; clearing them lets the next
        // onCreateView register fresh ones without stale entries.
        configListeners.clear();
        // Pollers are stopped here only while the floating screen is shown.
        if(MainActivity.getInstance().floatingShown) {
            PollerDatabase.stopAll();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Consumers run in registration order, so a parent layout's orientation listener runs
        // before the LayoutConsumer for its subgroup.
        for(Consumer<Configuration> consumer : configListeners) {
            consumer.accept(configuration);
        }
    }

    @Override
    public String toString() {
        // getName can be empty, which leaves a trailing space.
        return super.toString() + " " + getName();
    }

    /**
     * Serializable so it can be stored in the fragment's argument Bundle and come back when the
     * fragment is recreated.
     */
    public static class Options implements Serializable {
        private static final long serialVersionUID = 1234830460387288779L;

        public String groupUID;
        public int screen;
        boolean cached;

        public Options(String groupUID, int screen, boolean cached) {
            this.groupUID = groupUID;
            this.screen = screen;
            this.cached = cached;
        }
    }
}
