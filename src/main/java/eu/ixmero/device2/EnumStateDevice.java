/*
 * A generic device whose values are EnumStateInfo items, built from an enum device info.
 */
package eu.ixmero.device2;

import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;

public class EnumStateDevice extends GenericDevice<EnumStateInfo>
{
   public EnumStateDevice(EnumDeviceInfo info)
   {
      super(info);
   }
}
