/*
 * Shows a controller's alarms, or its alarm history, as a settings page. onCreate picks the page:
 * with more than one controller an AllAlarmsPage links to one DeviceAlarmsPage per controller,
 * otherwise a single DeviceAlarmsPage is built directly. A DeviceAlarmsPage registers as change
 * listener on each controller's alarm manager while resumed and starts a background task per
 * device on resume and on pause. Each change triggers refresh, which posts UI-thread runnables
 * that rebuild the list of AlarmItems and show or hide the floating delete button. AlarmItem turns
 * one AlarmEntry into a row and a detail dialog with a formatted timestamp.
 */
package eu.ixmero.app.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.menu.ReducedMenu;
import eu.ixmero.app.android.settings.LinkPreference;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.settings2.BasePage;
import eu.ixmero.app.android.settings2.PageRegistry;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.DateTimeUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.bundle.AlarmConfig;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.alarm.AlarmEntry;
import eu.ixmero.alarm.AlarmManagerDevice;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.log4j.Level;
import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.base.BaseDateTime;

public class AlarmsActivity extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(Level.INFO, "Alarms Activity UI starting");

        // When the global context is not ready, the page is never registered and the activity only
        // logs, hands a runnable for this activity to CloudLogs and calls super.onCreate so the
        // lifecycle stays valid.
        if ( !GlobalContext.ready ) {
            AppLog.fatal("GlobalContext is not ready, restarting.", new Throwable("GC not ready"));
            CloudLogs.submit(AlarmsRunnable.create(this));
            super.onCreate(null);
            return;
        }

        this.menuController = new ReducedMenu(this);

        boolean isHistory = getIntent().getBooleanExtra("history", false);

        // The "alarms" key must be registered before super.onCreate runs, since that call comes
        // last; the "history" extra is passed on so every page shows the history manager instead
        // of the live one.
        PageRegistry.putPage("alarms", ControllerRegistry.getAllControllers().size() > 1 ? new AllAlarmsPage(this, isHistory) : new DeviceAlarmsPage(this, ControllerRegistry.getAllControllers().iterator().next(), isHistory));

        getIntent().putExtra("screen", "alarms");

        // Passing null instead of savedInstanceState means no saved state is restored, so the page
        // is always built fresh from the registry above.
        super.onCreate(null);
    }

    static void restart(AlarmsActivity activity) {
        AppRestarter.restartApp(activity);
    }

    /**
     * Page listing the alarms of one or more controllers; it refreshes whenever one of their alarm
     * managers reports a change.
     */
    static final class DeviceAlarmsPage extends BasePage implements Refreshable {

        /**
         * Controllers shown on this page; the public constructor wraps a single one in a singleton
         * set.
         */
        Collection<Controller> devices;

        FloatingActionButton settingsButton;

        private boolean isHistory;

        public DeviceAlarmsPage(Context context, Controller controller, boolean isHistory) {
            this(context, Collections.singleton(controller), isHistory);
        }

        private DeviceAlarmsPage(Context context, Collection<Controller> devices, boolean isHistory) {
            super(context);

            this.devices = devices;
            this.isHistory = isHistory;

        }

        /**
         * Chooses the history or the live alarm manager by the page mode; the result may be null,
         * so every caller checks it before use.
         */
        private AlarmManagerDevice getDeviceAlarm(Controller device) {
            if ( isHistory )
                return device.specialDevices.alarmHistoryManagerDevice;

            return device.specialDevices.alarmManagerDevice;
        }

        /**
         * Mirrors onResume: detaches the change listener and starts a save task thread per device,
         * then clears the global job callback that onResume set.
         */
        @Override
        public final void onPause() {
            super.onPause();

            for ( Controller device : this.devices) {
                if ( getDeviceAlarm(device) != null ) {
                    getDeviceAlarm(device).removeListener(ChangeEvent.CHANGE, this);

                    new Thread(AlarmsSaveTask.create(device)).start();
                }
            }

            GlobalContext.jobCallback = null;

        }

        /**
         * Pauses the poller found by the controller's uid; a missing poller or any failure is only
         * logged at WARN, never thrown to the caller.
         */
        static void pausePolling(Controller device) {
            try {
                PollerDatabase.findPoller(device.getInfo().getUid()).pause();
            } catch ( Exception e ) {
                AppLog.log(Level.WARN, e);
            }
        }

        @Override
        public final void onResume() {
            super.onResume();

            // The button is looked up here rather than in the constructor because it lives in the
            // hosting activity's layout; it is recoloured by the theme and wired to the page on
            // every resume.
            this.settingsButton = ((AlarmsActivity)getContext()).findViewById(R.id.floating_action_settings_button);
            this.settingsButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.delete_forever, getContext().getTheme()));
            ThemeManager.applyFabColors(this.settingsButton);
            this.settingsButton.setOnClickListener(AlarmsActivityToggleClick.create(this));

            // Devices without an alarm manager in the current mode are skipped; each other one
            // gets the listener and a store task on its own thread, so the UI thread is not
            // blocked.
            for ( Controller device : this.devices ) {
                if ( getDeviceAlarm(device) != null ) {
                    getDeviceAlarm(device).addListener(true, ChangeEvent.CHANGE, this);

                    new Thread(AlarmsActivityStoreRunnable.create(device)).start();
                }
            }

            GlobalContext.jobCallback = new AlarmsActivityValueFunction(this);
        }

        /**
         * Resets alarms on every device whose manager exists and is writable; a failure on one
         * device is logged and the loop goes on with the next.
         */
        static void deleteAlarms(DeviceAlarmsPage page) {
            ToastUtils.showToastFromContext(page.getContext(), R.string.wait_please);

            for ( Controller device : page.devices ) {
                try {
                    if ( page.getDeviceAlarm(device) == null || !page.getDeviceAlarm(device).isWritable() )
                        continue;

                    page.getDeviceAlarm(device).applyReset();
                } catch ( Exception e ) {
                    AppLog.log(Level.WARN, e);
                }
            }
        }

        /**
         * Resets the poller and then starts it again, in that order; like pausePolling it only
         * logs failures.
         */
        static void restartPolling(Controller device) {
            try {
                PollerDatabase.findPoller(device.getInfo().getUid()).reset();
                PollerDatabase.findPoller(device.getInfo().getUid()).start();
            } catch ( Exception e ) {
                AppLog.log(Level.WARN, e);
            }
        }

        /**
         * Returns the non-null alarm managers of the page's devices in iteration order, or an
         * empty list if none has one.
         */
        static Collection<AlarmManagerDevice> getAlarmDevices(DeviceAlarmsPage page) {
            List<AlarmManagerDevice> alarmDevices = new ArrayList<>();

            for ( Controller device : page.devices ) {
                if ( page.getDeviceAlarm(device) != null )
                    alarmDevices.add(page.getDeviceAlarm(device));
            }

            return alarmDevices;
        }

        @Override
        public final int getTitleResource() {
            if ( this.isHistory )
                return R.string.alarm_history;
            else
                return R.string.alarms;
        }

        /**
         * Synchronized because change events can arrive from several devices at once. Only enabled
         * devices whose manager state is known take part. The first such device posts one update
         * runnable; every such device then posts its own runnable with its manager. If no device
         * qualifies, a reload runnable is posted and the button step is skipped. Otherwise the
         * button flag is true when any device of the page has a writable manager. Example: two
         * enabled devices with known state give one update post, two device posts and one flag
         * post.
         */
        @Override
        public final synchronized void refresh() {
            boolean found = false;
            boolean first = true;

            for ( Controller device : this.devices ) {
                if ( !device.isEnabled )
                    continue;

                AlarmManagerDevice alarmDevice = getDeviceAlarm(device);

                if ( alarmDevice != null && alarmDevice.getState().isKnown() ) {
                    if ( first ) {
                        first = false;
                        UiThread.runOnUiThread(AlarmsActivityUpdateRunnable.create(this));
                    }

                    UiThread.runOnUiThread(AlarmsActivityPairRunnable.create(this, alarmDevice));

                    found = true;
                }

            }

            if ( !found ) {
                UiThread.runOnUiThread(AlarmsActivityReloadRunnable.create(this));
                return;
            }

            boolean flag = false;

            for ( Controller device : this.devices ) {
                if ( getDeviceAlarm(device) != null && getDeviceAlarm(device).isWritable() ) {
                    flag = true;

                    break;
                }
            }

            UiThread.runOnUiThread(AlarmsActivityFlagRunnable.create(this, flag));
        }

        /**
         * Appends one AlarmItem per AlarmEntry in the manager's order; it never clears, so earlier
         * items remain unless the list was cleared first.
         */
        static void showAlarms(DeviceAlarmsPage page, AlarmManagerDevice alarmDevice) {
            page.addItems(CollectionUtils.collect(alarmDevice.getAlarms(), (Transformer<AlarmEntry, AlarmItem>) alarm -> new AlarmItem(page.getContext(), alarm)).toArray(new AlarmItem[0]));
        }

        /**
         * Hides the delete button and replaces all items with a single placeholder row that has no
         * summary and ignores clicks.
         */
        static void showLoading(DeviceAlarmsPage page) {
            page.settingsButton.setVisibility(View.GONE);
            page.clearItems();
            page.addItem(new SettingsItem(page.getContext()) {

                @Override
                public final int getIconResource() {
                    return R.raw.refresh;
                }

                @Override
                public final String getSummary() {
                    return null;
                }

                @Override
                public final int getTitleResource() {
                    return R.string.wait_please;
                }

                @Override
                public final void onClick(View view) {
                }

            });
        }

        /**
         * By Java precedence the check reads (no items and not that customer) or not writable. So
         * a read-only page always hides the button, and an empty page hides it except for the
         * customer named in the check.
         */
        static void updateDeleteButton(DeviceAlarmsPage page, boolean writable) {
            if ( page.getSettingsItems().isEmpty() && !Customer.isAnyOf(Customer.OILON) || !writable ) {
                page.settingsButton.setVisibility(View.GONE);
                return;
            }

            page.settingsButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Overview with one link per enabled controller. Each link opens a DeviceAlarmsPage registered
     * under "alarms-" plus the controller's id.
     */
    static final class AllAlarmsPage extends BasePage {

        private List<LinkPreference> items;
        private boolean isHistory;

        /**
         * Every change event from a controller's alarm manager is moved onto the UI thread before
         * the overview is refreshed.
         */
        private Refreshable refreshListener = new Refreshable() {

            @Override
            public final void refresh() {
                UiThread.runOnUiThread(AlarmsSettingsRefreshTask.create(AllAlarmsPage.this));
            }
        };

        public AllAlarmsPage(Context context, boolean isHistory) {
            super(context);

            this.items = new ArrayList<>();
            this.isHistory = isHistory;

            for ( final Controller controller : ControllerRegistry.getAllControllers() ) {
                // Disabled controllers get no link; in history mode neither does a router
                // controller whose info disallows alarm history.
                if ( !controller.isEnabled || (isHistory && controller instanceof ControllerRouter && !((ControllerRouter)controller).getControllerInfo().isAllowAlarmHistory()) )
                    continue;

                DeviceAlarmsPage page = new DeviceAlarmsPage(context, controller, isHistory);
                String pageKey = "alarms-" + controller.getInfo().getUid();

                // Each device page is registered under its key before the link is added, so the
                // link's key already resolves in the registry.
                PageRegistry.putPage(pageKey, page);
                addItem(new LinkPreference(context, R.raw.bell_outline, controller.getInfo().name, null, pageKey) {

                    @Override
                    public final int getIconResource() {
                        // Reads the live manager on each call, so the icon follows the current
                        // state: history mode, no manager or an unknown state give the outline
                        // bell, stored alarms give the ringing bell, and an empty list gives the
                        // muted bell. Example: a known state with three alarms shows the ringing
                        // bell.
                        if ( isHistory || controller.specialDevices.alarmManagerDevice == null )
                            return R.raw.bell_outline;

                        if ( !controller.specialDevices.alarmManagerDevice.getState().isKnown() )
                            return R.raw.bell_outline;

                        if ( controller.specialDevices.alarmManagerDevice.alarms.size() > 0 )
                            return R.raw.bell_ring;
                        else
                            return R.raw.bell_off;

                    }

                    @Override
                    public final String getTitleString() {
                        // The title is read again on each call, so a renamed controller shows its
                        // new name.
                        return controller.getInfo().name;
                    }

                });
            }

        }

        @Override
        public final void onResume() {
            super.onResume();

            // History links use a fixed icon, so history mode registers no listeners.
            if ( this.isHistory )
                return;

            // Listeners go on the live manager of every registered controller, including disabled
            // ones without a link; the direct refresh afterwards updates the icons at once.
            for ( Controller controller : ControllerRegistry.getAllControllers() ) {
                AlarmManagerDevice calendarDevice = controller.specialDevices.alarmManagerDevice;
                if ( calendarDevice != null )
                    calendarDevice.addListener(false, ChangeEvent.CHANGE, this.refreshListener);
            }

            this.refreshListener.refresh();
        }

        @Override
        public final void onPause() {
            super.onPause();

            if ( this.isHistory )
                return;

            // Removes exactly the listeners that onResume added; both methods return early in the
            // same mode.
            for ( Controller controller : ControllerRegistry.getAllControllers() ) {
                AlarmManagerDevice calendarDevice = controller.specialDevices.alarmManagerDevice;
                if ( calendarDevice != null )
                    calendarDevice.removeListener(ChangeEvent.CHANGE, this.refreshListener);
            }

        }

        @Override
        public final int getTitleResource() {
            return R.string.alarms;
        }

    }

    /**
     * One settings row per AlarmEntry: icon and message from the entry, a short timestamp as
     * summary, and a dialog with the full date and time on click.
     */
    public static final class AlarmItem extends SettingsItem {

        private final AlarmEntry alarm;

        public AlarmItem(Context context, AlarmEntry alarm) {
            super(context);

            this.alarm = alarm;
        }

        @Override
        public final String getIcon() {
            return this.alarm.icon;
        }

        @Override
        public final String getTitleString() {
            return this.alarm.message;
        }

        @Override
        public final String getSummary() {
            return AlarmItem.this.buildSummary(false);
        }

        @Override
        public final void onClick(View view) {
            AnalogDialogBuilder dialogBuilder = new AnalogDialogBuilder(getContext());

            dialogBuilder.title(this.alarm.message);
            dialogBuilder.content(AlarmItem.this.buildSummary(true));
            dialogBuilder.neutralText(R.string.close);

            dialogBuilder.show();
        }

        /**
         * Returns null when the entry has no date or anything fails, so the row has no summary.
         * With showDateTime false the theme's alarm config chooses date and time, date only, or
         * time only; if it enables neither, the result is an empty string. With showDateTime true
         * the full date and time is always used.
         */
        private String buildSummary(boolean showDateTime) {
            try {
                AlarmConfig alarmConfig = GlobalContext.themeStore.alarms;

                StringBuilder summaryBuilder = new StringBuilder();

                LocalDate date = AlarmsActivity.AlarmItem.this.alarm.getZone();
                long timestamp;

                if ( date == null )
                    return null;
                else {
                    LocalTime time = AlarmsActivity.AlarmItem.this.alarm.time;

                    // Without a time of day, the entry's date is combined with the current wall
                    // clock time in the default zone: if it is 14:05 now, the timestamp is the
                    // entry's day at 14:05.
                    if ( time == null ) {
                        BaseDateTime dateTime;

                        DateTimeZone zone = org.joda.time.DateTimeUtils.getZone(null);
                        Chronology chronology = date.getChronology().withZone(zone);

                        long nowMillis = org.joda.time.DateTimeUtils.currentTimeMillis();
                        long instantMillis = chronology.set(date, nowMillis);
                        dateTime = new DateTime(instantMillis, chronology);

                        timestamp = dateTime.getMillis();
                    } else {
                        // The date and time must share one chronology; otherwise the exception
                        // thrown here is caught below and the summary becomes null.
                        if (date.getChronology() != time.getChronology()) {
                            throw new IllegalArgumentException("The chronology of the time does not match");
                        }
                        // In Joda-Time, withZone(null) means the default time zone, so the fields
                        // below are read as local time.
                        Chronology chrono = date.getChronology().withZone(null);

                        int year = date.getYear();
                        int monthOfYear = date.getMonthOfYear();
                        int dayOfMonth = date.getDayOfMonth();
                        int hourOfDay = time.getHourOfDay();
                        int minuteOfHour = time.getMinuteOfHour();
                        int secondOfMinute = time.getSecondOfMinute();
                        int millisOfSecond = time.getMillisOfSecond();

                        BaseDateTime dateTime = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond, chrono);

                        timestamp = dateTime.getMillis();
                    }

                    if ( !showDateTime ) {
                        if ( alarmConfig.getShowDate() && alarmConfig.getShowTime() )
                            summaryBuilder.append(DateTimeUtils.formatDateTime(getContext(), timestamp, true, false, false));
                        else if ( alarmConfig.getShowDate() )
                            summaryBuilder.append(DateTimeUtils.formatDate(getContext(), timestamp, false, false));
                        else if ( alarmConfig.getShowTime() )
                            summaryBuilder.append(DateTimeUtils.formatTime(getContext(), timestamp, true, false));

                    } else
                        summaryBuilder.append(DateTimeUtils.formatDateTime(getContext(), timestamp, true, false, false));

                }

                return summaryBuilder.toString();
            } catch ( Exception e ) {
                AppLog.warn("Could not get alarm description", e);
                return null;
            }

        }

    }

}
