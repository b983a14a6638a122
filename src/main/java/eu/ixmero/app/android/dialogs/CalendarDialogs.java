/*
 * Runs the schedule editor for an event-schedule device: a list of rules with Save, Cancel and Add
 * new buttons, plus picker dialogs that create or edit one rule. All these dialogs share three
 * static fields: events holds the working copy of the rules, eventsChanged marks unsaved edits,
 * and currentDialog is the open list dialog. While eventsChanged is false, showEventList reloads
 * rules from the device. Once a picker or a delete sets it, the list is redrawn from memory until
 * SaveListener writes it to the device or DismissListener discards it. The save paths here end in
 * showEventList, so the list reappears with the edit.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DateTimeUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.views.ClimatixDatePickerView;
import eu.ixmero.app.android.views.ClimatixWeekAndDayPickerView;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.schedule.event.DatePattern;
import eu.ixmero.schedule.event.EventScheduleDevice;
import eu.ixmero.schedule.event.EventType;
import eu.ixmero.schedule.event.RecurrencePattern;
import eu.ixmero.schedule.event.ScheduleEvent;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.info.deviceinfo.CalendarDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.log4j.Level;

public final class CalendarDialogs {

    /**
     * True while events holds edits not yet written to the device; it decides whether
     * showEventList reloads from the device and whether Save is shown.
     */
    protected static boolean eventsChanged = false;
    /**
     * Working list of rules shown in the list dialog; indices passed to editEvent, deleteEvent and
     * EventClickListener are positions in it. Null until showEventList first loads it.
     */
    protected static List<ScheduleEvent> events = null;
    /**
     * The list dialog currently open, or null; showEventList dismisses it before opening a new
     * one, and the handlers that close the list reset it to null.
     */
    static MaterialDialog currentDialog = null;

    /**
     * Entry point: finds the output by uid and opens the rule list only if it is an
     * EventScheduleDevice; otherwise it logs an error and shows nothing.
     */
    public static void showCalendarDialog(final Context context, String name) {

        BaseDevice d = GlobalContext.sessionManager.findOutputByUid(name);

        if(!(d instanceof EventScheduleDevice)) {
            AppLog.error("CalendarDevice "+name+" not found");
            return;
        }

        showEventList(context, (EventScheduleDevice)GlobalContext.sessionManager.findOutputByUid(name));
    }

    static void showWeekAndDayPicker(final Context context, final EventScheduleDevice device, final ScheduleEvent event) {
        // Start from the edited rule's recurrence only when it is a day-of-week rule that has one;
        // new rules and other types start from an empty RecurrencePattern.
        RecurrencePattern pattern = (event!=null && event.type== EventType.WEEK_N_DAY && event.recurrence!=null) ? event.recurrence : new RecurrencePattern();
        final ClimatixWeekAndDayPickerView view = new ClimatixWeekAndDayPickerView(context, pattern);
        ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(R.string.day_of_week)
                .customView(view, false)
                .neutralText(R.string.cancel)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Cancel returns to the list without touching events or eventsChanged, so
                        // earlier unsaved edits remain.
                        showEventList(context, device);
                    }
                })
                .positiveText(R.string.save)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // A new rule is appended only if its toString is non-null, the same test
                        // showEventList uses to drop rules. An edited rule is cleared and refilled
                        // in place, which keeps its list position.
                        if (event == null) {
                            ScheduleEvent evt = new ScheduleEvent();
                            evt.type = EventType.WEEK_N_DAY;
                            evt.recurrence = view.getClimatixWNDay();
                            if (evt.toString() != null) {
                                events.add(evt);
                                eventsChanged = true;
                            }
                        } else {
                            event.clear();
                            event.type = EventType.WEEK_N_DAY;
                            event.recurrence = view.getClimatixWNDay();
                            eventsChanged = true;
                        }
                        showEventList(context, device);
                    }
                }));
    }

    static void showDatePicker(final Context context, final EventScheduleDevice device, final ScheduleEvent event) {
        // Preset the picker to the edited rule's date only for a date rule that has a start;
        // otherwise preset it to today.
        DatePattern date = (event!=null && event.type== EventType.DATE && event.start!=null) ? event.start : DatePattern.today();
        final ClimatixDatePickerView view = new ClimatixDatePickerView(context, date);
        ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(R.string.free_date_selection)
                .customView(view, false)
                .neutralText(R.string.cancel)
                .onNeutral(new ControllerActionListenerC(context, device)
                )
                .positiveText(R.string.save)
                .onPositive(new DateRangeResetListener(event, view, context, device)));
    }

    /**
     * Stores the picked date as a single-date rule, either appending a new event when it passes
     * the toString check or rewriting the given one in place, then redraws the list.
     */
    static void saveDateEvent(ScheduleEvent event, ClimatixDatePickerView view, Context context, EventScheduleDevice device) {
        if (event == null) {
            ScheduleEvent evt = new ScheduleEvent();
            evt.type = EventType.DATE;
            evt.start = view.getClimatixDate();
            if (evt.toString() != null) {
                events.add(evt);
                eventsChanged = true;
            }
        } else {
            event.clear();
            event.type = EventType.DATE;
            event.start = view.getClimatixDate();
            eventsChanged = true;
        }
        showEventList(context, device);
    }

    static void showRangePicker(final Context context, final EventScheduleDevice device, final ScheduleEvent event) {
        // First of two steps for a range: this picker sets the start, and its Next button receives
        // this view so the end step can still read it.
        DatePattern date = (event!=null && event.type == EventType.RANGE && event.start!=null) ? event.start : DatePattern.today();
        final ClimatixDatePickerView view = new ClimatixDatePickerView(context,date);
        ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(R.string.free_first_date_selection)
                .customView(view, false)
                .neutralText(R.string.cancel)
                .onNeutral(new ControllerActionListenerD(context, device)
                )
                .positiveText(R.string.next)
                .onPositive(new DateRangeSelectListener(context, event, device, view)));
    }

    /**
     * Second step of the range editor; startView is carried from the first step so the apply
     * listener can read start and end together. The end picker is preset from the edited rule's
     * end, or from today.
     */
    static void showRangeEndPicker(Context context, ScheduleEvent event, EventScheduleDevice device, ClimatixDatePickerView startView) {
        DatePattern date = (event!=null && event.type == EventType.RANGE && event.end!=null) ? event.end : DatePattern.today();
        ClimatixDatePickerView endView = new ClimatixDatePickerView(context, date);
        ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(R.string.free_last_date_selection)
                .customView(endView, false)
                .neutralText(R.string.cancel)
                .onNeutral(new ControllerActionListener(context, device))
                .positiveText(R.string.save)
                .onPositive(new DateRangeApplyListener(event, startView, endView, context, device)));
    }

    /**
     * Stores start and end as read from the two views, in that order. Like saveDateEvent, it
     * appends or rewrites in place before redrawing the list.
     */
    static void saveRangeEvent(ScheduleEvent event, ClimatixDatePickerView startView, ClimatixDatePickerView endView,
            Context context, EventScheduleDevice device) {
        if (event == null) {
            ScheduleEvent evt = new ScheduleEvent();
            evt.type = EventType.RANGE;
            evt.start = startView.getClimatixDate();
            evt.end = endView.getClimatixDate();
            if (evt.toString() != null) {
                events.add(evt);
                eventsChanged = true;
            }
        } else {
            event.clear();
            event.type = EventType.RANGE;
            event.start = startView.getClimatixDate();
            event.end = endView.getClimatixDate();
            eventsChanged = true;
        }
        showEventList(context, device);
    }

    // picker months are zero-based
    static void addPickedRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        // Month 0 from the picker becomes 1 here, because LocalDate months start at 1.
        org.joda.time.LocalDate first = new org.joda.time.LocalDate(startYear, startMonth + 1, startDay);
        org.joda.time.LocalDate second = new org.joda.time.LocalDate(endYear, endMonth + 1, endDay);
        ScheduleEvent evt = new ScheduleEvent();
        // Picking the same day for both ends yields a single-date rule instead of a one-day range.
        if (first.equals(second)) {
            evt.type = EventType.DATE;
            evt.start = DatePattern.fromDate(first);
        } else {
            evt.type = EventType.RANGE;
            // The dates are ordered so that start is never after end: picking the 20th and then
            // the 5th of a month stores the 5th as start and the 20th as end.
            boolean reversed = first.isAfter(second);
            evt.start = DatePattern.fromDate(reversed ? second : first);
            evt.end = DatePattern.fromDate(reversed ? first : second);
        }
        // Nothing is added unless the rule passes the toString check, and the list is not redrawn
        // here.
        if (evt.toString() != null) {
            events.add(evt);
            eventsChanged = true;
        }
    }

    static void addPickedDay(int year, int month, int day) {
        // Converts the picker's zero-based month, so month 11 becomes 12.
        org.joda.time.LocalDate date = new org.joda.time.LocalDate(year, month + 1, day);
        ScheduleEvent evt = new ScheduleEvent();
        evt.type = EventType.DATE;
        evt.start = DatePattern.fromDate(date);
        // Unlike the range path, the single-day rule has its day of week set to null after
        // fromDate.
        evt.start.setDayOfWeek((DayOfWeek) null);
        if (evt.toString() != null) {
            events.add(evt);
            eventsChanged = true;
        }
    }

    /**
     * Builds and shows the rule list. With no unsaved edits, it first requires a known device
     * state and reloads events from the device; with edits pending, it shows the in-memory list as
     * it is.
     */
    static void showEventList(final Context context, final EventScheduleDevice device) {
        if (!eventsChanged) {
            if (device.getState() == null || device.getState().getStatus() != ValueStatus.KNOWN) {
                AppLog.log(Level.WARN, "Calendar gui cannot be displayed because of unknown device state.");
                ToastUtils.showToastFromContext(context, R.string.unavailable_current_state);
                return;
            }
            events = device.getEvents();
            // remove invalid empty rules
            CollectionUtils.filter(events, new Predicate() {
                @Override
                public boolean evaluate(Object o) {
                    ScheduleEvent evt = (ScheduleEvent)o;
                    return evt.toString()!=null;
                }
            });
        }
        // This local list of descriptions shadows the static field, which is why the loop names
        // CalendarDialogs.events explicitly.
        List<String> events = new ArrayList<>();

        for (ScheduleEvent e : CalendarDialogs.events) {
            events.add(DateTimeUtils.describeRule(context, e));
        }

        // A list dialog still on screen is closed first, so a redraw replaces the old list instead
        // of stacking on it.
        if(currentDialog!=null && currentDialog.isShowing()) currentDialog.dismiss();

        // The title shows the device name and the rule limit; a limit of 8 gives the name followed
        // by "(max: 8)" with the localized label lowercased. autoDismiss(false) keeps buttons from
        // closing the dialog, so the Cancel, Add new and Save handlers each dismiss it themselves.
        MaterialDialog dialog = ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(device.getDisplayName() + " (" + context.getResources().getString(R.string.max).toLowerCase() + ": " + ((CalendarDeviceInfo)device.getInfo()).getRuleCount() + ")")
                .items(events.toArray(new String[events.size()]))
                .itemsCallback(
                        new EventClickListener(context, device)
                )
                .neutralText(R.string.cancel)
                .onNeutral(DismissListener.getInstance())
                .negativeText(R.string.add_new)
                .onNegative(new AddEventListener(context, device))
                .autoDismiss(false)
                .positiveText(R.string.save)
                .onPositive(
                        new SaveListener(device)
                )
        );
        currentDialog = dialog;
        // Save stays hidden until something has changed; deleteEvent makes it visible again.
        if (!eventsChanged) {
            dialog.getActionButton(DialogAction.POSITIVE).setVisibility(View.GONE);
        }
        // At the getRuleCount limit the "Add new" (NEGATIVE) button is hidden. deleteEvent shows it
        // again once the list is below the limit.
        if (CalendarDialogs.events.size() == ((CalendarDeviceInfo) device.getInfo()).getRuleCount()) {
            dialog.getActionButton(DialogAction.NEGATIVE).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picker that matches the rule's type, prefilled from that rule, then closes the
     * given dialog. Any other type opens nothing but still closes the dialog.
     */
    static void editEvent(int index, Context context, EventScheduleDevice device, MaterialDialog dialog) {
        ScheduleEvent event = events.get(index);
        switch (event.type) {
            case DATE:
                showDatePicker(context, device, event);
                break;
            case RANGE:
                showRangePicker(context, device, event);
                break;
            case WEEK_N_DAY:
                showWeekAndDayPicker(context, device, event);
                break;
            default:
                break;
        }
        dialog.dismiss();
        currentDialog = null;
    }

    /**
     * Removes the rule and refreshes the open dialog's items in place instead of rebuilding it. It
     * then shows Save and, when the list is below the rule limit, Add new.
     */
    static void deleteEvent(int index, Context context, MaterialDialog dialog, EventScheduleDevice device) {
        events.remove(index);
        eventsChanged = true;
        List<String> descriptions = new ArrayList<>();
        for (ScheduleEvent e : events) {
            descriptions.add(DateTimeUtils.describeRule(context, e));
        }
        dialog.setItems(descriptions.toArray(new String[0]));
        dialog.getActionButton(DialogAction.POSITIVE).setText(R.string.save);
        if (events.size() < ((CalendarDeviceInfo) device.getInfo()).getRuleCount()) {
            dialog.getActionButton(DialogAction.NEGATIVE).setVisibility(View.VISIBLE);
        }
        dialog.getActionButton(DialogAction.POSITIVE).setVisibility(View.VISIBLE);
    }

    /**
     * Dismiss listener that redraws the rule list after a picker closes, whatever way the picker
     * was closed.
     */
    static final class EventListReopenListener implements DialogInterface.OnDismissListener {
        final Context context;
        final EventScheduleDevice device;

        EventListReopenListener(Context context, EventScheduleDevice device) {
            this.context = context;
            this.device = device;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            CalendarDialogs.showEventList(context, device);
        }
    }
}
