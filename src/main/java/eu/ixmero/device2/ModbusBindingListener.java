/*
 * An observer attached to a device's modbus register object; each change notification is passed to
 * BaseDevice.onModbusBindingChanged for that device.
 */
package eu.ixmero.device2;

import eu.ixmero.generic.Observable;
import eu.ixmero.generic.ObservableBase;

final class ModbusBindingListener implements ObservableBase.Listener {

   private final BaseDevice device;

   ModbusBindingListener(BaseDevice device) {
      this.device = device;
   }

   @Override
   public final void onChanged(Observable observable) {
      BaseDevice.onModbusBindingChanged(device);
   }
}
