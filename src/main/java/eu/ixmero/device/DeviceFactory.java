/*
 * Builds the runtime device for a parsed device description by testing its info class against a
 * fixed list of known kinds. Any failure yields null instead of an exception, after logging and,
 * when a theme store exists, marking the loaded configuration as not fully compatible. Callers
 * must therefore handle a null device.
 */
package eu.ixmero.device;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.advanced.AdvancedThermostatControl;
import eu.ixmero.device.advanced.AnalogGroup;
import eu.ixmero.device.advanced.StringGroup;
import eu.ixmero.alarm.AlarmListDevice;
import eu.ixmero.schedule.event.EventScheduleDevice;
import eu.ixmero.scheduler.week.MasterScheduler;
import eu.ixmero.scheduler.week.SlaveScheduler;
import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.device2.BitFieldDevice;
import eu.ixmero.device2.DateDevice;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.device2.StringValue;
import eu.ixmero.device2.TimeValue;
import eu.ixmero.info.deviceinfo.AdvancedThermostatDeviceInfo;
import eu.ixmero.info.deviceinfo.AlarmListInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.BitFieldDeviceInfo;
import eu.ixmero.info.deviceinfo.CalendarDeviceInfo;
import eu.ixmero.info.deviceinfo.DateDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.JsonSchedulerMasterDeviceInfo;
import eu.ixmero.info.deviceinfo.JsonSchedulerSlaveDeviceInfo;
import eu.ixmero.info.deviceinfo.MultiAnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.MultiStringDeviceInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.info.deviceinfo.TimeDeviceInfo;
import eu.ixmero.util.AppLog;

public final class DeviceFactory
{

	/**
	 * dInfo must not be null, because both failure paths read its class, uid and names for the log
	 * message.
	 */
	public static BaseDevice<?> create(DeviceInfo dInfo)
	{
		BaseDevice<?> temp = null;

		try
		{
			// The first matching instanceof wins, so an info class that extends another listed
			// class only reaches the earlier branch. Reordering the tests can change which device
			// type is built for the same input.
			if (dInfo instanceof BinaryDeviceInfo)
			{
				temp = new BinaryDevice((BinaryDeviceInfo) dInfo);
			}
			else if (dInfo instanceof AdvancedThermostatDeviceInfo)
			{
				temp = new AdvancedThermostatControl((AdvancedThermostatDeviceInfo) dInfo);
			}
			else if (dInfo instanceof EnumDeviceInfo)
			{
				temp = new EnumStateDevice((EnumDeviceInfo) dInfo);
			}
			else if (dInfo instanceof BitFieldDeviceInfo)
			{
				temp = new BitFieldDevice((BitFieldDeviceInfo) dInfo);
			}
			else if (dInfo instanceof AnalogDeviceInfo)
			{
				temp = new AnalogDeviceValue((AnalogDeviceInfo) dInfo);
			}
			else if (dInfo instanceof MultiAnalogDeviceInfo)
			{
				temp = new AnalogGroup((MultiAnalogDeviceInfo) dInfo);
			}
			else if (dInfo instanceof JsonSchedulerMasterDeviceInfo)
			{
				temp = new MasterScheduler((JsonSchedulerMasterDeviceInfo) dInfo);
			}
			else if (dInfo instanceof JsonSchedulerSlaveDeviceInfo)
			{
				temp = new SlaveScheduler((SchedulerDeviceInfo) dInfo);
			}
			else if (dInfo instanceof SchedulerDeviceInfo)
			{
				temp = new WeekSchedule((SchedulerDeviceInfo) dInfo);
			}
			else if (dInfo instanceof CalendarDeviceInfo)
			{
				temp = new EventScheduleDevice((CalendarDeviceInfo) dInfo);
			}
			else if (dInfo instanceof StringDeviceInfo)
			{
				temp = new StringValue((StringDeviceInfo) dInfo);
			}
			else if (dInfo instanceof TimeDeviceInfo)
			{
				temp = new TimeValue((TimeDeviceInfo) dInfo);
			}
			else if (dInfo instanceof DateDeviceInfo)
			{
				temp = new DateDevice((DateDeviceInfo) dInfo);
			}
			else if (dInfo instanceof AlarmListInfo)
			{
				temp = new AlarmListDevice((AlarmListInfo) dInfo);
			}
			else if (dInfo instanceof MultiStringDeviceInfo)
			{
				temp = new StringGroup((MultiStringDeviceInfo) dInfo);
			}

			// No branch matched, so the info class is unknown here and the device is skipped
			// rather than guessed.
			if (temp == null)
			{
				AppLog.error("Could not create device type " + dInfo.getClass() + " / " + dInfo.getUid() + " / " + dInfo.getName() + " / " + dInfo.name);
				
				if (GlobalContext.themeStore != null)
				{		
					AppLog.warn("Marking config as not fully compatible");
					// Flagging instead of failing lets the rest of the configuration load while
					// recording that some devices were left out.
					GlobalContext.themeStore.setFullyCompatible(false);
				}
				
				return null;
			}
		}
		catch (Exception e)
		{
			// A constructor that throws, including on a failed cast, is handled like an unknown
			// type: it is logged with the exception, flagged and skipped.
			AppLog.error("Could not create device " + dInfo.getUid() + " / " + dInfo.getName() + " / " + dInfo.name, e);		

			if (GlobalContext.themeStore != null)
			{		
				AppLog.warn("Marking config as not fully compatible");
				GlobalContext.themeStore.setFullyCompatible(false);
			}
			
			return null;
		}

		return temp;
	}

}
