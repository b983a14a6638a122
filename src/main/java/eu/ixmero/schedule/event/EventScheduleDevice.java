/*
 * Presents a controller calendar with a fixed number of event slots as one device, backed for each
 * slot by four hidden child devices: an event-type choice, a start date, an end date and a
 * week-and-day recurrence. The constructor builds the children from the info's per-slot bindings
 * and registers this device as a change listener on the choice, start and end children. refresh()
 * derives this device's known or unknown status from those children, while refresh(flush, block)
 * passes the refresh down to every child. getEvents reads each slot into a ScheduleEvent and
 * setEvents writes a list back slot by slot; formatState shows how many slots hold an event that
 * renders as text.
 */
package eu.ixmero.schedule.event;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.DateDevice;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.device2.WeekAndDayValue;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.CalendarDeviceInfo;
import eu.ixmero.info.deviceinfo.DateDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.WeekAndDayDeviceInfo;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.ArrayList;
import java.util.List;

public final class EventScheduleDevice extends BaseDevice implements Refreshable {
	
	/**
	 * All four lists are filled in the constructor with eventCount entries each, and index i is
	 * slot i in every loop below.
	 */
	List<DateDevice>	startBindings = new ArrayList<DateDevice>();
	List<DateDevice>	endBindings = new ArrayList<DateDevice>();
	List<EnumStateDevice>	choiceBindings = new ArrayList<EnumStateDevice>();
	List<WeekAndDayValue>	weekDayBindings = new ArrayList<WeekAndDayValue>();
	/**
	 * Number of slots, taken once from info.getRuleCount(); every loop runs to this count rather
	 * than to the list sizes.
	 */
	int					eventCount;
	
	public EventScheduleDevice(final CalendarDeviceInfo info) {
		super(info);
		
		// Status-only state; its status is what refresh() sets to KNOWN or UNKNOWN.
		state = new EmptyValue();

		// Type
		final EnumDeviceInfo genericChoice = new EnumDeviceInfo("Generic ChoiceInfo");
		genericChoice.setGuiType(TopologyInfo.GuiType.HIDDEN_REFRESHED);
		genericChoice.setControllerId(info.getControllerId());
		genericChoice.addState(new EnumStateInfo("Date", "Date", "Date"));
		genericChoice.addState(new EnumStateInfo("Range", "Range", "Range"));
		genericChoice.addState(new EnumStateInfo("WDay", "WDay", "WeekNDay"));
		genericChoice.addState(new EnumStateInfo("Inv", "Inv", "Invalid"));
		
		this.eventCount = info.getRuleCount();
		
		// Instantiate everything
		for (int i = 0; i < this.eventCount; i++) {
			
			// Choice device
			final EnumDeviceInfo deviceConfig = (EnumDeviceInfo)genericChoice.copy();
			deviceConfig.setGuiType(TopologyInfo.GuiType.HIDDEN_REFRESHED);
			deviceConfig.setName(info.name + " " + "event" + i +" Choice");
			// Read and write bindings copy the same per-slot binding, as they do for the start,
			// end and week-and-day devices below.
			deviceConfig.getReadBinding().copyFrom(info.getChoiceBinding(i));
			deviceConfig.getWriteBinding().copyFrom(info.getChoiceBinding(i));
			choiceBindings.add(new EnumStateDevice(deviceConfig));

			// Start time
			final DateDeviceInfo startDevice = new DateDeviceInfo(info.name + " " + "event" + i +" Start");
			startDevice.setGuiType(TopologyInfo.GuiType.HIDDEN_REFRESHED);
			startDevice.setControllerId(info.getControllerId());
			startDevice.getReadBinding().copyFrom(info.getStartTimeBinding(i));
			startDevice.writeBinding.copyFrom(info.getStartTimeBinding(i));
			startBindings.add(new DateDevice(startDevice));

			// End time
			final DateDeviceInfo endDevice = new DateDeviceInfo(info.name + " " + "event" + i +" End");
			endDevice.setGuiType(TopologyInfo.GuiType.HIDDEN_REFRESHED);
			endDevice.setControllerId(info.getControllerId());
			endDevice.getReadBinding().copyFrom(info.getEndTimeBinding(i));
			endDevice.writeBinding.copyFrom(info.getEndTimeBinding(i));
			endBindings.add(new DateDevice(endDevice));

			// Weekday
			final WeekAndDayDeviceInfo weekDayDevice = new WeekAndDayDeviceInfo(info.name + " " + "WNDay" + i);
			weekDayDevice.setGuiType(TopologyInfo.GuiType.HIDDEN_REFRESHED);
			weekDayDevice.setControllerId(info.getControllerId());
			weekDayDevice.getReadBinding().copyFrom(info.getWeekNDayBinding(i));
			weekDayDevice.writeBinding.copyFrom(info.getWeekNDayBinding(i));
			weekDayBindings.add(new WeekAndDayValue(weekDayDevice));

		}
		
		// Listeners are registered in a second pass after all children exist; changes on the
		// choice, start and end children reach this device as ChangeEvent.CHANGE.
		for (int i = 0; i < this.eventCount; i++) {
			startBindings.get(i).addListener(false, ChangeEvent.CHANGE, this);
			endBindings.get(i).addListener(false, ChangeEvent.CHANGE, this);
			choiceBindings.get(i).addListener(false, ChangeEvent.CHANGE, this);
		}
	}

