/*
 * Screen that shows week schedules in a SchedulerViewGroup, with a spinner to switch between them
 * and buttons for back, the reversed toggle, refresh and save. onCreateView rebuilds the schedule
 * list from the session's subgroups, wires the spinner and buttons, and selects a starting
 * schedule. selectScheduler then keeps selectedIndex, currentScheduler and the view in step. The
 * package-private fields are shared with the click listener classes. onResume starts a timer that
 * redraws the day lanes every ten seconds, and onPause cancels it and detaches the schedule.
 */
package eu.ixmero.app.android.topology;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ColorHelper;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.StringSpinnerAdapter;
import eu.ixmero.app.android.views.schedule.DayLane;
import eu.ixmero.app.android.views.schedule.SchedulerViewGroup;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.log4j.Level;

public class SchedulerFragment extends Fragment implements CollectionListener
{
    /**
     * The schedule to open first. The constructor sets it to the first visible, active
     * WeekSchedule among all devices, and showScheduler may overwrite it. If it is missing from
     * the rebuilt list, index 0 is used.
     */
    private WeekSchedule initialScheduler;

    /**
     * Refilled on each onCreateView; list positions match the spinner titles one to one, so a
     * spinner position is a list index.
     */
    final List<WeekSchedule> schedulers = new ArrayList<>();

    SchedulerViewGroup schedulerView;
    WeekSchedule currentScheduler;

    /**
     * Index of the shown entry in schedulers. It starts at 0, so the size check in onCreateView
     * first requires at least one schedule.
     */
    int selectedIndex = 0;

    private Spinner schedulerSpinner;
    private Button extendButton;

    /**
     * When false, the back button is set to GONE and gets no listener.
     */
    private boolean backEnabled;

    /**
     * Passed to setScheduler on every redraw; ToggleClickListener2 flips it and then reselects the
     * current index.
     */
    boolean reversed;

    /**
     * A new timer is made in each onResume and cancelled in onPause.
     */
    private Timer refreshTimer;


    public SchedulerFragment() {
        // Skips the device lookup when the global context is not ready; onCreateView makes the
        // same check and then returns the bare layout.
        if (!GlobalContext.ready) return;
        initialScheduler = (WeekSchedule) IterableUtils.find(
                GlobalContext.sessionManager.getAllDevices(),
                VisibleSchedulerPredicate.getInstance());

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_scheduler, container, false);
        if (!GlobalContext.ready) return view;
        ViewUtils.enableHardwareLayer(view);
        view.setBackgroundColor(ThemeManager.getBackgroundColor());

