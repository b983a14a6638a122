/*
 * Describes a calendar device whose rules each own four bindings (Choice, Start Time, End Time and
 * WeekNDay), kept in four parallel arrays indexed by rule number. createBindings fills the arrays
 * and uses three rules when no count is set. getBindings returns null until then, and that null is
 * the signal DeviceInfo.initialize uses to call createBindings. The per-rule getters read the same
 * arrays, so they need createBindings to have run first. The device has no single read or write
 * binding.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarDeviceInfo extends DeviceInfo {
	private static final long serialVersionUID = -6692419702131141145L;

	/**
	 * Number of rules; null means the default of three, which both createBindings and getRuleCount
	 * apply.
	 */
	private Integer eventNumber;
	private BindingInfo[] startTimeBindings;
	private BindingInfo[] endTimeBindings;
	private BindingInfo[] weekNDayBindings;
	private BindingInfo[] choiceBindings;

	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Collections.singletonList(GuiType.CALENDAR_DEFAULT);
	}
	
	@Override
	public final List<BindingInfo> getBindings() {
		// A null result makes DeviceInfo.initialize call createBindings.
		if (choiceBindings == null || startTimeBindings == null || endTimeBindings == null || weekNDayBindings == null) {
			return null;
		}

		List<BindingInfo> ret = new ArrayList<>();
		// Bindings are grouped per rule in the order choice, start, end, WeekNDay, so with three
		// rules the list holds twelve entries.
		for (int i = 0; i < getRuleCount(); i++) {
			ret.add(choiceBindings[i]);
			ret.add(startTimeBindings[i]);
			ret.add(endTimeBindings[i]);
			ret.add(weekNDayBindings[i]);
		}
		
		return ret;
	}

	
	/**
	 * Returns null for rule numbers below 0, above 9 or past the end of the array; the three
	 * getters below use the same guard.
	 */
	public final BindingInfo getChoiceBinding(int ruleNumber) {
		if (ruleNumber < 0 || ruleNumber > 9 || ruleNumber >= choiceBindings.length) {
			return null;
		}
		return choiceBindings[ruleNumber];
	}
	public final BindingInfo getStartTimeBinding(int ruleNumber) {
		if (ruleNumber < 0 || ruleNumber > 9 || ruleNumber >= startTimeBindings.length) {
			return null;
		}
		return startTimeBindings[ruleNumber];
	}
	public final BindingInfo getEndTimeBinding(int ruleNumber) {
		if (ruleNumber < 0 || ruleNumber > 9 || ruleNumber >= endTimeBindings.length) {
			return null;
		}
		return endTimeBindings[ruleNumber];
	}
	public final BindingInfo getWeekNDayBinding(int ruleNumber) {
		if (ruleNumber < 0 || ruleNumber > 9 || ruleNumber >= weekNDayBindings.length) {
			return null;
		}
		return weekNDayBindings[ruleNumber];
	}
	
	
	@Override
	protected final void createBindings() {
		super.createBindings();
		
		//Set default value
		if (eventNumber == null) {
			eventNumber = 3;
		}
		
		// Each call replaces all four arrays with fresh bindings, dropping any earlier ones.
		this.startTimeBindings = new BindingInfo[eventNumber];
		this.choiceBindings = new BindingInfo[eventNumber];
		this.endTimeBindings = new BindingInfo[eventNumber];
		this.weekNDayBindings = new BindingInfo[eventNumber];
		
		for (int i = 0; i < eventNumber; i++) {
			// Names are one-based, so index 0 yields "Rule1 Choice" and index 2 yields "Rule3
			// Choice".
			choiceBindings[i] = new BindingInfo(String.format("Rule%s %s", i + 1, "Choice"), false);
			startTimeBindings[i] = new BindingInfo(String.format("Rule%s %s", i + 1, "Start Time"), false);
			endTimeBindings[i] = new BindingInfo(String.format("Rule%s %s", i + 1, "End Time"), false);
			weekNDayBindings[i] = new BindingInfo(String.format("Rule%s %s", i + 1, "WeekNDay"), false);
		}
	}
	
	public final int getRuleCount() {
		return eventNumber == null ? 3 : eventNumber;
	}
	
	@Override
	public final BindingInfo getReadBinding() {
		return null;
	}
	@Override
	public final BindingInfo getWriteBinding() {
		return null;
	}

	protected CalendarDeviceInfo() {
		super(null);
	}
}
