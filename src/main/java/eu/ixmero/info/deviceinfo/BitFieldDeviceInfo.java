/*
 * A device whose states are bit field entries: once 16 states are held, addState ignores further
 * ones, and only the bit field GUI type is offered.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.info.TopologyInfo.GuiType;

import java.util.Collections;
import java.util.List;

public class BitFieldDeviceInfo extends StatesDeviceInfo<BitFieldStateInfo> {
	
	private static final long serialVersionUID = -8529312659798311437L;

	@Override
	public final void addState(BitFieldStateInfo bitFieldInfo) {
		if(Collections.unmodifiableList(states).size() == 16) {
			return;
		}
		super.addState(bitFieldInfo);
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Collections.singletonList(GuiType.BITFIELD_DEFAULT);
	}
	
	protected BitFieldDeviceInfo() {
		super(null);
	}
}
