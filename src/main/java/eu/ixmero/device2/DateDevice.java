/*
 * Holds a DatePattern as device state. Writes go through setDate, which replaces null with a
 * default pattern before passing it to the base device. Listener callbacks bring in values from
 * action results, write confirmations, state changes and register info. Numbers among them are
 * decoded with ValueConverter.toExtendedFlags before updateValue, and other types mark the
 * connection UNKNOWN. toStringValue packs a pattern into one integer string, and formatDate
 * renders a stored value as text.
 */
package eu.ixmero.device2;

import eu.ixmero.schedule.event.DatePattern;
import eu.ixmero.device.listeners.ValueListener;
import eu.ixmero.device.listeners.InfoListener2;
import eu.ixmero.device.listeners.StateListener;
import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.DateDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.ValueConverter;
import eu.ixmero.value.DateValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import org.apache.log4j.Level;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateDevice extends BaseDevice implements ValueListener,InfoListener2,StateListener
{
	@Override
	public final String toStringValue(Object value) {
		// Packs four fields into one int, one byte each: (dayOfWeek+1) in the top byte, then day,
		// month and year. For example, dayOfWeek 0, day 1, month 2, year 3 gives 1<<24 | 1<<16 |
		// 2<<8 | 3 = 16843267.
		DatePattern v = (DatePattern) value;
		if(v == null)
			return null;
		
		//vzorec je dayOfWeek+1, day, month, year, kazde po 8 bitoch
		
		int out = v.dayOfWeek.toInt()+1;
		
		out = out << 8 | v.day;
		out = out << 8 | v.month;
		out = out << 8 | v.year;

		return Integer.toString(out);
	}

	@Override
	public final void setValue(Object value) {
		setDate((DatePattern)value);
	}
	
	public DateDevice(DateDeviceInfo info) {
		super(info);
		state = new DateValue();
	}
	
	public final DateValue getDateState()
	{
		return (DateValue)super.getState();
	}

	/**
	 *
	 * @param date null nastavi predvoleny DatePattern
	 */
	public final void setDate(DatePattern date) {

		// A null argument becomes a default pattern, so the stored value never becomes null
		// through this method.
		if (date == null) {
			date = new DatePattern();
		}

		super.setValue(date);

	}

	/**
	 * resets to the default date pattern
	 */
	public final void reset() {
		setDate(new DatePattern());
	}
	
	@Override
	public final StatusValue getState()
	{
		return (DateValue)super.getState();
	}

	@Override
	public final DeviceInfo getDeviceInfo() {
		return (DateDeviceInfo)super.getDeviceInfo();
	}

	@Override
	public final TopologyInfo getInfo() {
		return (DateDeviceInfo)super.getDeviceInfo();
	}


	@Override
	public final void onResult(ActionResult result) {
		// null clears the value and a Number is decoded as flags. Any other type keeps the old
		// value, marks the status UNKNOWN and logs a warning only when verbose.
		Object value = result.response.value;
		if(value == null)
		{
			updateValue(null);
			return;
		}
		if(value instanceof Number)
		{
			updateValue(ValueConverter.toExtendedFlags(((Number) value).longValue()));
		}
		else 
		{
			
			reportConnection(ValueStatus.UNKNOWN);
			if(verbose)AppLog.log(Level.WARN, "Simple result is different type as Number");
		}	
	}

	@Override
	public final void onWritten(Object value) {
		if(value == null)
		{
			updateValue(null);
			return;
		}
		if(value instanceof Number)
		{
			Number n = (Number)value;
			updateValue(ValueConverter.toExtendedFlags(n.longValue()));	
		}
		else if(value instanceof DatePattern)
		{
			updateValue((DatePattern) value);
		}
		else 
		{
			reportConnection(ValueStatus.UNKNOWN);
			if(verbose)AppLog.log(Level.WARN, "Written value is different type as Number");
		}	
		
	}
	
	@Override
	public final void onStateChanged(ClimatixJSON clxValue) {
		
		Object value = clxValue.rawValue;
		
		if(value == null)
		{
			updateValue(null);
			return;
		}
		else if (value instanceof Number) 
		{
			Number n = (Number)value;
			updateValue(ValueConverter.toExtendedFlags(n.longValue()));
		} 
		else 
		{
			reportConnection(ValueStatus.UNKNOWN);
			if(verbose)AppLog.log(Level.WARN, "Simple result is different type as Number");
		}	
		
	}

	@Override
	public final void onInfoChanged(ClimatixRegister info) {
		
		// The register number is decoded the same way as numeric callback values, with no null or
		// type check before it.
		updateValue(ValueConverter.toExtendedFlags(info.getNumber().longValue()));
	}

	@Override
	public final void onValueWritten(Object value,ClimatixJSON clxValue) {
		if(value == null)
		{
			updateValue(null);
			return;
		}
		else if (value instanceof Number) 
		{
			Number n = (Number)value;
			updateValue(ValueConverter.toExtendedFlags(n.longValue()));
		} 
		else 
		{
			reportConnection(ValueStatus.UNKNOWN);
			if(verbose)AppLog.warn(getDeviceInfo().name + ": written value is type of " + value.getClass() + " but needed Number");
		}	
		
	}

	
	public final static String formatDate(DateValue date) {
		try {
			
			// Any exception here, including a null stored value, is caught and yields NA.
			LocalDate jdd = date.getValue().toDate();
			
			DateTimeFormatter format = DateTimeFormat.forPattern("y-MM-dd");
			
			if(format == null)
			{
				return jdd.toString();
			}
			
			return format.print(jdd);
		} catch (Exception e) {

		}

		return StatusValue.NA;
	}


}