        // Clearing first keeps a recreated view from doubling the list. Included subgroups come
        // before excluded ones, and that order becomes the spinner order.
        schedulers.clear();
        Iterable<DeviceGroup> groups = IterableUtils.chainedIterable(
                GlobalContext.sessionManager.getIncludedSubGroups(),
                GlobalContext.sessionManager.getExcludedSubGroups());
        for (DeviceGroup group : groups) {
            // For this customer, hidden or inactive groups are skipped whole; in every case each
            // device is still filtered below.
            if (Customer.isAnyOf(Customer.OCHSNER)) {
                if (!group.isVisible() || !group.isActive()) continue;
            }
            // Keeps only the group's visible, active WeekSchedule devices, cast to WeekSchedule,
            // and appends them in group order.
            Collection<WeekSchedule> collection = CollectionUtils.collect(
                    CollectionUtils.select(
                            group,
                            SchedulerPredicate.getInstance()),
                    SchedulerTransformer.getInstance());
            schedulers.addAll(collection);
        }
        schedulerView = (SchedulerViewGroup) view.findViewById(R.id.scheduler_view);
        // On first creation this means at least one schedule. With an empty list the spinner and
        // buttons are left unwired and only an error is logged.
        if (schedulers.size() > selectedIndex) {
            List<String> titles = new ArrayList<>();
            for (WeekSchedule scheduler : schedulers)
                titles.add(LanguageManager.translate2(scheduler.getName()));
            schedulerSpinner = (Spinner) view.findViewById(R.id.scheduler_spinner);
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(), R.layout.spinner_item, titles);
            schedulerSpinner.setAdapter(adapter);
            schedulerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // A callback for the position already shown is ignored. For example,
                    // setSelection(2) after selectScheduler(2) changes nothing here. A real change
                    // also resets the controller's poller cycle.
                    if (selectedIndex != position) {
                        selectScheduler(position);
                        try {
                            // Any exception from the poller lookup or reset is swallowed; the new
                            // schedule is already selected at this point.
                            PollerDatabase.findPoller(
                                    currentScheduler.getController().getId()).resetCycle();
                        } catch (Exception ignored) {}
                    }
                }

                @Override public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
            // A single schedule leaves nothing to choose, so the spinner is disabled and restyled.
            if (schedulers.size() == 1) {
                schedulerSpinner.setEnabled(false);
                ThemeManager.applyBackgroundDrawable(schedulerSpinner);
            }

            // One text colour, picked to contrast with the passive button fill, is used for all
            // the buttons below.
            int buttonTextColor = ColorHelper.pickContrastingColor(
                    ThemeManager.getButtonPassiveInsideColor(),
                    ThemeManager.getTextColor(),
                    null,
                    null);

            Button backButton = (Button) view.findViewById(R.id.scheduler_button_back);
            if (!backEnabled) {
                backButton.setVisibility(View.GONE);
            } else {
                ThemeManager.applyDefaultStyle(backButton);
                backButton.setTextSize(ThemeManager.getBaseTextSize());
                backButton.setTextColor(buttonTextColor);
                backButton.setOnClickListener(BackClickListener.create(this));
            }

            extendButton = (Button) view.findViewById(R.id.scheduler_button_ex);
            ThemeManager.applyDefaultStyle(extendButton);
            extendButton.setTextSize(ThemeManager.getMediumSpacing());
            extendButton.setTextColor(buttonTextColor);
            extendButton.setOnClickListener(ToggleClickListener2.create(this));

            Button runButton = (Button) view.findViewById(R.id.scheduler_button_load);
            ThemeManager.applyDefaultStyle(runButton);
            runButton.setTextSize(ThemeManager.getBaseTextSize());
            runButton.setTextColor(buttonTextColor);
            runButton.setOnClickListener(RunClickListener.create(this));

            Button saveButton = (Button) view.findViewById(R.id.scheduler_button_save);
            ThemeManager.applyDefaultStyle(saveButton);
            saveButton.setTextSize(ThemeManager.getBaseTextSize());
            saveButton.setTextColor(buttonTextColor);
            saveButton.setOnClickListener(SaveClickListener.create(this));

            // Selects the initial schedule if it is in the list, otherwise the first one. The
            // spinner only needs moving in the first case, because it starts at position 0, and
            // its callback then sees the same index and ignores it.
            if (schedulers.contains(initialScheduler)) {
                selectScheduler(schedulers.indexOf(initialScheduler));
            } else {
                selectScheduler(0);
            }
            if (schedulers.contains(initialScheduler))
                schedulerSpinner.setSelection(schedulers.indexOf(initialScheduler));
        } else {
            AppLog.error("No valid schedulers");
        }

        setHasOptionsMenu(false);

        return view;
    }

    final void selectScheduler(int index)
    {
        // An out-of-range index is ignored and keeps the previous selection. A null entry still
        // updates selectedIndex and currentScheduler but not the view.
        if (index < 0 || index >= schedulers.size()) return;

        selectedIndex = index;
        currentScheduler = schedulers.get(selectedIndex);
        if (currentScheduler == null) return;
        schedulerView.setScheduler(currentScheduler, reversed);

        // Extra days beyond a week need the extend toggle
        if (currentScheduler.getDayCount() > 7)
            extendButton.setVisibility(View.VISIBLE);
        else
            extendButton.setVisibility(View.GONE);
    }

    /**
     * Opens the schedule with the given uid in a floating fragment; a uid that is not found, or is
     * not a WeekSchedule, only logs an error. The device replaces the default schedule picked by
     * the constructor, and the back button stays hidden.
     */
    public static void showScheduler(String uid)
    {
        BaseDevice device = GlobalContext.sessionManager.findOutputByUid(uid);
        if (!(device instanceof WeekSchedule)) {
            AppLog.error("Scheduler " + uid + " not found");
            return;
        }
        SchedulerFragment fragment = new SchedulerFragment();
        fragment.backEnabled = false;
        fragment.initialScheduler = (WeekSchedule) device;
        MainActivity.getInstance().showFloatingFragment(fragment);
    }

    @Override public void onResume()
    {
        AppLog.log(Level.WARN, "SchedulerFragment onResume");
        super.onResume();
        // If onCreateView returned early, the view was never looked up and there is nothing to
        // refresh.
        if (schedulerView == null) return;
        schedulerView.setScheduler(currentScheduler, reversed);
        if (MainActivity.getInstance().floatingShown) {
            try {
                PollerDatabase.findPoller(currentScheduler.getController().getId()).resetCycle();
            } catch (Exception ignored) {}
        }
        refreshTimer = new Timer("SchedulerFragment Timer");
        // Runs at once and then every 10000 ms on the timer's own thread, which is why lanes are
        // redrawn with postInvalidate.
        refreshTimer.schedule(new TimerTask() {
            @Override public void run()
            {
                for (DayLane lane : schedulerView.lanes)
                    lane.postInvalidate();
            }
        }, 0, 10000);
        // Resetting all poller cycles runs on a separate thread so that onResume does not wait for
        // it.
        if (MainActivity.getInstance().active) {
            new Thread(() -> {
                PollerDatabase.resetAllCycles();
            }).start();
        }
    }

    @Override public void onPause()
    {
        AppLog.log(Level.WARN, "SchedulerFragment onPause");
        super.onPause();
        // The timer is null only when onResume returned before creating it.
        if (refreshTimer != null)
            refreshTimer.cancel();
        // Detaches the schedule while paused; onResume attaches it again from currentScheduler and
        // reversed.
        if (schedulerView != null)
            schedulerView.setScheduler(null, false);
    }

    @Override public final void onItemsChanged(Collection<BaseDevice<?>> items)
    {
        // Change notifications that arrive before the view exists are dropped.
        if (schedulerView == null) return;
        schedulerView.onItemsChanged(items);
    }
}
