/*
 * Presents a two-state on/off device on top of an inner enum-state device that does the actual
 * reading and writing. Writes such as turnOn, toggle or setStringValue become a state index sent
 * to the inner device. A listener on the inner device maps its index back to a boolean and applies
 * it as this device's state. Refresh, update time, connection reporting and read-only checks are
 * all passed through to the inner device, so this device's own state only changes when that
 * listener runs.
 */
package eu.ixmero.device2;

import com.google.gson.Gson;

import eu.ixmero.device.Refreshable;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.Info;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.value.BooleanValue;
import eu.ixmero.value.LongValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class BinaryDevice extends BaseDevice implements ValueInput
{	
	@Override
	public final void setValue(Object value) 
	{
		setBooleanValue((Boolean) value);
	}
	
	@Override
	public StatusValue getState()
	{
		return getBooleanState();
	}
	
	/**
	 * Created once in the constructor from a converted copy of this device's info; every read,
	 * write and status query goes through it.
	 */
	private EnumStateDevice innerDevice;
	
	public final BinaryDeviceInfo getBinaryInfo()
	{
		return (BinaryDeviceInfo)super.getDeviceInfo();
	}
	
	public BinaryDevice(BinaryDeviceInfo info) 
	{
		super(info);
		state = new BooleanValue();
		
		//vnutorne zariadenie dostane kopiu info prevedenu na EnumDeviceInfo
		Gson gson = GlobalContext.gson;
		// Round-trips the binary info through JSON to build a separate EnumDeviceInfo, so renaming
		// or initializing the inner info leaves this device's info untouched.
		Info innerCopy = gson.fromJson(gson.toJsonTree(info), EnumDeviceInfo.class);
		innerCopy.initialize();
		EnumDeviceInfo innerInfo = (EnumDeviceInfo)innerCopy;
		// The suffix gives the inner device a name distinct from the outer one.
		innerInfo.setName(innerInfo.name + " - inner");
		innerDevice = new EnumStateDevice(innerInfo);
		
		// This listener is the only place the boolean state is set from device data;
		// setBooleanValue writes to the inner device and waits for this callback.
		innerDevice.addListener(false,ChangeEvent.ALWAYS,new Refreshable() {
			
			@Override
			public final synchronized void refresh() 
			{
				BooleanValue booleanState = getBooleanState();
				LongValue valueField = innerDevice.getValueField();
				Long innerValue = valueField.getValue();
				//index 0 znamena false, 1 znamena true
				if(innerValue != null && innerValue < 2)
				{
					// Index 0 maps to false and 1 to true; null or an index of 2 or more clears
					// the value.
					if(innerValue == 0)
						booleanState.setKnownValue(false);
					else if(innerValue == 1)
						booleanState.setKnownValue(true);
				}
				else
				{
					booleanState.setKnownValue(null);
				}
				
				// The status is copied on every callback, so a connection loss on the inner device
				// shows on this device even when the value is unchanged.
				booleanState.setStatus(valueField.getStatus());
				
				applyState(booleanState);
			}
		});
	}
	
	@Override
	public final boolean isReadOnly()
	{
		return innerDevice.isReadOnly();
	}
	
	public BooleanValue getBooleanState()
	{
		return (BooleanValue)super.getState();
	}
	
	@Override
	public void refresh(boolean updateValue, boolean updateState)
	{
		innerDevice.refresh(updateValue, updateState);
	}
	
	@Override
	public final long getLastUpdateTime()
	{
		return innerDevice.getLastUpdateTime();
	}
	
	@Override
	public final boolean reportConnectionRecursive(ValueStatus status)
	{
		return innerDevice.reportConnectionRecursive(status);
	}

	public final void setBooleanValue(Boolean on)
	{
		if(on == null)
		{
			AppLog.log(Level.WARN,"BinaryDevice setStateValue null");
			return;
		}

		
		// The on/off state entries come from the binary info, and their position in that info is
		// the index written. For example, if the on state is second in the list, true writes 1.
		EnumStateInfo outState = on ? getBinaryInfo().getOnState() : getBinaryInfo().getOffState();
		
		innerDevice.setValue(Long.valueOf(getBinaryInfo().indexOfState(outState)));
		
	}
	
	public final boolean isOn()
	{
		if(state == null || state.getValue() == null)
			return false;
		
		return (Boolean) state.getValue();
	}
	
	public void turnOn()
	{
		setBooleanValue(true);
	}
	
	public final void turnOff()
	{
		setBooleanValue(false);
	}
	
	public void toggle()
	{
		// When the current state is not KNOWN, the method asks for a fresh value instead of
		// guessing a direction, so that call switches nothing.
		if(state.getStatus() != ValueStatus.KNOWN)
		{
			refresh(true, false);
		}
		else
		{
			if(isOn())
			{
				turnOff();
			}
			else
			{
				turnOn();
			}
		}
			
	}
	
	@Override
	public String formatState(StatusValue stateValue)
	{
		// With NO_CONNECTION the last known value is still shown with its on/off label rather than
		// NA.
		if(stateValue.isKnown() || stateValue.getStatus() == ValueStatus.NO_CONNECTION)
		{
			if(stateValue.getValue() == null)
				return StatusValue.NA;
			
			if(((BooleanValue)stateValue).getValue())
				return getBinaryInfo().getOnState().label;
			else
				return getBinaryInfo().getOffState().label;
		}
		else
			return StatusValue.NA;
	}
	
	@Override
	public final boolean isEqualTo(String textState)
	{
		if(!getBooleanState().isKnown())
		{
			return false;
		}
		else if(textState == null || textState.equals(""))
		{
			// An empty text matches only a cleared value, and only when the info is automatable.
			return (getBooleanState().getValue() == null && getBinaryInfo().isAutomatable());
		}
		else
		{
			if(textState.equals("true"))
			{
				return isOn();
			}
			else if(textState.equals("false"))
			{
				return !isOn();
			}
			else
			{
				// Any other text is compared by the inner enum device.
				return innerDevice.isEqualTo(textState);
				
			}
		}
	}
	
	@Override
	public final void setStringValue(String value)
	{
		// Calls are forwarded to the active device, which is cast to BinaryDevice.
		if(getActiveDevice() != this)
		{
			((BinaryDevice)getActiveDevice()).setStringValue(value);
			return;
		}
		
		//ak je prazdne, nastav null
		if(value == null || value.equals(""))
		{
			// This hits the null guard in setBooleanValue, which only logs, so an empty string
			// changes nothing.
			setBooleanValue((Boolean) null);
			return;
		}
		
		if(getBinaryInfo().isOrderBased())
		{		
			// In order-based mode only "true"/"1" and "false"/"0" are acted on, and any other text
			// is ignored.
			if(value.equals("true") || value.equals("1"))
			{
				turnOn();
				return;
			}
			
			if(value.equals("false") || value.equals("0"))
			{
				turnOff();
				return;
			}
		}
		else
		{
			// Otherwise the text is parsed by the inner device, so state labels go through its
			// rules.
			innerDevice.setStringValue(value);
		}
	}
		
	
	@Override
	public final String getHint()
	{
		BooleanValue booleanState = getBooleanState();
		// A cleared value falls back to the device-level icon.
		if(booleanState.getValue() == null)
			return getBinaryInfo().icon;
		
		if(!booleanState.isTrue())
		{
			return getBinaryInfo().getOffState().icon;
		}
		else
		{
			return getBinaryInfo().getOnState().icon;
		}
	}
	
	@Override
	public final String getHelpText()
	{
		BooleanValue booleanState = getBooleanState();
		// The color follows the same choice as getHint: the device-level color when there is no
		// value, otherwise the on or off state's color.
		if(booleanState == null || booleanState.getValue() == null)
			return getBinaryInfo().color;
		
		if(!booleanState.isTrue())
		{
			return getBinaryInfo().getOffState().color;
		}
		else
		{
			return getBinaryInfo().getOnState().color;
		}
	}
	
	@Override
	public final String toStringValue(Object value) {
		AppLog.error("DO NOT USE THIS METHOD", new Exception());
		return null;
	}
	
	@Override
	public final DeviceInfo getDeviceInfo() {
		return (BinaryDeviceInfo)super.getDeviceInfo();
	}

	@Override
	public final TopologyInfo getInfo() {
		return (BinaryDeviceInfo)super.getDeviceInfo();
	}

}