	@Override
	public final void refresh() {
		// Stays KNOWN only if every slot's choice, end and start values are known, and the first
		// unknown one ends the scan; with eventCount 0 the status is KNOWN.
		boolean knownState = true;
		
		for (int i = 0; i < this.eventCount; i++) {
			if (!choiceBindings.get(i).getValueField().isKnown() ||
				!endBindings.get(i).getDateState().isKnown() ||
				!startBindings.get(i).getDateState().isKnown()) {				
				knownState = false;
				break;
			}
		}
		
		final StatusValue<Void> state = this.getState();
		state.setStatus(knownState ? ValueStatus.KNOWN : ValueStatus.UNKNOWN);
		
		applyState(state);
	}
	
	/**
	 * Builds a new list of eventCount entries from the children's current values; a null type
	 * value leaves that event INVALID. The week-and-day state value is cast to RecurrencePattern.
	 */
	public final List<ScheduleEvent> getEvents() {
		final List<ScheduleEvent> events = new ArrayList<ScheduleEvent>();

		for (int i = 0; i < this.eventCount; i++) {
			events.add(new ScheduleEvent(
					choiceBindings.get(i).getValueField().getValue(), 
					startBindings.get(i).getDateState().getValue(), 
					endBindings.get(i).getDateState().getValue(), 
					(RecurrencePattern) weekDayBindings.get(i).getState().getValue()));
		}

		return events;
	}

	/**
	 * Writes slot i from events.get(i). Slots past the end of the list are cleared to type INVALID
	 * (code 3), with reset dates and an empty RecurrencePattern, and entries past eventCount are
	 * ignored. Example: eventCount 4 and two events fill slots 0-1 and clear slots 2-3; the result
	 * is always true.
	 */
	public final boolean setEvents(final List<ScheduleEvent> events) {
		// Same lock as refresh(flush, block), so a write pass and a refresh pass do not
		// interleave.
		synchronized (this) {
	
			for (int i = 0; i < this.eventCount; i++) {
				if (i >= events.size()) {
					choiceBindings.get(i).setValue(Long.valueOf(EventType.INVALID.code));
					startBindings.get(i).reset();
					endBindings.get(i).reset();
					weekDayBindings.get(i).setWeekAndDay(new RecurrencePattern());
				} else {
					choiceBindings.get(i).setValue(Long.valueOf(events.get(i).type.code));
					startBindings.get(i).setDate(events.get(i).start);
					endBindings.get(i).setDate(events.get(i).end);
					weekDayBindings.get(i).setWeekAndDay(events.get(i).recurrence);
				}
			}
		}

		return true;
	}
	
	@Override
	public final void refresh(final boolean flush, final boolean block) {
		synchronized (this) {

			// Recorded before the children are refreshed.
			this.lastUpdateTime = System.currentTimeMillis();

			for (int i = 0; i < this.eventCount; i++) {
				choiceBindings.get(i).refresh(flush, block);
				startBindings.get(i).refresh(flush, block);
				endBindings.get(i).refresh(flush, block);
				weekDayBindings.get(i).refresh(flush, block);
			}
		}
	}
	
	@Override
	public final String formatState(@SuppressWarnings("rawtypes") final StatusValue state) {
		// A known state or NO_CONNECTION shows the count of events with a non-null text form; any
		// other status, or an exception while reading the events, shows StatusValue.NA. Example:
		// with three slots, one INVALID and one RANGE with a null end, the count is 1.
		if (state.isKnown() || state.getStatus() == ValueStatus.NO_CONNECTION) {
			try {
				return String.valueOf(
						org.apache.commons.collections4.CollectionUtils.countMatches(
								getEvents(),
								EventValidPredicate.instance()
								)
						);
			} catch (final Exception e) {
				// falls back to NA
			}
		}
		return StatusValue.NA;
	}

	@Override
	public final String toStringValue(final Object value) {
		// Values of this device have no text form of their own; formatState supplies the display
		// text.
		return null;
	}
}
