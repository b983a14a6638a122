/*
 * Keeps a BigDecimal device value that must lie within minimum and maximum limits before a write,
 * formats it with read precision and a unit, and updates it from five callback methods. The
 * constructor may build read-only inner devices for dynamic limits. For EXTERNAL_DYNAMIC units it
 * also builds a string and an enum member that read one binding, and their CHANGE events re-notify
 * this device. Writes funnel into setLimitedValue, which either forwards to the active device or
 * checks getMinLimit and getMaxLimit; these merge inner values, limits from onStateChanged and
 * static info bounds. refresh cascades to the inner devices, and the refresher classes later drop
 * a unit member that is not needed.
 */
package eu.ixmero.device2;

import eu.ixmero.controller.action.ValueType;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.listeners.InfoListener2;
import eu.ixmero.device.listeners.StateListener;
import eu.ixmero.device.listeners.ValueComparable;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.device.listeners.ValueListener;
import eu.ixmero.functional.Function;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.TopologyInfo.GuiType;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo.UnitSource;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.ColorUtil;
import eu.ixmero.util.DecimalUtils;
import eu.ixmero.value.DecimalValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.math.BigDecimal;

import org.apache.log4j.Level;

public final class AnalogDeviceValue extends BaseDevice<BigDecimal>
        implements ValueListener, InfoListener2, StateListener,
        ValueComparable, ValueInput {

    /**
     * Renders null as the text "null" only for automatable devices, where a null value is the auto
     * state that formatState shows as "Auto"; otherwise it logs an error and returns null.
     * Non-null values use BigDecimal.toString, so very small or very large values may come out in
     * exponent form.
     */
    @Override
    public final String toStringValue(BigDecimal value) {
        final BigDecimal bigping = value;

        if (bigping == null) {
            if (getAnalogDeviceInfo().isAutomatable()) {
                return "null";
            } else {
                AppLog.log(Level.ERROR, "Unable to convert value to string");

                return null;
            }
        } else {
            return bigping.toString();
        }
    }

    /**
     * Overrides the inherited setter so that writes through it also pass the active-device
     * forwarding and limit checks of setLimitedValue.
     */
    @Override
    public final void setValue(@SuppressWarnings("rawtypes") BigDecimal v) {
        setLimitedValue(v);
    }

    /**
     * Lower limit last reported as lowLimit by a REAL or INTEGER state in onStateChanged; it is
     * null until then, and getMinLimit merges it with the other bounds.
     */
    private BigDecimal minLimit;
    /**
     * Upper counterpart of minLimit, taken from highLimit.
     */
    private BigDecimal maxLimit;
    /**
     * Unit text taken from the description of REAL or INTEGER states; getUnit returns it only for
     * DYNAMIC units on ClimatixJSON controllers that do not report isFirmwareVersion11OrLater.
     */
    private String unitString;
    /**
     * Inner read-only device reading minLimitBinding; it is non-null only for writable devices
     * with a dynamic minimum. maxLimitDevice mirrors it for maxLimitBinding.
     */
    private AnalogDeviceValue minLimitDevice;
    private AnalogDeviceValue maxLimitDevice;

    /**
     * Package-visible so the refresher classes can reach these members. They are set only for
     * EXTERNAL_DYNAMIC units, where both read externalUnitBinding, one as text and one as an enum.
     */
    StringValue unitStringMember;
    EnumStateDevice unitEnumMember;

    public final AnalogDeviceInfo getAnalogDeviceInfo() {
        return (AnalogDeviceInfo) super.getDeviceInfo();
    }

    public AnalogDeviceValue(AnalogDeviceInfo analogDeviceInfo) {
        super(analogDeviceInfo);
        // Must be a DecimalValue, because getBoundValue, getState, formatState and the comparisons
        // all cast the state to it.
        super.state = new DecimalValue();
        // A default value stands until the binding gives one.
        if (analogDeviceInfo.defaultValue != null) {
            super.state.setKnownValue(analogDeviceInfo.defaultValue);
        }

        // A read-only device with a dynamic minimum gets no inner device, so its getMinLimit
        // returns null and formatState treats the lower bound as open.
        if (!getAnalogDeviceInfo().isReadonly() && analogDeviceInfo.isDynamicMinLimit()) {
            AnalogDeviceInfo minLimitInfo = new AnalogDeviceInfo(analogDeviceInfo.name + " - minLimit");
            minLimitInfo.setReadonly(true);
            minLimitInfo.setControllerId(analogDeviceInfo.getControllerId());
            // Because the inner info is read-only, non-dynamic and STATIC, its own constructor
            // builds no further inner devices and its getMinLimit does not wait on one.
            minLimitInfo.setDynamicMinLimit(false);
            minLimitInfo.setDynamicMaxLimit(false);
            minLimitInfo.setUnitSource(UnitSource.STATIC);

            minLimitInfo.getReadBinding().copyFrom(analogDeviceInfo.minLimitBinding);
            // A change of the limit value is announced on this device as META, not CHANGE.
            minLimitDevice = new AnalogDeviceValue(minLimitInfo);
            minLimitDevice.addListener(false, ChangeEvent.CHANGE, () ->
                    notifyListeners(ChangeEvent.META));
        }

        // Same setup for the maximum, reading maxLimitBinding.
        if (!getAnalogDeviceInfo().isReadonly() && analogDeviceInfo.isDynamicMaxLimit()) {
            AnalogDeviceInfo maxLimitInfo = new AnalogDeviceInfo(analogDeviceInfo.name + " - maxLimit");
            maxLimitInfo.setReadonly(true);
            maxLimitInfo.setControllerId(analogDeviceInfo.getControllerId());
            maxLimitInfo.setDynamicMinLimit(false);
            maxLimitInfo.setDynamicMaxLimit(false);
            maxLimitInfo.setUnitSource(UnitSource.STATIC);

            maxLimitInfo.getReadBinding().copyFrom(analogDeviceInfo.maxLimitBinding);
            maxLimitDevice = new AnalogDeviceValue(maxLimitInfo);
            maxLimitDevice.addListener(false, ChangeEvent.CHANGE, () ->
                    notifyListeners(ChangeEvent.META));
        }

        // Both a string member and an enum member read externalUnitBinding. getUnit prefers the
        // enum text when it is known, and the refreshers dispose or detach whichever member is not
        // needed.
        if (analogDeviceInfo.getUnitSource() == UnitSource.EXTERNAL_DYNAMIC) {
            StringDeviceInfo unitStringInfo = new StringDeviceInfo(analogDeviceInfo.name + " - unitStringMember");
            unitStringInfo.setReadonly(true);
            unitStringInfo.setControllerId(analogDeviceInfo.getControllerId());
            unitStringInfo.getReadBinding().copyFrom(analogDeviceInfo.externalUnitBinding);
            unitStringInfo.setInner(true);
            unitStringMember = new StringValue(unitStringInfo);
            // A unit change fires CHANGE on this device because the unit is part of the formatted
            // state text.
            unitStringMember.addListener(false, ChangeEvent.CHANGE,
                    () -> notifyListeners(ChangeEvent.CHANGE));
            // On every ALWAYS event this listener starts a StringUnitRefresher on a new thread. It
            // passes itself (here this is the anonymous Refreshable) so that the refresher can
            // remove it from unitStringMember.
            unitStringMember.addListener(false, ChangeEvent.ALWAYS,
                    new Refreshable() {
                        @Override
                        public final void refresh() {
                            new Thread(StringUnitRefresher.create(AnalogDeviceValue.this, this)).start();
                        }
                    });

            EnumDeviceInfo unitEnumInfo
                    = new EnumDeviceInfo(analogDeviceInfo.name + " - unitEnumMember");
            unitEnumInfo.setReadonly(true);
            unitEnumInfo.setControllerId(analogDeviceInfo.getControllerId());
            unitEnumInfo.getReadBinding().copyFrom(analogDeviceInfo.externalUnitBinding);
            unitEnumInfo.setInner(true);
            unitEnumMember = new EnumStateDevice(unitEnumInfo);
            unitEnumMember.addListener(false, ChangeEvent.CHANGE,
                    () -> notifyListeners(ChangeEvent.CHANGE));
            // Same arrangement for the enum member, using EnumUnitRefresher.
            unitEnumMember.addListener(false, ChangeEvent.ALWAYS,
                    new Refreshable() {
                        @Override
                        public final void refresh() {
                            new Thread(EnumUnitRefresher.create(AnalogDeviceValue.this, this)).start();
                        }
                    }
            );
        }
    }

    /**
     * Returns the same state object as getState, typed as DecimalValue.
     */
    public final DecimalValue getBoundValue() {
        return (DecimalValue) super.getState();
    }

    /**
     * Converts any Number to BigDecimal, then applies the same forwarding and limit checks as
     * setLimitedValue.
     */
    public final void setNumberValue(Number n) {
        setLimitedValue(DecimalUtils.toBigDecimal(n));
    }

    /**
     * Writes a value only when the rules allow it. Null means auto and is accepted only on
     * automatable devices; a number is written only when both limits are known and min <= v <=
     * max, bounds inclusive. Example: with limits 10 and 30, both 10 and 25 are written, while 35
     * is logged and dropped; while a dynamic limit is still unknown, nothing is written.
     * Rejections are logged and never thrown.
     */
    public final void setLimitedValue(BigDecimal v) {
        // If another device is active, the value goes to that device's setValue without being
        // checked here; any checks are left to that device.
        if (getActiveDevice() != this) {
            getActiveDevice().setValue(v);
        } else {
            if (v == null) {
                if (!getAnalogDeviceInfo().isAutomatable()) {
                    AppLog.log(Level.ERROR,
                            "Setting AUTO state on not Automatable device. " +
                                    "No state change executed.");
                } else {
                    super.setValue(null);
                }
            } else {
                // Either getter may return null, for example while a dynamic limit device has no
                // known value yet.
                BigDecimal min = getMinLimit();
                BigDecimal max = getMaxLimit();
                if (min != null && max != null) {
                    if ((v.compareTo(min) >= 0) &&
                            (v.compareTo(max) <= 0)) {
                        super.setValue(v);
                    } else {
                        AppLog.log(Level.WARN,
                                "State value to be set is out of bounds. No state change executed.");
                    }
                } else {
                    AppLog.log(Level.WARN,
                            "Limits not known. No state change executed.");
                }
            }
        }
    }

    /**
     * Refreshes this device first, then both limit devices, then only the unit members that are
     * enabled; the locals read each field once before the null check.
     */
    @Override
    public final void refresh(boolean refreshConnection, boolean reloadInfo) {
        super.refresh(refreshConnection, reloadInfo);

        AnalogDeviceValue minLim = minLimitDevice;

        if (minLim != null) {
            minLim.refresh(refreshConnection, reloadInfo);
        }

        minLim = maxLimitDevice;

        if (minLim != null) {
            minLim.refresh(refreshConnection, reloadInfo);
        }

        EnumStateDevice ustem = unitEnumMember;

        if (ustem != null) {
            if (ustem.isEnabled()) {
                unitEnumMember.refresh(refreshConnection, reloadInfo);
            }
        }

        StringValue uStim = unitStringMember;

        if (uStim != null) {
            if (uStim.isEnabled()) {
                unitStringMember.refresh(refreshConnection, reloadInfo);
            }
        }
    }

    /**
     * With a dynamic minimum, returns null until the inner device's state is known, or when no
     * inner device exists, and this blocks all numeric writes. After that it returns
     * DecimalUtils.max of the inner value, the reported minLimit and info minValue; for example
     * inner 5, reported 0 and info 2 give 5. Without a dynamic minimum, only the last two are
     * merged.
     */
    public final BigDecimal getMinLimit() {
        if (getAnalogDeviceInfo().isDynamicMinLimit()) {
            AnalogDeviceValue v = minLimitDevice;

            if (v != null && minLimitDevice.state.isKnown()) {
                return DecimalUtils.max(
                        minLimitDevice.getBoundValue().getValue(),
                        minLimit,
                        DecimalUtils.toBigDecimal(getAnalogDeviceInfo().minValue)
                );
            }
            return null;
        } else {
            return DecimalUtils.max(
                    minLimit,
                    DecimalUtils.toBigDecimal(getAnalogDeviceInfo().minValue)
            );
        }
    }

    /**
     * Mirror of getMinLimit using DecimalUtils.min; for example inner 40, reported 35 and info 50
     * give 35.
     */
    public final BigDecimal getMaxLimit() {
        if (getAnalogDeviceInfo().isDynamicMaxLimit()) {
            AnalogDeviceValue v = maxLimitDevice; 
            
            if (v != null && maxLimitDevice.state.isKnown()) {
                return DecimalUtils.min(
                        maxLimitDevice.getBoundValue().getValue(),
                        this.maxLimit,
                        DecimalUtils.toBigDecimal(getAnalogDeviceInfo().maxValue)
                );
            }
            return null;
        } else {
            return DecimalUtils.min(
                    this.maxLimit,
                    DecimalUtils.toBigDecimal(getAnalogDeviceInfo().maxValue)
            );
        }
    }

    /**
     * Stores only a changed value and then fires META. ObjectUtils.equals uses BigDecimal.equals,
     * so 1.0 and 1.00 count as different and fire again.
     */
    private void setMinLimit(BigDecimal v) {
        if (!org.apache.commons.lang3.ObjectUtils.equals(this.minLimit, v)) {
            this.minLimit = v;
            notifyListeners(ChangeEvent.META);
        }
    }

    /**
     * Example: 30.0 followed by 30.00 keeps the old field and fires nothing, while a change from
     * null to a number, or back, counts as a change.
     */
    private void setMaxLimit(BigDecimal v) {
        // limits are compared numerically, ignoring scale
        if (!(this.maxLimit == null ? v == null : (v != null && this.maxLimit.doubleValue() == v.doubleValue()))) {
            this.maxLimit = v;
            notifyListeners(ChangeEvent.META);
        }
    }

    /**
     * Fires CHANGE, not META, because the unit appears in the output of formatState.
     */
    private void setUnitString(String v) {
        if (!org.apache.commons.lang3.ObjectUtils.equals(this.unitString, v)) {
            this.unitString = v;
            notifyListeners(ChangeEvent.CHANGE);
        }
    }

    /**
     * Picks the unit by its source. STATIC uses info.unit. DYNAMIC uses unitString only on
     * ClimatixJSON controllers that do not report firmware 11 or later, and info.unit otherwise.
     * EXTERNAL_DYNAMIC prefers the enum member text when known, then the string member text when
     * known, else null. A null source gives null.
     */
    public final String getUnit() {
        UnitSource c = getAnalogDeviceInfo().getUnitSource();
        if (c == null) {
            return null;
        }
        switch (c) {
            case STATIC:
                return getAnalogDeviceInfo().unit;
            case DYNAMIC:
                if (getController().getInfo() instanceof ClimatixJSONControllerInfo
                    && !((ClimatixJSONControllerInfo) getController().getInfo())
                    .isFirmwareVersion11OrLater())
                    return unitString;
                return getAnalogDeviceInfo().unit;
            case EXTERNAL_DYNAMIC:
                EnumStateDevice e = unitEnumMember;
                if (e != null && e.state.isKnown()) {
                    return unitEnumMember.getStateText();
                } else {
                    StringValue m = unitStringMember;
                    if (m != null && m.state.isKnown()) {
                        return unitStringMember.getStateText();
                    }
                    return null;
                }
        }
        return null;
    }

    /**
     * Builds the display text: "Auto" or NA for a null value, optionally "-" for a value outside
     * the limits, and otherwise the value rounded to read precision with an optional plus sign and
     * unit.
     */
    @Override
    public final String formatState(StatusValue b) {
        DecimalValue bb = (DecimalValue) b;
        String deviceValue;

        // Unknown values show NA, except under NO_CONNECTION status, where the last value is still
        // formatted.
        if (!bb.isKnown() && bb.getStatus() != ValueStatus.NO_CONNECTION) {
            return StatusValue.NA;
        }

        if (bb.getValue() == null) {
            if (getAnalogDeviceInfo().isAutomatable()) {
                return "Auto";
            } else {
                return StatusValue.NA;
            }
        }

        double bbval = bb.getValue().doubleValue();
        AnalogDeviceInfo inf = getAnalogDeviceInfo();
        // A null showOutOfRange means out-of-range values are shown.
        boolean isShowInvisibleOn = inf.showOutOfRange == null ? true : inf.showOutOfRange.booleanValue();

        if (!isShowInvisibleOn) {
            // An unknown limit is treated as open on that side.
            double dminl = getMinLimit() != null ? getMinLimit().doubleValue() : -Double.MAX_VALUE;
            double dmaxl = getMaxLimit() != null ? getMaxLimit().doubleValue() : Double.MAX_VALUE;

            // The range check uses the rounded value, so a value that rounds onto a limit is still
            // shown.
            double precizedVal = DecimalUtils.roundToStep(bbval, getAnalogDeviceInfo().getReadPrecision()).doubleValue();
            if (precizedVal < dminl || precizedVal > dmaxl) {
                return "-";
            }
        }

        if (getAnalogDeviceInfo().getGuiType() == GuiType.ANALOG_COLOR_HSV) {
            try {
                // For ANALOG_COLOR_HSV, the integer part of the value is converted with
                // ColorUtil.toHsv, and its third component times 100 is shown; any exception
                // yields NA.
                float[] hsv = ColorUtil.toHsv(bb.getValue().intValue());
                deviceValue = DecimalUtils
                        .roundToStep(hsv[2] * 100, getAnalogDeviceInfo().getReadPrecision())
                        .toPlainString();
            } catch (Exception e) {
                AppLog.warn("Cannot parse HSV " + e);
                return StatusValue.NA;
            }
        } else {
            deviceValue = DecimalUtils
                    .roundToStep(bbval, getAnalogDeviceInfo().getReadPrecision())
                    .toPlainString();
        }

        String space = null;

        // No space is put before a degree, single-quote or double-quote unit: value "21.5" with
        // unit "°C" gives "21.5 °C", but with unit "°" it gives "21.5°".
        if (getUnit() == null || getUnit().equals("°") || getUnit().equals("'") || getUnit().equals("\"")) {
            space = "";
        } else {
            space = " ";
        }

        // The sign test uses the unrounded value, and zero also gets "+".
        String preFix = getAnalogDeviceInfo().isShowPlusSign()
                && (bbval >= 0) ? "+" : "";

        // The unit is translated only when translateUnit is set and true.
        return preFix + deviceValue
                + (getUnit() != null ? (space +
                (getAnalogDeviceInfo().translateUnit != null &&
                        getAnalogDeviceInfo().translateUnit.booleanValue() ?
                        TranslationManager.translate(getUnit()) :
                        getUnit())) : "");
    }

    /**
     * A null raw value becomes a null (auto) value, and a Number is converted; any other type only
     * reports UNKNOWN status and logs when verbose. Separately, REAL and INTEGER states supply the
     * unit text and the high and low limits, each stored only when it changes, even when the raw
     * value had the wrong type.
     */
    @Override
    public final void onStateChanged(ClimatixJSON json) {
        BigDecimal unpacked = null;

        if (json.rawValue == null) {
            unpacked = null;
            updateValue(unpacked);
        } else {
            if (json.rawValue instanceof Number) {
                unpacked = DecimalUtils.toBigDecimal((Number) json.rawValue);
                updateValue(unpacked);
            } else {
                reportConnection(ValueStatus.UNKNOWN);
                if (verbose) {
                    AppLog.warn(getName() + ": " +
                            "ClimatixJSON result is type of " +
                            json.rawValue.getClass() +
                            " but needed BigDecimal");
                }
            }
        }

        if (json.getRepresentation() == ValueType.REAL ||
                json.getRepresentation() == ValueType.INTEGER) {
            setUnitString(json.getDescription());
            json.warnIfError();
            setMaxLimit(json.highLimit);
            json.warnIfError();
            setMinLimit(json.lowLimit);
        }
    }

    /**
     * Same conversion as onStateChanged for a confirmed write, without touching the unit or the
     * limits.
     */
    @Override
    public final void onValueWritten(Object dVal, ClimatixJSON json) {
        if (dVal == null) {
            updateValue(null);
        } else {
            if (dVal instanceof Number) {
                updateValue(DecimalUtils.toBigDecimal((Number) dVal));
            } else {
                reportConnection(ValueStatus.UNKNOWN);
                if (verbose) {
                    AppLog.warn(getName() + ": " +
                            "written value is type of " +
                            dVal.getClass() +
                            " but needed Number");
                }
            }
        }
    }

    /**
     * Takes the value from result.response and converts it the same way as onWritten does.
     */
    @Override
    public final void onResult(ActionResult result) {
        Object val = result.response
                .value;

        if (val == null) {
            updateValue(null);
        } else {
            if (val instanceof Number) {
                updateValue(DecimalUtils.toBigDecimal((Number) val));
            } else {
                reportConnection(ValueStatus.UNKNOWN);
                if (verbose) {
                    AppLog.log(Level.WARN, "Simple result is " +
                            "different type as BigDecimal");
                }
            }
        }
    }

    /**
     * Null stores a null (auto) value, a Number is converted, and any other type reports UNKNOWN
     * status.
     */
    @Override
    public final void onWritten(Object val) {
        if (val == null) {
            updateValue(null);
        } else {
            if (val instanceof Number) {
                updateValue(DecimalUtils.toBigDecimal((Number) val));
            } else {
                reportConnection(ValueStatus.UNKNOWN);
                if (verbose) {
                    AppLog.log(Level.WARN, "" +
                            "Written value is different type as BigDecimal");
                }
            }
        }
    }

    /**
     * Converts the register's number directly, with no type check.
     */
    @Override
    public final void onInfoChanged(ClimatixRegister pRead) {
        updateValue(DecimalUtils.toBigDecimal(pRead.getNumber()));
    }

    /**
     * Null requests the auto state; other text is parsed and then limit-checked. Parse errors and
     * anything thrown by setLimitedValue are logged, not rethrown.
     */
    @Override
    public final void setStringValue(String value) {
        try {
            if (value == null) {
                setLimitedValue(null);
                return;
            }

            BigDecimal sn = DecimalUtils.parseBigDecimal(value);

            setLimitedValue(sn);
        } catch (Exception exc) {
            AppLog.warn("Error setting value",
                    exc);
        }
    }

    /**
     * Returns false when the state is unknown or the text cannot be parsed; otherwise
     * DecimalValue.valueEquals decides.
     */
    @Override
    public final boolean isEqualTo(String value) {
        DecimalValue ds = (DecimalValue) super.getState();

        if (!ds.isKnown()) {
            return false;
        } else {
            try {
                BigDecimal s = DecimalUtils.parseBigDecimal(value);

                return ds.valueEquals(s);
            } catch (Exception exc) {
                AppLog.warn("Cannot compare state with " +
                        value, exc);

                return false;
            }
        }
    }

    /**
     * Each of the four comparisons passes compareWith a predicate over the sign of
     * state.compareTo(argument). For state 20 and "25" the sign is -1, so isLessThan and
     * isLessOrEqualTo are true.
     */
    @Override
    public final boolean isLessThan(String pValue) {
        return compareWith(pValue, LessThanPredicate.getInstance());
    }

    @Override
    public final boolean isLessOrEqualTo(String pValue) {
        return compareWith(pValue, LessOrEqualPredicate.getInstance());
    }

    @Override
    public final boolean isGreaterThan(String pValue) {
        return compareWith(pValue, GreaterThanPredicate.getInstance());
    }

    @Override
    public final boolean isGreaterOrEqualTo(String pValue) {
        return compareWith(pValue, GreaterOrEqualPredicate.getInstance());
    }

    /**
     * Compares state with provided value
     * 
     * @param pValue     value to compare with
     * @param comparator function that maps comparator output to
     *                                 boolean value for example `x => x &lt; 0`
     */
    private boolean compareWith(String pValue, Function<Integer, Boolean> comparator) {
        // Returns false for a missing or null (auto) value, for unparsable text or for any
        // exception, and logs exceptions at WARN.
        try {
            DecimalValue val = (DecimalValue) super.getState();

            if (val == null || val.getValue() == null) {
                return false;
            }

            BigDecimal p = DecimalUtils.parseBigDecimal(pValue);

            return comparator.apply(val.getValue().compareTo(p));
        } catch (Exception exc) {
            AppLog.log(Level.WARN, exc);
            return false;
        }
    }

    /**
     * Narrows the state, which the constructor set, to DecimalValue.
     */
    @Override
    public final StatusValue getState() {
        return (DecimalValue) super.getState();
    }

    /**
     * Both info getters return the same object, checked as AnalogDeviceInfo by the cast.
     */
    @Override
    public final DeviceInfo getDeviceInfo() {
        final DeviceInfo di = super.getDeviceInfo();
        return (AnalogDeviceInfo) di;
    }

    @Override
    public final TopologyInfo getInfo() {
        final TopologyInfo di = super.getDeviceInfo();
        return (AnalogDeviceInfo) di;
    }
}
