/*
 * Configuration of a numeric device: its range, default value, unit, read and write precision, and
 * the bindings that carry the value, its limits and its unit. Most setters call notifyChanged only
 * on a real change, but setDefaultValue always notifies. createBindings must have run before the
 * limit and unit setters, since they fill empty parts of those bindings from the read binding.
 * getBindings picks the active bindings from the read-only state, the dynamic-limit flags and the
 * unit source.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo.GuiType;
import eu.ixmero.util.DecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class AnalogDeviceInfo extends DeviceInfo {

	private static final long serialVersionUID = -532416278274897259L;
	
	public BigDecimal minValue;
	public BigDecimal maxValue;
	public BigDecimal defaultValue;
	public String unit;
	public Boolean translateUnit;
	public Boolean showOutOfRange;
	public String widgetPlusColor;
	public String widgetMinusColor;
	public Double widgetTextSize;
	public BindingInfo externalUnitBinding;
	public BindingInfo minLimitBinding;
	public BindingInfo maxLimitBinding;
	
	private Boolean dynamicMinLimit;
	private Boolean dynamicMaxLimit;
	private Boolean widgetShowLimits;
	private Boolean showPlusSign;
	private Boolean widgetTextBold;
	private UnitSource unitSource;
	private BindingInfo readBinding;
	public BindingInfo writeBinding;
	private Double readPrecision;
	private Double writePrecision;

	public AnalogDeviceInfo(String name) {
		super(name);
	}
	
	public final void setUnit(String unit) {
		if(!ObjectUtils.equals(this.unit,unit)) {
			this.unit = unit;
			notifyChanged();
		}
	}
	
	public final void setMinValue(Number minValue) {
		// BigDecimal.equals also compares scale, so converted values that differ only in scale,
		// such as 1.0 and 1.00, count as a change.
		final BigDecimal minBigDecimal =DecimalUtils.toBigDecimal(minValue);
		if(!ObjectUtils.equals(this.minValue, minBigDecimal)) {
			this.minValue = minBigDecimal;
			notifyChanged();
		}
	}
	
	public final void setMaxValue(Number maxValue) {
		final BigDecimal maxBigDecimal =DecimalUtils.toBigDecimal(maxValue);
		if(!ObjectUtils.equals(this.maxValue, maxBigDecimal)) {
			this.maxValue = maxBigDecimal;
			notifyChanged();
		}
	}
	
	public final Double getReadPrecision() {
		if(readPrecision == null) {
			return 1D;
		}
		return readPrecision;
	}
	
	public final void setReadPrecision(Double readPrecision) {
		if(!ObjectUtils.equals(this.readPrecision, readPrecision)) {
			this.readPrecision = readPrecision;
			notifyChanged();
		}
	}
	
	/**
	 * A value that is not fractional is read and written in whole numbers.
	 */
	public final void setFractional(boolean fractional) {
		// Passing true leaves both precisions as they are rather than resetting them.
		if (!fractional) {
			setReadPrecision(1d);
			setWritePrecision(1d);
		}
	}

	/**
	 * The value the device shows while its binding gives none.
	 */
	public final void setDefaultValue(Double defaultValue) {
		// BigDecimal.valueOf goes through the double's string form, so 0.1 becomes exactly 0.1
		// instead of a long binary expansion; null clears the default.
		this.defaultValue = defaultValue == null ? null : BigDecimal.valueOf(defaultValue);
		notifyChanged();
	}

	public final Double getWritePrecision() {
		if(writePrecision == null) {
			return 1D;
		}
		return writePrecision;
	}
	
	public final void setWritePrecision(Double writePrecision) {
		if(!ObjectUtils.equals(this.writePrecision, writePrecision)) {
			this.writePrecision = writePrecision;
			notifyChanged();
		}
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(
				GuiType.ANALOG_DEFAULT, 
				GuiType.ANALOG_HORIZONTAL, 
				GuiType.ANALOG_CIRCULAR, 
				GuiType.ANALOG_DEFAULT_WIDGET
			);
	}
	
	@Override
	public final void linkBindings(boolean updateServer) {
		// When the server is updated, the read precision is set to the write precision after
		// linking; for example, a write precision of 0.5 makes reads use 0.5 too.
		super.linkBindings(updateServer);
		if(updateServer) {
			setReadPrecision(getWritePrecision());
		}
	}
	
	@Override
	public final List<BindingInfo> getBindings() {
		// Example: a read-only device with no unit source set, which counts as DYNAMIC, returns
		// only the read binding. A writable one with a dynamic min limit returns read, write and
		// min limit. Limits are never included while the device is read-only, even with their
		// flags set.
		List<BindingInfo> b = new ArrayList<>();
		b.add(readBinding);
		if(!isReadonly()) {
			b.add(writeBinding);
		}
		if(!isReadonly() && isDynamicMinLimit()) {
			b.add(minLimitBinding);
		}
		if(!isReadonly() && isDynamicMaxLimit()) {
			b.add(maxLimitBinding);
		}
		if(getUnitSource() == UnitSource.EXTERNAL_DYNAMIC) {
			b.add(externalUnitBinding);
		}
		return b;
	}
	
	@Override
	public final List<BindingInfo> getAllBindings() {
		// Unlike getBindings, this returns all five bindings whatever the flags or read-only
		// state.
		List<BindingInfo> b = new ArrayList<>();
		b.add(readBinding);
		b.add(writeBinding);
		b.add(minLimitBinding);
		b.add(maxLimitBinding);
		b.add(externalUnitBinding);
		return b;
	}
	
	@Override
	public final BindingInfo getReadBinding() {
		return readBinding;
	}
	
	@Override
	public final BindingInfo getWriteBinding() {
		return writeBinding;
	}
	
	@Override
	protected final void createBindings() {
		super.createBindings();
		// Each binding is created only when missing, so bindings restored from saved data keep
		// their settings. The member ids given here are the same ones the limit and unit-source
		// setters fill in when a binding has none.
		if(readBinding == null) {
			readBinding = new BindingInfo("Read", true);
		}
		if(writeBinding == null) {
			writeBinding = new BindingInfo("Write", false);
		}
		if(minLimitBinding == null) {
			minLimitBinding = new BindingInfo("Low Limit", true);
			minLimitBinding.setMemberId(264);
		}
		if(maxLimitBinding == null) {
			maxLimitBinding = new BindingInfo("High Limit", true);
			maxLimitBinding.setMemberId(263);
		}
		if(externalUnitBinding == null) {
			externalUnitBinding = new BindingInfo("Unit", true);
			externalUnitBinding.setMemberId(4354);
		}
	}
	
	public final boolean isDynamicMinLimit() {
		if(dynamicMinLimit==null) {
			return false;
		}
		return dynamicMinLimit;
	}
	
	public final void setDynamicMinLimit(boolean dynamicMinLimit) {
		// The primitive argument is boxed and compared with the field, so an unset field differs
		// even from false: the first call with false stores it and notifies.
		if(!ObjectUtils.equals(dynamicMinLimit, this.dynamicMinLimit)) {
			this.dynamicMinLimit = dynamicMinLimit;
			if(this.dynamicMinLimit) {
				// Enabling only fills parts of the limit binding that are still empty, copying
				// them from the read binding; disabling leaves the binding as it is.
				if(minLimitBinding.objectType ==null) {
					minLimitBinding.setObjectType(readBinding.objectType);
				}
				if(minLimitBinding.objectId ==null) {
					minLimitBinding.setObjectId(readBinding.objectId);
				}
				if(minLimitBinding.memberId ==null) {
					minLimitBinding.setMemberId(264);
				}
			}
			notifyChanged();
		}
	}

	public final boolean isDynamicMaxLimit() {
		if(dynamicMaxLimit==null) {
			return false;
		}
		return dynamicMaxLimit;
	}
	
	public final void setDynamicMaxLimit(boolean dynamicMaxLimit) {
		if(!ObjectUtils.equals(dynamicMaxLimit, this.dynamicMaxLimit)) {
			this.dynamicMaxLimit = dynamicMaxLimit;
			if(this.dynamicMaxLimit) {
				if(maxLimitBinding.objectType ==null) {
					maxLimitBinding.setObjectType(readBinding.objectType);
				}
				if(maxLimitBinding.objectId ==null) {
					maxLimitBinding.setObjectId(readBinding.objectId);
				}
				if(maxLimitBinding.memberId ==null) {
					maxLimitBinding.setMemberId(263);
				}
			}
			notifyChanged();
		}
	}
	
	public final void setUnitSource(UnitSource unitSource) {
		if(!ObjectUtils.equals(unitSource, this.unitSource)) {
			this.unitSource = unitSource;
			// Only EXTERNAL_DYNAMIC uses the external unit binding; its empty parts are filled as
			// with the limits, and switching away leaves the binding untouched.
			if(this.unitSource == UnitSource.EXTERNAL_DYNAMIC) {
				if(externalUnitBinding.objectType == null) {
					externalUnitBinding.setObjectType(readBinding.objectType);
				}
				if(externalUnitBinding.objectId == null) {
					externalUnitBinding.setObjectId(readBinding.objectId);
				}
				if(externalUnitBinding.memberId == null) {
					externalUnitBinding.setMemberId(4354);
				}
			}
			notifyChanged();
		}
	}
	
	public final UnitSource getUnitSource() {
		if(unitSource==null) {
			// An unset source reads as DYNAMIC, which makes getBindings leave out the external
			// unit binding.
			return defaultUnitSource;
		}
		return unitSource;
	}
	
	public final boolean isWidgetShowLimits() {
		if(widgetShowLimits ==null) {
			return true;
		}
		return widgetShowLimits;
	}
	
	public final boolean isShowPlusSign() {
		if(showPlusSign==null) {
			return false;
		}
		return showPlusSign;
	}
	
	public final boolean isWidgetTextBold() {
		if(widgetTextBold == null) {
			return false;
		}
		return widgetTextBold;
	}
	
	@Override
	public final boolean isSwitchable() {
		// The widget GUI type is always switchable; other GUI types follow the superclass rule.
		if(getGuiType()==GuiType.ANALOG_DEFAULT_WIDGET) {
			return true;
		}
		return super.isSwitchable();
	}
	
	public enum UnitSource {
		STATIC,
		DYNAMIC,
		EXTERNAL_DYNAMIC;
	}
	
	private final static UnitSource defaultUnitSource = UnitSource.DYNAMIC;
}
