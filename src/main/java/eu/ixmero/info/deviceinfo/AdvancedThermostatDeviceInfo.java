/*
 * Configuration for a thermostat device whose states are AdvancedThermostatStateInfo entries, plus
 * widget display settings. Several private fields may be null, and their getters substitute
 * defaults: a red plus color, a blue minus color and non-bold text.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.info.TopologyInfo.GuiType;
import eu.ixmero.util.Customer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdvancedThermostatDeviceInfo extends StringBasedStatesDeviceInfo<AdvancedThermostatStateInfo> {

	private static final long serialVersionUID = 4593362826626047522L;

	public String schedulerUid;
	public String displayDeviceUid;
	public Boolean showMultianalog;
	public String multianalogTitleOverride;
	private Boolean widgetTextBold;
	public Double widgetTextSize;
	public Boolean showNameInsteadOfValue;
	private String widgetPlusColor;
	private String widgetMinusColor;
	public Boolean widgetCapitalizeText;
	public Boolean changeableState;

	@Override
	public final boolean isSwitchable() {
		return true;
	}
	
	public final String getWidgetPlusColor() {
		if(widgetPlusColor==null) {
			return "#FF0000";
		}
		return widgetPlusColor;
	}
	
	public final String getWidgetMinusColor() {
		if(widgetMinusColor==null) {
			return "#0000FF";
		}
		return widgetMinusColor;
	}
	
	public final boolean isWidgetTextBold() {
		if(widgetTextBold == null) {
			return false;
		}
		return widgetTextBold;
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		// Only when the current customer is one of the two values checked here is the second
		// thermostat GUI type offered; every other customer gets the default type alone.
		if(Customer.getCurrent() != Customer.OCHSNER && Customer.getCurrent() != Customer.IXMERO) {
			return Collections.singletonList(GuiType.THERMOSTAT_DEFAULT);
		}
		return Arrays.asList(
				GuiType.THERMOSTAT_DEFAULT,
				GuiType.THERMOSTAT_OCHSNER
			);
	}
	
	protected AdvancedThermostatDeviceInfo() {
		super(null);
	}
}
