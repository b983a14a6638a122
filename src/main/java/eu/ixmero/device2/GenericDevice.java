package eu.ixmero.device2;

import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.StringBasedStatesDeviceInfo;

/**
 * State device whose states are labelled enum states (enum devices, thermostat modes).
 */
public class GenericDevice<S extends EnumStateInfo> extends StateValue<S>
{
   public GenericDevice(StringBasedStatesDeviceInfo<S> info)
   {
      super(info);
   }

   @SuppressWarnings("unchecked")
   public StringBasedStatesDeviceInfo<S> getStringBasedStatesInfo()
   {
      return (StringBasedStatesDeviceInfo<S>) info;
   }
}
