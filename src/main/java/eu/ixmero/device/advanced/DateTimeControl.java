/*
 * Presents the controller's date and time as one DateTime device built over six numeric part
 * devices held by SpecialDevices. Values from a JSON state update, an action result or a register
 * change are converted by ValueConverter and passed to updateValue; a raw value that is not a
 * number sets the status UNKNOWN instead. Writing goes the other way: setDateTime splits a
 * DateTime into year, month, day, hour, minute and second, writes each part, then force-refreshes
 * this device and, through refresh, all six parts. With a demo ControllerRouter, getState reports
 * the local clock instead.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.device.SpecialDevices;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.InfoListener2;
import eu.ixmero.device.listeners.StateListener;
import eu.ixmero.device.listeners.ValueListener;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.DateTimeDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DecimalUtils;
import eu.ixmero.util.ValueConverter;
import eu.ixmero.value.DateTimeValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.Set;

import org.apache.log4j.Level;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateTimeControl extends BaseDevice implements ValueListener, InfoListener2, StateListener {
    private final SpecialDevices specialDevices;
    /**
     * Set only in the constructor; when true, getState substitutes DateTime.now() for the stored
     * value.
     */
    private boolean timeSyncEnabled;

    /**
     * Only DateTime values are accepted; anything else fails the cast.
     */
    @Override
    public final void setValue(final Object o) {
        this.setDateTime((DateTime) o);
    }

    public DateTimeControl(final DateTimeDeviceInfo deviceInfo, final SpecialDevices specialDevices) {
        super(deviceInfo);
        // getState casts super.getState() to DateTimeValue, which holds only because the state is
        // replaced here.
        this.state = new DateTimeValue();
        this.specialDevices = specialDevices;
        // Local-time handling is turned on only for a ControllerRouter whose controller info holds
        // demo values: a demo has no controller clock, so the phone clock is shown.
        if (this.getController() instanceof ControllerRouter && ((ControllerRouter) this.getController()).getControllerInfo().hasDemoValues()) {
            this.timeSyncEnabled = true;
        }
    }

    /**
     * With local time on, the value is replaced by DateTime.now(). The status read beforehand is
     * restored, so setKnownValue cannot change the reported status.
     */
    @Override
    public final StatusValue<DateTime> getState() {
        if (this.timeSyncEnabled) {
            final DateTimeValue statusValue = (DateTimeValue) super.getState();
            final ValueStatus status = statusValue.getStatus();
            statusValue.setKnownValue(DateTime.now());
            statusValue.setStatus(status);
            return statusValue;
        }
        return super.getState();
    }

    @Override
    public final String formatState(final StatusValue statusValue) {
        // Output is printed only for a KNOWN status with a non-null value; NO_CONNECTION passes
        // the outer check but still ends at NA. Day and month are not zero-padded, while hour and
        // minute are.
        if (statusValue.isKnown() || statusValue.getStatus() == ValueStatus.NO_CONNECTION) {
            final DateTimeFormatter formatter = DateTimeFormat.forPattern("d. M. yyyy HH:mm");
            if (statusValue.getValue() != null && statusValue.getStatus() == ValueStatus.KNOWN) {
                return formatter.print(((DateTimeValue) statusValue).getValue());
            }
        }
        return StatusValue.NA;
    }

    @Override
    public final void onStateChanged(final ClimatixJSON climatixJSON) {
        // A null raw value is passed on as null and a Number is converted; anything else leaves
        // the value as it is, reports UNKNOWN and logs a warning.
        if (climatixJSON.rawValue == null) {
            this.updateValue(null);
            return;
        }
        if (climatixJSON.rawValue instanceof Number) {
            this.updateValue(ValueConverter.toDateTime((Number) climatixJSON.rawValue));
            return;
        }
        this.reportConnection(ValueStatus.UNKNOWN);
        AppLog.log(Level.WARN, "Simple result is different type as Number");
    }

    @Override
    public final void onResult(final ActionResult actionResult) {
        // Applies the same three cases as onStateChanged to the action response value.
        final Object value = actionResult.response.value;
        if (value == null) {
            this.updateValue(null);
            return;
        }
        if (value instanceof Number) {
            this.updateValue(ValueConverter.toDateTime((Number) value));
            return;
        }
        this.reportConnection(ValueStatus.UNKNOWN);
        AppLog.log(Level.WARN, "Simple result is different type as Number");
    }

    @Override
    public final void refresh(final boolean force, final boolean refreshController) {
        // Refreshes this device first, then the parts from year to second. A null part field
        // throws inside the try, so the parts after it are skipped and a warning is logged.
        super.refresh(force, refreshController);
        try {
            this.specialDevices.dateTimeYearDevice.refresh(force, refreshController);
            this.specialDevices.dateTimeMonthDevice.refresh(force, refreshController);
            this.specialDevices.dateTimeDayDevice.refresh(force, refreshController);
            this.specialDevices.dateTimeHourDevice.refresh(force, refreshController);
            this.specialDevices.dateTimeMinuteDevice.refresh(force, refreshController);
            this.specialDevices.dateTimeSecondDevice.refresh(force, refreshController);
        } catch (Exception ex) {
            AppLog.warn("Missing special device while refresh", ex);
        }
    }

    public final void setDateTime(final DateTime dateTime) {
        // A null DateTime is ignored, and no refresh follows.
        if (dateTime == null) {
            return;
        }
        try {
            // Each part is written through setLimitedValue as a BigDecimal; 14:07:30, for example,
            // writes hour 14, minute 7 and second 30. If one write throws, the later parts are not
            // written, but the refresh below still runs.
            this.specialDevices.dateTimeYearDevice.setLimitedValue(DecimalUtils.toBigDecimal(Integer.valueOf(dateTime.getYear())));
            this.specialDevices.dateTimeMonthDevice.setLimitedValue(DecimalUtils.toBigDecimal(Integer.valueOf(dateTime.getMonthOfYear())));
            this.specialDevices.dateTimeDayDevice.setLimitedValue(DecimalUtils.toBigDecimal(Integer.valueOf(dateTime.getDayOfMonth())));
            this.specialDevices.dateTimeHourDevice.setLimitedValue(DecimalUtils.toBigDecimal(Integer.valueOf(dateTime.getHourOfDay())));
            this.specialDevices.dateTimeMinuteDevice.setLimitedValue(DecimalUtils.toBigDecimal(Integer.valueOf(dateTime.getMinuteOfHour())));
            this.specialDevices.dateTimeSecondDevice.setLimitedValue(DecimalUtils.toBigDecimal(Integer.valueOf(dateTime.getSecondOfMinute())));
        } catch (Exception ex) {
            AppLog.warn("Cannot set time " + dateTime, ex);
        }
        // A forced refresh with refreshController false reruns refresh above, which covers this
        // device and all six parts.
        this.refresh(true, false);
    }

    @Override
    public final void onInfoChanged(final ClimatixRegister register) {
        // Register numbers go straight to the converter, with none of the type checks used by the
        // two handlers above.
        this.updateValue(ValueConverter.toDateTime(register.getNumber()));
    }

    @Override
    public final boolean evaluateVisibility(final Set set) {
        // The control is visible only if every part passes checkVisibility for the set; && stops
        // at the first part that fails.
        return this.specialDevices.dateTimeYearDevice.checkVisibility(set) && this.specialDevices.dateTimeMonthDevice.checkVisibility(set) && this.specialDevices.dateTimeDayDevice.checkVisibility(set) && this.specialDevices.dateTimeHourDevice.checkVisibility(set) && this.specialDevices.dateTimeMinuteDevice.checkVisibility(set) && this.specialDevices.dateTimeSecondDevice.checkVisibility(set);
    }

    /**
     * Subtracts the time between now and the state's millis: n = 5000 with a 2000 ms gap gives 3000.
     * A null n or state value returns n unchanged.
     */
    public final Long adjustElapsed(Long n) {
        // Reads through getState, so with local time on the state is about now, the gap is near
        // zero and n comes back almost unchanged.
        final org.joda.time.base.BaseDateTime dateTime = this.getState().getValue();
        if (n != null && dateTime != null) {
            n -= System.currentTimeMillis() - dateTime.getMillis();
        }
        return n;
    }

    @Override
    public final void onValueWritten(final Object o, final ClimatixJSON climatixJSON) {
        AppLog.log(Level.WARN, "Not implemented");
    }

    @Override
    public final void onWritten(final Object o) {
        AppLog.log(Level.WARN, "Not implemented");
    }

    /**
     * Both info getters cast the base device info to DateTimeDeviceInfo; an info of any other type
     * fails the cast.
     */
    @Override
    public final DeviceInfo getDeviceInfo() {
        return (DateTimeDeviceInfo) super.getDeviceInfo();
    }

    @Override
    public final TopologyInfo getInfo() {
        return (DateTimeDeviceInfo) super.getDeviceInfo();
    }

    @Override
    public final String toStringValue(final Object o) {
        return null;
    }
}
