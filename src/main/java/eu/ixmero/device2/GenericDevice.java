package eu.ixmero.device2;

import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.StringBasedStatesDeviceInfo;

/**
 * State device whose states are labelled enum states (enum devices, thermostat modes). Unless the
 * info is order based, a value names the state with that read id, and a state is written as its
 * write id; states without ids keep their position.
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

   @Override
   protected S stateOf(long value)
   {
      if (getStringBasedStatesInfo().isOrderBased())
         return super.stateOf(value);
      S state = getStringBasedStatesInfo().getStateByReadId(String.valueOf(value));
      if (state != null)
         return state;
      S atPosition = super.stateOf(value);
      return atPosition != null && atPosition.readId == null ? atPosition : null;
   }

   @Override
   protected long valueOf(S state)
   {
      return getStringBasedStatesInfo().isOrderBased() || state.writeId == null ? super.valueOf(state) : Long.parseLong(state.writeId);
   }
}
