/*
 * Shows a status dialog whose text a background Timer rebuilds every second and hands to the UI
 * thread, until dismissing the dialog cancels the timer. The short view lists connection quality,
 * connected versus configured controllers, and enabled versus counted items. Its Details button
 * opens a second dialog with showAllInfo set, which adds a block per controller, the cloud server
 * name and the app uptime. The item counts live in static fields shared by every dialog and are
 * computed only on the first tick that finds them null. The controller counts are taken fresh on
 * each tick.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.ConnectionMonitor;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.cloud.CloudController;
import eu.ixmero.controller.action.cloud.CloudGateway;
import eu.ixmero.controller.action.cloud.GenericController;
import eu.ixmero.controller.action.cloud.DirectConnection;
import eu.ixmero.climatix.json.ClimatixJSONController;
import eu.ixmero.climatix.json.DirectController;
import eu.ixmero.climatix.json.SwitchingController;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.SpecialDevices;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.value.StatusValue;
import eu.ixmero.widget.ControllerWidget;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionStatusDialog {

    /**
     * Both fields stay null until the first refresh tick counts the devices, and both are guarded
     * by the class lock. After that, every later dialog reuses them, so devices enabled or added
     * afterwards do not change the numbers shown.
     */
    private static Integer enabledItems;
    private static Integer totalItems;

    /**
     * Prints a Period as its fields with d, h, m and s suffixes joined by spaces. For example, 2
     * hours 5 minutes 7 seconds prints as "2h 5m 7s".
     */
    private static final PeriodFormatter uptimeFormatter;

    static {
        PeriodFormatterBuilder pbuilder = new PeriodFormatterBuilder();
        pbuilder.appendDays();
        pbuilder = pbuilder.appendSuffix("d").appendSeparator(" ");
        pbuilder.appendHours();
        pbuilder = pbuilder.appendSuffix("h").appendSeparator(" ");
        pbuilder.appendMinutes();
        pbuilder = pbuilder.appendSuffix("m").appendSeparator(" ");
        pbuilder.appendSeconds();
        uptimeFormatter = pbuilder.appendSuffix("s").toFormatter();
    }

    public static void show(final Context context) {
        showDialog(context, false);
    }

    /**
     * Builds the dialog, starts its refresh timer, then shows it. With showAllInfo false the text
     * holds three summary lines and a Details button is added. With true the button is left out
     * and per-controller and uptime lines follow.
     */
    static void showDialog(final Context context, final boolean showAllInfo) {

        // Each dialog gets its own timer thread, and the dismiss listener set below cancels it, so
        // a closed dialog stops its own refreshes.
        final Timer timer = new Timer("ConnectionStatusDialog Timer");
        MaterialDialog.Builder builder =
                new AnalogDialog.AnalogDialogBuilder(context).title(R.string.plc_and_communication_status)
                        .content(R.string.wait_please).typeface(
                        com.afollestad.materialdialogs.util.TypefaceHelper.get(context, "Roboto-Regular.ttf"),
                        com.afollestad.materialdialogs.util.TypefaceHelper.get(context, "RobotoCondensed-Light.ttf"))
                        .negativeText(R.string.cancel).cancelable(true).dismissListener(TimerCancelListener.create(timer));


        // The Details button is offered only in the short view, so the full view cannot open
        // another copy of itself.
        if (!showAllInfo) {
            builder
                    .neutralText(R.string.details).onNeutral(DetailsClickListener.create(context));
        }

        final MaterialDialog dialog = builder.build();

        // Refreshes the status text once per second until the dialog is cancelled
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    int communicationUnits = 0;
                    int configCommUnits = 0;
                    // The lock makes the null check and the counting a single step, so two dialogs
                    // ticking at once cannot interleave their increments on the shared totals.
                    synchronized (ConnectionStatusDialog.class) {
                        if (enabledItems == null || totalItems == null) {
                            enabledItems = 0;
                            totalItems = 0;
                            for (AbstractDevice device : org.apache.commons.collections4.IteratorUtils.asIterable(GlobalContext.sessionManager.iterator())) {
                                // Only BaseDevice and ControllerWidget instances are counted;
                                // other session devices are skipped for both totals.
                                if (device instanceof BaseDevice || device instanceof ControllerWidget) {
                                    totalItems++;

                                    if (device.isEnabled()) {
                                        enabledItems++;
                                    }
                                }
                            }
                        }

                    }
                    // The controller counts are recomputed on every tick. For example, three
                    // registered controllers with two CONNECTED show "2 / 3".
                    for (Controller controller : ControllerRegistry.getAllControllers()) {
                        configCommUnits++;

                        if (controller.getConnectionState() == Controller.ConnectionState.CONNECTED) {
                            communicationUnits++;
                        }
                    }
                    String detailsMessage = context.getString(R.string.connection_quality) + ": "
                            + ConnectionMonitor.getQualityText() + "\n"
                            + context.getString(R.string.available_controllers) + ": "
                            + communicationUnits + " / " + configCommUnits + "\n"
                            + context.getString(R.string.available_items) + ": "
                            + (totalItems != null ? (enabledItems + " / " + totalItems) : StatusValue.NA)
                            + "\n";

                    // The server line shows StatusValue.NA when Http.getServerName() is null.
                    // Uptime is the time since GlobalContext.startTime in milliseconds; for
                    // example, 7,507,000 ms becomes a Period of 2h 5m 7s and prints as "2h 5m 7s".
                    if (showAllInfo) {
                        detailsMessage += buildControllerList(context)
                                + "\n" + context.getString(R.string.cloud_connection)
                                + ": " + (Http.getServerName() != null ? Http.getServerName() : StatusValue.NA) + "\n"
                                + context.getString(R.string.brand_app_name) + " uptime: " +
                                uptimeFormatter.print(new org.joda.time.Period(
                                        org.joda.time.Duration.millis(System.currentTimeMillis() - GlobalContext.startTime)
                                                .getMillis()
                                ))
                                ;
                    }

                    // The timer runs on its own thread, so the text change is handed to the UI
                    // thread rather than made on the dialog here.
                    UiThread.runOnUiThread(DialogTextRunnable.create(dialog, detailsMessage));
                } catch (Exception e) {
                    // Catching here keeps the task alive. An exception escaping a TimerTask would
                    // end the Timer thread and stop all later refreshes.
                    AppLog.warn("Could not update dialog text", e);
                }
            }
        };
        // The first tick runs at once, then one follows every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
        ThemeManager.showLimitedDialog(dialog);
    }

    /**
     * Replaces the dialog's text with the newest status.
     */
    static void updateConnectionInfo(final MaterialDialog dialog, final String text) {
        dialog.setContent(text);
    }

    /**
     * A newline precedes each controller's block, so an empty registry gives an empty string.
     */
    private static String buildControllerList(Context context) {
        String message = "";

        for (Controller controller : ControllerRegistry.getAllControllers()) {
            message += "\n" + describeController(context, controller);
        }
        return message;
    }

    /**
     * Builds one controller's block: a status mark and the translated name, then indented lines
     * for connection, type and the special-device readings.
     */
    private static String describeController(Context context, Controller controller) {
        try {
            String connection;
            String type;
            // The indent is two tabs, or four when ThemeManager.getScreenShortSize() is greater
            // than 5.
            String levelIndent = "\t\t" + (ThemeManager.getScreenShortSize() > 5 ? "\t\t" : "");

            // Only routers are inspected. Their fastAccess controller is unwrapped one level
            // through a switching or generic wrapper, and any other controller shows "?" for both
            // fields.
            if (controller instanceof ControllerRouter) {
                Controller c = ((ControllerRouter) controller).fastAccess;
                if (c instanceof SwitchingController) {
                    c = ((SwitchingController) c).currentController;
                } else if (c instanceof GenericController) {
                    c = ((GenericController) c).currentController;
                }

                // The checks run in this order and the first match sets the labels, so reordering
                // them can change the text for a class that matches more than one branch.
                if (c instanceof DirectController) {
                    connection = c.getUrl().replaceAll("http://", "");
                    type = "Climatix JSON";
                } else if (c instanceof DirectConnection) {
                    connection = c.getUrl();
                    type = "Climatix JSON v11+";
                } else if (c instanceof eu.ixmero.climatix.json.CloudController) {
                    connection = ((eu.ixmero.climatix.json.CloudController) c).useIcCloud
                            ? CustomerConfig.getSiemensCloudName()
                            : CustomerConfig.getCloudName();
                    type = "Climatix JSON";
                } else if (c instanceof CloudController) {
                    connection = ((CloudController) c).useIcCloud ? CustomerConfig.getSiemensCloudName()
                            : CustomerConfig.getCloudName();
                    type = "Climatix JSON v11+";
                } else if (c instanceof ClimatixJSONController) {
                    connection = "Serial FT1.2";
                    type = "Climatix JSON";
                } else if (c instanceof CloudGateway) {
                    connection = "Serial FT1.2";
                    type = "Climatix JSON v11+";
                } else {
                    connection = "?";
                    type = "Climatix";
                }
            } else {
                connection = "?";
                type = "?";
            }

            String status = controller.getConnectionState() == Controller.ConnectionState.CONNECTED ? "[OK]" : "[N/A]";
            SpecialDevices sd = controller.specialDevices;
            // The two GUID lines keep only the text before the first dash, so "1a2b-3c4d" shows as
            // "1a2b". Text with no dash is shown whole.
            return status + " " + LanguageManager.translate2(controller.getInfo().name) + "\n"
                    + levelIndent + context.getString(R.string.connection) + ": " + connection
                    + "\n" + levelIndent + context.getString(R.string.type) + ": " + type
                    + "\n" + levelIndent + context.getString(R.string.mac) + ": " + sd.macDevice.getStateText()
                    + "\n" + levelIndent + context.getString(R.string.plc_time) + ": " + sd.dateTimeReadDevice.getStateText()
                    + "\n" + levelIndent + context.getString(R.string.firmware) + ": " + sd.bspVersionDevice.getStateText()
                    + "\n" + levelIndent + context.getString(R.string.serial_number) + ": " + sd.serialNumberDevice.getStateText()
                    + "\n" + levelIndent + context.getString(R.string.plc_application_id) + ": " + sd.guidAppDevice.getStateText().split("-")[0]
                    + "\n" + levelIndent + context.getString(R.string.language_mapping_id) + ": " + sd.guidObhDevice.getStateText().split("-")[0]
                    + "\n";

        } catch (Exception e) {
            // Any exception reduces the block to an "[?]" line with the name, so one controller
            // cannot break the whole list.
            AppLog.warn("Could not prepare controller info", e);
            return "[?] " + TranslationManager.translate(controller.getInfo().name) + "\n";
        }
    }
}
