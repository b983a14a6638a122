/*
 * Decides what a click on a device item does, and does it. refresh() first stops read-only or
 * locked BaseDevice items with a toast, then switches on the gui type from the device info. Analog
 * types get a slider dialog built here, and binary items are toggled in place. Several types are
 * passed by uid to other dialog helpers, while string, time and date items open input dialogs
 * after their output is looked up by uid in the session manager. Dialog listeners receive the
 * device and act on it; this class only builds and shows them. Unknown states, missing limits or
 * unmatched types end in a toast or a log line rather than an exception.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.AlarmsActivity;
import eu.ixmero.app.android.activities.DialogFragmentActivity;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.dialogs.AnalogGui;
import eu.ixmero.app.android.dialogs.AnalogValueListener;
import eu.ixmero.app.android.dialogs.BitFieldDialogs;
import eu.ixmero.app.android.dialogs.CalendarDialogs;
import eu.ixmero.app.android.dialogs.ClearValueListener;
import eu.ixmero.app.android.dialogs.DatePickedListener;
import eu.ixmero.app.android.dialogs.DecrementClickListener;
import eu.ixmero.app.android.dialogs.IncrementClickListener;
import eu.ixmero.app.android.dialogs.NoOpDismissListener;
import eu.ixmero.app.android.dialogs.SliderValueListener;
import eu.ixmero.app.android.dialogs.StatesGui;
import eu.ixmero.app.android.dialogs.TextInputListener;
import eu.ixmero.app.android.dialogs.TimePickedListener;
import eu.ixmero.app.android.settings2.UsersAndRolesPage;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.topology.DateTimePickerDialog;
import eu.ixmero.app.android.topology.SchedulerFragment;
import eu.ixmero.app.android.views.ArcSeekBar;
import eu.ixmero.app.android.views.ThumbTouchSeekBar;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.advanced.Preset;
import eu.ixmero.schedule.event.DatePattern;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.device2.DateDevice;
import eu.ixmero.device2.StringValue;
import eu.ixmero.device2.TimeValue;
import eu.ixmero.generic.Refreshable;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.DecimalUtils;
import eu.ixmero.value.DecimalValue;

import java.math.BigDecimal;

final class ItemControlAction implements Refreshable {
    /**
     * May be null or any AbstractDevice; refresh() checks the type itself and reads device state
     * again on every call.
     */
    private final AbstractDevice item;
    private final Context context;

    ItemControlAction(final AbstractDevice item, final Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public final void refresh() {
        final AbstractDevice currentItem = this.item;
        final Context ctx = this.context;

        // Items that are null or not a BaseDevice skip everything below and only get the
        // no-controls toast from the final else.
        if (currentItem != null && currentItem instanceof BaseDevice) {
            final BaseDevice bd = (BaseDevice) currentItem;
            // A read-only device opens no control: the user sees a read-only toast, or a
            // permissions toast when it is locked. When Customer.isAnyOf matches, the read-only
            // toast is skipped and the control below opens as for a writable device.
            if (bd.isReadOnly()) {
                if (bd.getDeviceInfo().isReadonly()) {
                    if (!Customer.isAnyOf(Customer.OILON)) {
                        ToastUtils.showToastFromContext(ctx, R.string.read_only);
                        return;
                    }
                } else {
                    if (bd.isLocked()) {
                        ToastUtils.showToastFromContext(ctx, R.string.insufficient_permissions);
                        return;
                    }
                    // Reached when the device reports read-only but its device info does not, and
                    // it is not locked. The mismatch is logged, then the same customer rule as
                    // above decides whether the control still opens.
                    AppLog.warn("Readonly setting inconsistent: " + bd.getName() + " " + bd.getInfo().getUid());

                    if (!Customer.isAnyOf(Customer.OILON)) {
                        ToastUtils.showToastFromContext(ctx, R.string.read_only);
                        return;
                    }
                }
            }

            // Each case ends in break, so one click shows at most one control. A break inside a
            // case, for example on bad limits, ends the click with whatever toast or log line came
            // before it.
            switch (bd.getDeviceInfo().getGuiType()) {
                case ANALOG_DEFAULT:
                case ANALOG_HORIZONTAL:
                case ANALOG_DEFAULT_WIDGET:
                case ANALOG_CIRCULAR:
                    // The uid is looked up in the session manager so the dialog works on the
                    // output object it currently holds for that uid.
                    final String itemUid = bd.getInfo().getUid();
                    final BaseDevice ac = GlobalContext.sessionManager.findOutputByUid(itemUid);

                    // A missing or non-analog output is only logged; the user sees no toast.
                    if (!(ac instanceof AnalogDeviceValue)) {
                        AppLog.error("AnalogDevice " + itemUid + " not found");
                        break;
                    }

                    // Limits, unit, precision and bound value all come from the active device that
                    // ac reports, while the dialog title uses ac's display name.
                    final AnalogDeviceValue analogActiveDevice = (AnalogDeviceValue) ac.getActiveDevice();
                    final AnalogDeviceInfo analogDeviceInfo = analogActiveDevice.getAnalogDeviceInfo();

                    // Both the output's state and the active device's bound value must be known.
                    // Otherwise the user gets the unavailable-state toast from the else at the end
                    // of this branch.
                    if (ac.getState().isKnown() && analogActiveDevice.getBoundValue().isKnown()) {
                        // The layout is inflated with no parent and later handed to the dialog as
                        // its custom view. mainLayout inside it receives, in order, the button
                        // row, the slider container and the min/max labels.
                        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View view = inflater.inflate(R.layout.device_analog, null);

                        final LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.analog_layout);
                        Double min;
                        Double max;
                        long mi;
                        Double precision;

                        // A limit stays null when the device has none, and a null limit later
                        // routes to the unavailable min/max toast.
                        if (analogActiveDevice.getMinLimit() != null) {
                            min = analogActiveDevice.getMinLimit().doubleValue();
                        } else {
                            min = null;
                        }

                        if (analogActiveDevice.getMaxLimit() != null) {
                            max = analogActiveDevice.getMaxLimit().doubleValue();
                        } else {
                            max = null;
                        }

                        // Without a write precision the step is 1.0, so the slider moves in whole
                        // units.
                        if (analogDeviceInfo.getWritePrecision() != null) {
                            precision = (analogDeviceInfo.getWritePrecision()).doubleValue();

                        } else {
                            precision = 1.0;
                        }

                        // Degree, minute and second marks attach directly to the number, as in
                        // 21.5°. Any other unit is separated by a space, as in 21.5 kWh.
                        String unit = "";
                        if (analogActiveDevice.getUnit() != null) {

                            if (analogActiveDevice.getUnit().equals("°") || analogActiveDevice.getUnit().equals("'") || analogActiveDevice.getUnit().equals("\"")) {
                                unit = analogActiveDevice.getUnit();
                            } else {
                                unit = " " + analogActiveDevice.getUnit();
                            }
                        }

                        if (min != null && max != null) {

                            // Equal or inverted limits would give zero or negative slider steps,
                            // so no dialog opens and an incorrect-settings toast is shown instead.
                            if (min >= max) {
                                AppLog.warn("Limits of analog device incorrect");
                                ToastUtils.showToastFromContext(ctx, R.string.incorrect_item_settings);
                                break;
                            }

                            if (analogActiveDevice.getBoundValue() != null && analogActiveDevice.getBoundValue().isKnown()) {

                                // 16 dp converted to pixels. It is used as the side padding of the
                                // button row, the slider and the min/max labels.
                                final int spacing = DisplayUtils.dimenToPixels(ctx, 16, TypedValue.COMPLEX_UNIT_DIP); ///spacing between items

                                // The raw bound value goes through DecimalUtils.clamp with the two
                                // limits and then roundToStep with the precision. The resulting
                                // val is what the label shows and what sets the slider position.
                                BigDecimal bound = analogActiveDevice.getBoundValue().getValue();
                                BigDecimal val = DecimalUtils.toBigDecimal(DecimalUtils.clamp(bound, min, max));  ///clamp to limits
                                val = DecimalUtils.roundToStep(val, precision);

                                // Button row holding decrement, value label and increment,
                                // centered and padded by the spacing on both sides.
                                final LinearLayout horizontalLayout = new LinearLayout(ctx);
                                final LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                horizontalLayout.setLayoutParams(horizontalParams);
                                horizontalLayout.setPadding(spacing, 0, spacing, 0);
                                horizontalLayout.setGravity(Gravity.CENTER);
                                mainLayout.addView(horizontalLayout);

                                final Button decrement = new Button(ctx);
                                decrement.setGravity(Gravity.CENTER);
                                decrement.setTextSize(ThemeManager.getLargeSpacing());
                                decrement.setText("-");
                                ThemeManager.applyBackgroundDrawable(decrement);
                                horizontalLayout.addView(decrement);

                                final TextView value = new TextView(ctx);
                                value.setGravity(Gravity.CENTER);
                                value.setTextSize(ThemeManager.getLargeSpacing());
                                value.setMinHeight(DisplayUtils.dimenToPixels(ctx, 16, TypedValue.COMPLEX_UNIT_DIP));
                                String valueText;
                                // A null bound value shows AUTO. A non-negative value gets a
                                // leading + when the device info asks for it, so 21.5 with unit °
                                // reads +21.5°.
                                if (bound != null) {
                                    valueText = ((analogDeviceInfo.isShowPlusSign() && val.doubleValue() >= 0) ? "+" : "") + val.toPlainString() + unit;
                                } else {
                                    valueText = "AUTO";
                                }
                                value.setText(valueText);
                                // Weight 1 with MATCH_PARENT lets the label take the width left
                                // between the two buttons.
                                horizontalLayout.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                                final Button increment = new Button(ctx);
                                increment.setGravity(Gravity.CENTER);
                                increment.setTextSize(ThemeManager.getLargeSpacing());
                                increment.setText("+");
                                ThemeManager.applyBackgroundDrawable(increment);
                                horizontalLayout.addView(increment);

                                final LinearLayout seekbarLayout = new LinearLayout(ctx);
                                // Weight 1 lets the slider container take the height of mainLayout
                                // left over after the other rows.
                                final LinearLayout.LayoutParams seekbarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                seekbarLayout.setLayoutParams(seekbarParams);
                                seekbarLayout.setGravity(Gravity.CENTER);
                                mainLayout.addView(seekbarLayout);

                                final AppCompatSeekBar seekbar;
                                // The slider shape comes from the active device's info, not from
                                // the item's gui type tested above. ANALOG_CIRCULAR gives an arc
                                // slider; every other value gives a straight one.
                                switch (analogDeviceInfo.getGuiType()) {
                                    case ANALOG_CIRCULAR:
                                        // The arc starts at 45 degrees and sweeps 270, with the
                                        // view rotated 180. Its track and progress strokes are 2
                                        // and 3 dp converted to pixels.
                                        seekbar = new ArcSeekBar(ctx);
                                        ((ArcSeekBar) seekbar).setStartAngle(45);
                                        ((ArcSeekBar) seekbar).setSweepAngle(270);
                                        ((ArcSeekBar) seekbar).setRotation(180);
                                        ((ArcSeekBar) seekbar).setRoundedEdges(true);
                                        ((ArcSeekBar) seekbar).setColor(ThemeManager.getDialogItemColor());
                                        ((ArcSeekBar) seekbar).setArcColor(ThemeManager.getSubtleTextColor());
                                        ((ArcSeekBar) seekbar).setArcWidth(DisplayUtils.dimenToPixels(ctx, 2, TypedValue.COMPLEX_UNIT_DIP));
                                        ((ArcSeekBar) seekbar).setProgressColor(ThemeManager.getDialogItemColor());
                                        ((ArcSeekBar) seekbar).setProgressWidth(DisplayUtils.dimenToPixels(ctx, 3, TypedValue.COMPLEX_UNIT_DIP));
                                        ((ArcSeekBar) seekbar).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        seekbarLayout.addView(seekbar);
                                        seekbarLayout.setPadding(spacing, 0, spacing, 0);

                                        break;
                                    default:
                                        seekbar = new ThumbTouchSeekBar(ctx);
                                        seekbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        ((ThumbTouchSeekBar) seekbar).setColor(ThemeManager.getDialogItemColor());
                                        seekbarLayout.addView(seekbar);
                                        // The straight bar is padded on all four sides, while the
                                        // arc is padded only left and right.
                                        seekbarLayout.setPadding(spacing, spacing, spacing, spacing);

                                        break;
                                }

                                // Slider positions are whole steps of size precision counted from
                                // min. With min 10, max 30 and precision 0.5 the maximum is
                                // round(20 / 0.5) = 40. The cap keeps the int cast from
                                // overflowing when the range is huge compared with the step.
                                mi = Math.min(Integer.MAX_VALUE, Math.round((max - min) / precision)); //cannot be bigger than integer
                                seekbar.setMax((int) mi); //set steps

                                // The change listener gets the same min, precision and max used to
                                // compute positions here, plus the value label and unit.
                                seekbar.setOnSeekBarChangeListener(new AnalogValueListener(min, precision, max, analogDeviceInfo, value, unit));

                                // The position of a value v is round((v − min) / precision). With
                                // the numbers above, 21.5 gives round(11.5 / 0.5) = 23.
                                if (bound != null)
                                    seekbar.setProgress((int) Math.round((val.doubleValue() - min) / precision));
                                else {
                                    // With no bound value the output is looked up again. If its
                                    // bound value is known and non-null, the slider is placed from
                                    // it after the same clamp and step rounding. Otherwise the
                                    // slider keeps its default progress. The label shows the auto
                                    // text in both cases.
                                    final AnalogDeviceValue current = (AnalogDeviceValue) GlobalContext.sessionManager.findOutputByUid(itemUid);
                                    final DecimalValue bd_value = current.getBoundValue();
                                    if (bd_value.isKnown() && bd_value.getValue() != null) {
                                        val = DecimalUtils.toBigDecimal(DecimalUtils.clamp(bd_value.getValue(), min, max));  ///clamp to limits
                                        val = DecimalUtils.roundToStep(val, precision);

                                        seekbar.setProgress((int) Math.round((val.doubleValue() - min) / precision));
                                    }
                                    value.setText(R.string.auto);
                                }

                                // These listeners receive only the slider, so they change its
                                // position. The device itself is handed only to the OK listener.
                                increment.setOnClickListener(new IncrementClickListener(seekbar));
                                decrement.setOnClickListener(new DecrementClickListener(seekbar));

                                // Min and max labels sit at the left and right edges. Each is
                                // rounded to the step and gets the same plus-sign rule as the
                                // value label.
                                final RelativeLayout minMaxLayout = new RelativeLayout(ctx);
                                minMaxLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                final RelativeLayout.LayoutParams minParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                minParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                final TextView minTv = new TextView(ctx);
                                minTv.setTextSize(ThemeManager.getMediumSpacing());
                                minTv.setText(ctx.getString(R.string.min) + ": " + ((analogDeviceInfo.isShowPlusSign() && min.doubleValue() >= 0) ? "+" : "") + DecimalUtils.roundToStep(min, precision).toPlainString() + unit);
                                minTv.setPadding(spacing, 0, 0, 0);
                                ThemeManager.applyTextColor(minTv);
                                minMaxLayout.addView(minTv, minParams);

                                final RelativeLayout.LayoutParams maxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                maxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                final TextView maxTv = new TextView(ctx);
                                maxTv.setTextSize(ThemeManager.getMediumSpacing());
                                maxTv.setText(ctx.getString(R.string.max) + ": " + ((analogDeviceInfo.isShowPlusSign() && max.doubleValue() >= 0) ? "+" : "") + DecimalUtils.roundToStep(max, precision).toPlainString() + unit);
                                maxTv.setPadding(0, 0, spacing, 0);
                                ThemeManager.applyTextColor(maxTv);
                                minMaxLayout.addView(maxTv, maxParams);

                                mainLayout.addView(minMaxLayout);

                                // OK passes min, the slider, precision and the active device to
                                // SliderValueListener, and Cancel is the neutral button.
                                final AnalogDialog.AnalogDialogBuilder builder = new AnalogDialog.AnalogDialogBuilder(ctx);

                                final com.afollestad.materialdialogs.MaterialDialog.Builder alertDialog = builder.title(ac.getDisplayName())
                                        .customView(view, false)
                                        .neutralText(R.string.cancel)
                                        .positiveText(R.string.ok)
                                        .onPositive(new SliderValueListener(min, seekbar, precision, analogActiveDevice));

                                // Only automatable devices get a negative Auto button, and its
                                // listener receives the active device.
                                if (analogDeviceInfo.isAutomatable()) {
                                    alertDialog.negativeText(R.string.auto)
                                            .onNegative(new ClearValueListener(analogActiveDevice));
                                }

                                ThemeManager.showDialogFromBuilder(alertDialog);
                            } else {
                                AppLog.warn("Analog gui " + analogActiveDevice.getInfo().getUid() + " cannot be displayed because of unknown device state.");
                                ToastUtils.showToastFromContext(ctx, R.string.unavailable_current_state);
                            }
                        } else {
                            // Reached when either limit is missing.
                            ToastUtils.showToastFromContext(ctx, R.string.unavailable_min_max);
                        }
                    } else {
                        AppLog.warn("Analog gui cannot be displayed because of unknown device state");
                        ToastUtils.showToastFromContext(ctx, R.string.unavailable_current_state);
                    }
                    break;
                case MULTI_ANALOG_DEFAULT:
                    // Multi-analog, enum, bit-field and calendar items are handed by uid to their
                    // own helpers, which build the dialog from ctx.
                    AnalogGui.showMultiAnalog(ctx, bd.getInfo().getUid());
                    break;
                case BINARY_DEFAULT:
                    // Binary items switch on a single click with no dialog: on goes off and off
                    // goes on. If the state the device is currently in is marked read-only in its
                    // binary info, a read-only toast is shown instead. The casts rely on
                    // BINARY_DEFAULT items being BinaryDevice.
                    if (bd.getState().isKnown() && bd.getActiveDevice().getState().isKnown()) {
                        if (((BinaryDevice) bd).isOn()) {
                            if (((BinaryDevice) bd).getBinaryInfo().getOnState().isReadonly) {
                                ToastUtils.showToastFromContext(ctx, R.string.read_only);
                            } else {
                                ((BinaryDevice) bd).turnOff();
                            }
                        } else {
                            if (((BinaryDevice) bd).getBinaryInfo().getOffState().isReadonly) {
                                ToastUtils.showToastFromContext(ctx, R.string.read_only);
                            } else {
                                ((BinaryDevice) bd).turnOn();
                            }
                        }
                    } else {
                        AppLog.warn("Binary device cannot be switched because of unknown device state");
                        ToastUtils.showToastFromContext(ctx, R.string.unavailable_current_state);
                    }
                    break;
                case ENUM_DEFAULT_WIDGET:
                case ENUM_DEFAULT:
                    StatesGui.showStates(ctx, bd.getInfo().getUid());
                    break;
                case BITFIELD_DEFAULT:
                    BitFieldDialogs.showBitFieldDialog(ctx, bd.getInfo().getUid());
                    break;
                case CALENDAR_DEFAULT:
                    CalendarDialogs.showCalendarDialog(ctx, bd.getInfo().getUid());
                    break;
                case STRING_DEFAULT:
                    // String control: the output is looked up by uid, and a null or unknown string
                    // value ends with the unavailable-state toast.
                    final String itemStringUid = bd.getInfo().getUid();
                    final BaseDevice as = GlobalContext.sessionManager.findOutputByUid(itemStringUid);

                    if (!(as instanceof StringValue)) {
                        AppLog.error("StringDevice " + itemStringUid + " not found");
                        break;
                    }

                    final StringValue ad = (StringValue) GlobalContext.sessionManager.findOutputByUid(itemStringUid);
                    final eu.ixmero.value.StringValue stringVal = ad.getStringValue();

                    if (stringVal == null || !stringVal.isKnown()) {
                        AppLog.warn("String gui cannot be displayed because of unknown device state.");
                        ToastUtils.showToastFromContext(ctx, R.string.unavailable_current_state);
                        break;
                    }

                    // The input field starts with the current text, or empty when the value is
                    // null, and TextInputListener receives the string device.
                    final com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new AnalogDialog.AnalogDialogBuilder(ctx)
                            .title(ad.getDisplayName())
                            .input(null, stringVal.getValue() != null ? stringVal.getValue() : "", new TextInputListener(ad))
                            .neutralText(R.string.cancel)
                            .positiveText(R.string.ok);

                    ThemeManager.showDialogFromBuilder(dialog);

                    break;
                case TIME_DEFAULT:
                    final String itemTimeUid = bd.getInfo().getUid();
                    final BaseDevice ts = GlobalContext.sessionManager.findOutputByUid(itemTimeUid);

                    if (!(ts instanceof TimeValue)) {
                        AppLog.error("TimeDevice " + itemTimeUid + " not found");
                        break;
                    }

                    final TimeValue td = (TimeValue) GlobalContext.sessionManager.findOutputByUid(itemTimeUid);
                    final eu.ixmero.value.TimeValue timeVal = td.getTimeValue();

                    if (timeVal == null || !timeVal.isKnown()) {
                        AppLog.warn("Time control cannot be displayed because of unknown device state.");
                        ToastUtils.showToastFromContext(ctx, R.string.unavailable_current_state);
                        break;
                    }

                    // A known but null time falls back to midnight as the picker's starting point.
                    org.joda.time.LocalTime time;
                    if (timeVal.getValue() != null) {
                        time = timeVal.getValue();
                    } else {
                        time = org.joda.time.LocalTime.MIDNIGHT;
                    }

                    // Colors and button labels for the picker are set through a static call,
                    // before the options and the dialog are built.
                    com.appeaser.sublimepickerlibrary.utilities.SUtils.setColors(
                            ThemeManager.getSubtleTextColor(),
                            ThemeManager.getDialogItemColor(),
                            ThemeManager.getDialogItemColor(),
                            ThemeManager.getDialogItemColor(),
                            ThemeManager.getAlternateBackgroundColor(),
                            ThemeManager.getAlternateTextColor(),
                            ThemeManager.getDialogItemColor(),
                            ThemeManager.getDialogItemColor(),
                            ThemeManager.getSubtleTextColor(),
                            ThemeManager.getStrongTextColor(),
                            ThemeManager.getSubtleTextColor(),
                            R.string.ok,
                            R.string.cancel
                    );

                    // The time picker opens first, though the date picker is also enabled in the
                    // display options. 24-hour mode follows the phone's system setting for ctx.
                    final SublimeOptions options = new SublimeOptions();
                    options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
                    options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER);
                    options.setTimeParams(time.getHourOfDay(), time.getMinuteOfHour(), DateFormat.is24HourFormat(ctx));

                    // TimePickedListener holds the time output, and the picker is shown through
                    // DialogFragmentActivity using ctx.
                    final TimePickedListener timeListener = new TimePickedListener(td);
                    DialogFragmentActivity.show(ctx, new DateTimePickerDialog(options, timeListener));

                    break;
                case DATE_DEFAULT:
                    final String ID = bd.getInfo().getUid();
                    final BaseDevice dateDevice = GlobalContext.sessionManager.findOutputByUid(ID);

                    // A missing or non-date output is logged as a warning and shows no toast.
                    if (dateDevice == null || !(dateDevice instanceof DateDevice)) {
                        AppLog.warn("Error finding device: " + ID);
                        break;
                    }

                    // The device state is cast to DateValue. A null value, an unknown state or a
                    // null pattern stops with the unavailable-state toast.
                    final eu.ixmero.value.DateValue dateValue = ((eu.ixmero.value.DateValue) dateDevice.getState());
                    final DatePattern pattern = dateValue != null ? dateValue.getValue() : null;

                    if (dateValue == null || !dateValue.isKnown() || pattern == null) {
                        AppLog.warn("Date gui " + ID + " cannot be displayed because of unknown device state.");
                        ToastUtils.showToastFromContext(ctx, R.string.unavailable_current_state);
                        break;
                    }

                    final String selectMessage = ctx.getString(R.string.select_day);
                    final String toMessage = ctx.getString(R.string.to);

                    // Wildcard fields of the date pattern are filled from a new
                    // org.joda.time.LocalDate. The month is passed one lower than pattern.month.
                    final com.borax12.materialdaterangepicker.date.DatePickerDialog datePickerDialog = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(
                            new DatePickedListener(dateDevice),
                            (pattern.isYearAny() ? new org.joda.time.LocalDate().getYear() : pattern.getYear()), // year
                            (pattern.isMonthAny() ? new org.joda.time.LocalDate().getMonthOfYear() : pattern.month) - 1, // month
                            pattern.isDayAny() ? (new org.joda.time.LocalDate().getDayOfMonth()) : pattern.day, // day
                            true,
                            selectMessage, // select day
                            toMessage
                    );

                    datePickerDialog.setOnDismissListener(NoOpDismissListener.getInstance());

                    ThemeManager.styleDatePicker(datePickerDialog);

                    DialogFragmentActivity.show(ctx, datePickerDialog);
                    break;
                case SCHEDULER_DEFAULT:
                    // The scheduler is opened from the uid alone; ctx is not passed.
                    SchedulerFragment.showScheduler(bd.getInfo().getUid());
                    break;
                case PRESET:
                    // The cast assumes every item with gui type PRESET is a Preset. The toast
                    // is shown as soon as toggle() returns, with no check of any result.
                    final Preset preset = (Preset) currentItem;
                    preset.toggle();
                    ToastUtils.showToastFromContext(ctx, R.string.preset_activated);
                    break;
                case SYSTEM_JUMP:
                    final Intent alarmsintent;
                    // Navigation starts activities from the MainActivity instance, not from ctx.
                    // Only the uids alarms, alarmHistory and settings_users do anything; any other
                    // SYSTEM_JUMP uid does nothing.
                    final MainActivity activity = MainActivity.getInstance();
                    if (bd.getInfo().getUid().equals("alarms")) {
                        alarmsintent = new Intent(activity, AlarmsActivity.class);
                        activity.startActivity(alarmsintent);
                    } else if (bd.getInfo().getUid().equals("alarmHistory")) {
                        alarmsintent = new Intent(activity, AlarmsActivity.class);
                        // Same activity as for alarms, with the history extra set to true.
                        alarmsintent.putExtra("history", true);
                        activity.startActivity(alarmsintent);
                    } else if (bd.getInfo().getUid().equals("settings_users")) {
                        alarmsintent = new Intent(activity, SettingsActivity.class);
                        // The screen extra names the users and roles settings page by its class
                        // name.
                        alarmsintent.putExtra("screen", UsersAndRolesPage.class.getName());
                        activity.startActivity(alarmsintent);
                    }
                    break;
                case BACK_BUTTON:
                    // Back-button items forward a back press to the main activity.
                    final MainActivity mainActivity = MainActivity.getInstance();
                    mainActivity.onBackPressed();
                    break;
                default:
                    // Any gui type without a case above ends here.
                    ToastUtils.showToastFromContext(ctx, R.string.no_controls_for_this_item);
                    break;
            }
        } else {
            ToastUtils.showToastFromContext(ctx, R.string.no_controls_for_this_item);
        }
    }
}
